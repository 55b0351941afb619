/*
 * Binds RegActivity's phone, code and password fields and its code button to the layout. Clicks on
 * the code button and the register button are routed to the single onClick(View). unbind clears
 * every bound field and both click listeners, and may be called only once.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

public class RegActivity_ViewBinding<T extends RegActivity> implements Unbinder {
  protected T target;

  private View view2131624140;

  /**
   * The register button has no field, so this reference exists only for unbind to clear its
   * listener.
   */
  private View view2131624101;

  @UiThread
  public RegActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEdtRegPhone = Utils.findRequiredViewAsType(source, R.id.edt_reg_phone, "field 'mEdtRegPhone'", EditText.class);
    target.mEdtRegValidateCode = Utils.findRequiredViewAsType(source, R.id.edt_reg_validate_code, "field 'mEdtRegValidateCode'", EditText.class);
    // The code button is both a field and a click target, hence findRequiredView followed by
    // castView.
    view = Utils.findRequiredView(source, R.id.btn_get_validate_code, "field 'mBtnGetValidateCode' and method 'onClick'");
    target.mBtnGetValidateCode = Utils.castView(view, R.id.btn_get_validate_code, "field 'mBtnGetValidateCode'", Button.class);
    view2131624140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same onClick with the clicked view, which switches on its id.
        target.onClick(p0);
      }
    });
    target.mEdtRegPassword = Utils.findRequiredViewAsType(source, R.id.edt_reg_password, "field 'mEdtRegPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_reg, "method 'onClick'");
    view2131624101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled on the first call, so calling unbind twice throws instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtRegPhone = null;
    target.mEdtRegValidateCode = null;
    target.mBtnGetValidateCode = null;
    target.mEdtRegPassword = null;

    view2131624140.setOnClickListener(null);
    view2131624140 = null;
    view2131624101.setOnClickListener(null);
    view2131624101 = null;
  }
}
