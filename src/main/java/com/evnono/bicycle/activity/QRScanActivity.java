/*
 * Scans QR codes through a ZXingView camera preview and hands a 15-digit code back to the calling
 * activity. onResume starts the camera and spotting, and onPause stops them. The delegate set in
 * init receives each decode result and stops scanning. It then either finishes with RESULT_OK and
 * a "code" extra, or shows an error dialog whose dismissal restarts the camera. isFlashlightOpened
 * is flipped only by the flashlight button and is read on every camera restart, so a light the
 * user turned on comes back after a pause or a rejected code. If the camera cannot be opened, the
 * activity ends once its dialog is dismissed.
 */
package com.evnono.bicycle.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;

/**
 * 二维码扫描
 */
public class QRScanActivity extends CustomAppCompatActivity {
    @BindView(R.id.qr_scan)
    ZXingView mQrScan;
    @BindView(R.id.img_flashlight_switch)
    ImageView mImgFlashlightSwitch;
    @BindView(R.id.txt_flashlight_switch)
    TextView mTxtFlashlightSwitch;
    @BindView(R.id.btn_flashlight_switch)
    LinearLayout mBtnFlashlightSwitch;

    /**
     * Kept while the activity is paused and resumed. It is read each time the camera restarts,
     * both in onResume and after the unsupported-code dialog closes.
     */
    private boolean isFlashlightOpened = false;  // 闪光灯是否已打开

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_scan);
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mQrScan.startCamera();
        // A restarted camera has its light off; it is turned back on if the user had it on.
        if (isFlashlightOpened) mQrScan.openFlashlight();
        // Spotting starts only after the camera is running; onPause undoes these two steps in
        // reverse order.
        mQrScan.startSpotAndShowRect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mQrScan.stopSpotAndHiddenRect();
        mQrScan.stopCamera();
    }

    /**
     * 初始化
     */
    private void init() {
        //获取二维码扫描结果的回调
        mQrScan.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                // Scanning and the camera stop before the result is examined. The success branch
                // then finishes the activity, and the failure branch restarts both when its dialog
                // closes.
                mQrScan.stopSpotAndHiddenRect();
                mQrScan.stopCamera();
                // matches() needs the whole string to fit: no whitespace anywhere, and it must end
                // with "code=" followed by exactly 15 digits. So "a?code=12345678901234" (14
                // digits), or a result with a trailing space, goes to the error dialog.
                if (result.matches("([\\S]*)(code=)([0-9]{15})")) {
                    // The 5 skips the length of "code=". For "x?code=123456789012345", lastIndexOf
                    // gives 2, so the code starts at 7 and ends at 22, which is the string length.
                    int codeStartIndex = result.lastIndexOf("code=") + 5;
                    if (codeStartIndex + 15 <= result.length()) {
                        String code = result.substring(codeStartIndex, codeStartIndex + 15);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The caller reads the digits from the "code" extra of the result Intent.
                        bundle.putString("code", code);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // Any dismissal, by OK or otherwise, runs the dismiss listener, which restarts
                    // scanning with the same steps as onResume.
                    new AlertDialog.Builder(QRScanActivity.this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.unsupport_qr_code)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    mQrScan.startCamera();
                                    if (isFlashlightOpened) mQrScan.openFlashlight();
                                    mQrScan.startSpotAndShowRect();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                // The camera could not be opened, so scanning cannot go on; dismissing this dialog
                // in any way finishes the activity.
                new AlertDialog.Builder(QRScanActivity.this)
                        .setTitle(R.string.cannot_open_camera)
                        .setMessage(R.string.cannot_open_camera_cause)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        })
                        .show();
            }
        });

        initUI();
    }

    /**
     * 初始化View
     */
    private void initUI() {
        setTitle("扫描二维码");
    }

    @OnClick(R.id.btn_flashlight_switch)
    public void onClick() {
        // Icon and label show the action the next press will take, so an opened light shows the
        // close icon and close text.
        if (!isFlashlightOpened) {    // 未打开闪光灯
            mQrScan.openFlashlight();
            mImgFlashlightSwitch.setImageResource(R.drawable.ic_flashlight_close);
            mTxtFlashlightSwitch.setText(R.string.close_flashlight);
            isFlashlightOpened = true;
        } else {
            mQrScan.closeFlashlight();
            mImgFlashlightSwitch.setImageResource(R.drawable.ic_flashlight_open);
            mTxtFlashlightSwitch.setText(R.string.open_flashlight);
            isFlashlightOpened = false;
        }
    }
}
