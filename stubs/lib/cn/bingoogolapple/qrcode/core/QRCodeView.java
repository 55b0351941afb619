/*
 * Stand-in of the BGAQRCode scanner view (cn.bingoogolapple.qrcode.core), which needs a camera.
 * The camera is a picture: startCamera() opens the file named by the system property
 * qrcode.camera.frame (none or unreadable: the delegate hears that the camera cannot open).
 * Spotting looks once for a code in that picture, on the main thread, and reports the text found.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private Bitmap frame;

    private final Runnable spotRunnable = new Runnable() {
        @Override
        public void run() {
            if (frame == null) return;
            String result = processData(frame);
            if (result != null && delegate != null) delegate.onScanQRCodeSuccess(result);
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text of the code in the picture, or null when none is found.
     */
    protected abstract String processData(Bitmap frame);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        String path = System.getProperty("qrcode.camera.frame");
        frame = path == null ? null : BitmapFactory.decodeFile(path);
        if (frame == null && delegate != null) delegate.onScanQRCodeOpenCameraError();
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        frame = null;
    }

    public void startSpotAndShowRect() {
        handler.removeCallbacks(spotRunnable);
        handler.post(spotRunnable);
    }

    public void stopSpotAndHiddenRect() {
        handler.removeCallbacks(spotRunnable);
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
