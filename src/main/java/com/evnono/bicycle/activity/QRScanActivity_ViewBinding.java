/*
 * Connects QRScanActivity's annotated fields and click handler to its layout. The constructor
 * looks up the scanner, the flashlight icon, the label and the button by id from source, failing
 * on any missing or mistyped view, and routes button clicks through a debouncing listener to
 * target.onClick(). unbind reverses this by clearing the fields and the listener.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.evnono.bicycle.R;

public class QRScanActivity_ViewBinding<T extends QRScanActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the flashlight button so unbind can clear its click listener.
   */
  private View view2131624133;

  @UiThread
  public QRScanActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mQrScan = Utils.findRequiredViewAsType(source, R.id.qr_scan, "field 'mQrScan'", ZXingView.class);
    target.mImgFlashlightSwitch = Utils.findRequiredViewAsType(source, R.id.img_flashlight_switch, "field 'mImgFlashlightSwitch'", ImageView.class);
    target.mTxtFlashlightSwitch = Utils.findRequiredViewAsType(source, R.id.txt_flashlight_switch, "field 'mTxtFlashlightSwitch'", TextView.class);
    // The same view is kept untyped for the listener and cast to LinearLayout for the field.
    view = Utils.findRequiredView(source, R.id.btn_flashlight_switch, "field 'mBtnFlashlightSwitch' and method 'onClick'");
    target.mBtnFlashlightSwitch = Utils.castView(view, R.id.btn_flashlight_switch, "field 'mBtnFlashlightSwitch'", LinearLayout.class);
    view2131624133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQrScan = null;
    target.mImgFlashlightSwitch = null;
    target.mTxtFlashlightSwitch = null;
    target.mBtnFlashlightSwitch = null;

    view2131624133.setOnClickListener(null);
    view2131624133 = null;
  }
}
