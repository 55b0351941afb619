/*
 * Wires a reset-password screen's views into fields of the given activity and sends clicks on two
 * buttons to its onClick, then undoes all of this in unbind. The constructor looks each view up by
 * id in the source view and fails if any is missing. unbind may run only once after the
 * constructor: a second call finds no target and throws.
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

public class ResetPasswordActivity_ViewBinding<T extends ResetPasswordActivity>
		implements Unbinder {
	protected T target;

	/**
	 * Button views are kept here so unbind can remove their click listeners. The reset button has
	 * no field on the target, so this is its only reference.
	 */
	private View viewBtnGetValidateCode;
	private View viewBtnResetPassword;

	@UiThread
	public ResetPasswordActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.mTxtRegPhone = Utils.findRequiredViewAsType(source,
				R.id.txt_reg_phone, "field 'mTxtRegPhone'", EditText.class);
		target.mTxtRegValidateCode = Utils.findRequiredViewAsType(source,
				R.id.txt_reg_validate_code, "field 'mTxtRegValidateCode'",
				EditText.class);
		// The button is found and cast in two steps because the same view also gets a click
		// listener below.
		View view = Utils.findRequiredView(source, R.id.btn_get_validate_code,
				"field 'mBtnGetValidateCode' and method 'onClick'");
		target.mBtnGetValidateCode = Utils.castView(view,
				R.id.btn_get_validate_code, "field 'mBtnGetValidateCode'",
				Button.class);
		viewBtnGetValidateCode = view;
		// With ButterKnife's DebouncingOnClickListener, rapid repeated taps reach onClick once
		// instead of several times.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.mTxtNewPassword = Utils.findRequiredViewAsType(source,
				R.id.txt_new_password, "field 'mTxtNewPassword'", EditText.class);
		view = Utils.findRequiredView(source, R.id.btn_reset_password,
				"method 'onClick'");
		viewBtnResetPassword = view;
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
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.mTxtRegPhone = null;
		target.mTxtRegValidateCode = null;
		target.mBtnGetValidateCode = null;
		target.mTxtNewPassword = null;

		// Listeners are removed before the references are dropped, so the views stop calling into
		// a released target.
		viewBtnGetValidateCode.setOnClickListener(null);
		viewBtnGetValidateCode = null;

		viewBtnResetPassword.setOnClickListener(null);
		viewBtnResetPassword = null;

		this.target = null;
	}
}
