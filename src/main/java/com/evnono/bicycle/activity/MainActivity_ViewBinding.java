/*
 * Connects MainActivity's QR-scan and my-location image buttons, the map view, the navigation view
 * and the drawer to views under a root view. Both buttons send clicks to the same onClick(View),
 * which tells them apart by the clicked view. unbind clears every field, removes both listeners,
 * and can only be called once.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.evnono.bicycle.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View view2131624080;

  private View view2131624166;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener. castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.btn_qr_scan, "field 'mBtnQrScan' and method 'onClick'");
    target.mBtnQrScan = Utils.castView(view, R.id.btn_qr_scan, "field 'mBtnQrScan'", ImageView.class);
    // The button view is kept so unbind can remove its listener.
    view2131624080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the activity can switch on its id.
        target.onClick(p0);
      }
    });
    target.mMapMain = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapMain'", MapView.class);
    view = Utils.findRequiredView(source, R.id.btn_switch_to_my_location, "field 'mBtnSwitchToMyLocation' and method 'onClick'");
    target.mBtnSwitchToMyLocation = Utils.castView(view, R.id.btn_switch_to_my_location, "field 'mBtnSwitchToMyLocation'", ImageView.class);
    // The second button gets its own saved reference, again for unbind.
    view2131624166 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNavMain = Utils.findRequiredViewAsType(source, R.id.nav_main, "field 'mNavMain'", NavigationView.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawer'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnQrScan = null;
    target.mMapMain = null;
    target.mBtnSwitchToMyLocation = null;
    target.mNavMain = null;
    target.mDrawer = null;

    // The listeners are removed before the references are dropped. Otherwise the views would keep
    // holding the activity through the anonymous listeners.
    view2131624080.setOnClickListener(null);
    view2131624080 = null;
    view2131624166.setOnClickListener(null);
    view2131624166 = null;

    this.target = null;
  }
}
