/*
 * Connects SplashFragment's annotated view fields and its skip-button click handler to the
 * inflated layout, and removes that link on unbind. The constructor looks up each view by id and
 * throws if a required one is missing or has the wrong type. unbind clears every field and the
 * click listener, and it may run only once.
 */
package com.evnono.bicycle.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

public class SplashFragment_ViewBinding<T extends SplashFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the skip button.
   */
  private View view2131624202;

  @UiThread
  public SplashFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mImgSplash = Utils.findRequiredViewAsType(source, R.id.img_splash, "field 'mImgSplash'", ImageView.class);
    target.mImgAd = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mImgAd'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ad_skip, "field 'mBtnAdSkip' and method 'onClick'");
    target.mBtnAdSkip = Utils.castView(view, R.id.btn_ad_skip, "field 'mBtnAdSkip'", Button.class);
    view2131624202 = view;
    // The debouncing listener drops clicks that follow too closely on an earlier one, so rapid
    // taps do not each reach SplashFragment.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mLayoutAd = Utils.findRequiredViewAsType(source, R.id.layout_ad, "field 'mLayoutAd'", FrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgSplash = null;
    target.mImgAd = null;
    target.mBtnAdSkip = null;
    target.mLayoutAd = null;

    view2131624202.setOnClickListener(null);
    view2131624202 = null;

    this.target = null;
  }
}
