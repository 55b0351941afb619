/*
 * Connects LoginActivity to its login layout using ButterKnife. Two EditText fields, for the phone
 * number and the password, are filled. Three buttons get debounced listeners that forward to
 * onClick(View). unbind() nulls the fields, detaches the listeners and throws if it has already
 * run.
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

/**
 * Binds the phone and password fields. The login, forgot-password and register buttons all go to
 * onClick(View), which switches on the view id.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
    protected T target;

    /**
     * These three fields keep the buttons only so that unbind() can detach their listeners; the
     * buttons are not stored on target.
     */
    private View viewBtnLogin;

    private View viewBtnForgetPassword;

    private View viewBtnReg;

    @UiThread
    public LoginActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Both text fields are looked up before any listener exists, so a click cannot reach
        // onClick(View) while they are unset.
        target.mEdtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edt_phone_number, "field 'mEdtPhoneNumber'", EditText.class);
        target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'mEdtPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This target is the final constructor parameter captured by the listener, not
                // this.target. Clicks would still reach the activity after this.target is nulled,
                // which is why unbind() also removes the listener.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_forget_password, "method 'onClick'");
        viewBtnForgetPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reg, "method 'onClick'");
        viewBtnReg = view;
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
        // A second unbind() throws here, since target was cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mEdtPhoneNumber = null;
        target.mEdtPassword = null;

        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewBtnForgetPassword.setOnClickListener(null);
        viewBtnForgetPassword = null;
        viewBtnReg.setOnClickListener(null);
        viewBtnReg = null;

        this.target = null;
    }
}
