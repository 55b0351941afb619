/*
 * Wires a RidingActivity's map view, three text views and two buttons from an inflated view tree
 * into the activity's fields, and sends clicks on both buttons to the activity's single onClick
 * method. The constructor looks up each view by id and fails at once if a view is absent or has
 * the wrong type. It also keeps the two button views, so that unbind can later detach their
 * listeners and clear every field it set. The target reference is shared by both phases, and
 * unbind nulls it, so each binding can be undone only once.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.evnono.bicycle.R;

public class RidingActivity_ViewBinding<T extends RidingActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the pause button so that unbind can remove its click listener after the activity's own
   * field has been cleared.
   */
  private View view2131624157;

  private View view2131624158;

  @UiThread
  public RidingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the source tree or the view is not a MapView; the quoted
    // text names the field in that error.
    target.mMapRiding = Utils.findRequiredViewAsType(source, R.id.map_riding, "field 'mMapRiding'", MapView.class);
    target.mTxtDistance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'mTxtDistance'", TextView.class);
    target.mTxtDuration = Utils.findRequiredViewAsType(source, R.id.txt_duration, "field 'mTxtDuration'", TextView.class);
    target.mTxtBilling = Utils.findRequiredViewAsType(source, R.id.txt_billing, "field 'mTxtBilling'", TextView.class);
    // The button is looked up as a plain View first, because the same reference is both cast into
    // the field and given the click listener.
    view = Utils.findRequiredView(source, R.id.btn_pause, "field 'mBtnPause' and method 'onClick'");
    target.mBtnPause = Utils.castView(view, R.id.btn_pause, "field 'mBtnPause'", Button.class);
    view2131624157 = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so a double
    // tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_return, "field 'mBtnReturn' and method 'onClick'");
    target.mBtnReturn = Utils.castView(view, R.id.btn_return, "field 'mBtnReturn'", Button.class);
    view2131624158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMapRiding = null;
    target.mTxtDistance = null;
    target.mTxtDuration = null;
    target.mTxtBilling = null;
    target.mBtnPause = null;
    target.mBtnReturn = null;

    // Listeners are detached before the references are dropped, so the buttons stop holding the
    // anonymous listeners that capture the activity.
    view2131624157.setOnClickListener(null);
    view2131624157 = null;
    view2131624158.setOnClickListener(null);
    view2131624158 = null;

    this.target = null;
  }
}
