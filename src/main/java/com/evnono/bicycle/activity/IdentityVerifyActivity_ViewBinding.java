/*
 * Connects an IdentityVerifyActivity's name and identity-number EditText fields and its submit
 * button to views found under a root view, and undoes that wiring in unbind. The constructor must
 * run on the UI thread before the activity reads these fields. Any click on the submit button
 * calls the activity's no-argument onClick.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

public class IdentityVerifyActivity_ViewBinding<T extends IdentityVerifyActivity> implements Unbinder {
  protected T target;

  private View view2131624060;

  @UiThread
  public IdentityVerifyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEdtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'mEdtName'", EditText.class);
    target.mEdtIdentityNumber = Utils.findRequiredViewAsType(source, R.id.edt_identity_number, "field 'mEdtIdentityNumber'", EditText.class);
    // The button is kept in a field so unbind can remove its listener later. The fields hold only
    // the EditTexts.
    view2131624060 = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    view2131624060.setOnClickListener(new DebouncingOnClickListener() {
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
    // A second unbind call finds target already null and throws, so each binding can be unbound
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdtName = null;
    target.mEdtIdentityNumber = null;

    view2131624060.setOnClickListener(null);
    view2131624060 = null;

    this.target = null;
  }
}
