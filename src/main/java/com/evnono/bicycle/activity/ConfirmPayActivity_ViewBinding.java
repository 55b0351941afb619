/*
 * Connects ConfirmPayActivity to its payment layout with ButterKnife. The constructor stores six
 * views in the activity's fields and attaches debounced click listeners to five views. Every
 * listener forwards to onClick(View), so the activity tells them apart by the clicked view.
 * unbind() nulls those fields, removes the five listeners and clears target, and it throws if
 * called again.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

/**
 * Binds the payment views. The two method rows, their radio buttons and the pay button go to
 * onClick(View).
 */
public class ConfirmPayActivity_ViewBinding<T extends ConfirmPayActivity> implements Unbinder {
    protected T target;

    /**
     * The five private view fields keep each listened-to view so that unbind() can detach its
     * listener. The rows and the pay button are also stored on target, but target's fields are
     * nulled first, so these fields are the ones still holding the views.
     */
    private View viewLayoutAlipay;

    private View viewLayoutWechatPay;

    private View viewBtnPay;

    private View viewRdoAlipay;

    private View viewRdoWechatPay;

    @UiThread
    public ConfirmPayActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The Alipay row is both a field and a click target. It is found once as a plain View,
        // cast for the field and then given the listener. castView throws if the view is not a
        // LinearLayout.
        view = Utils.findRequiredView(source, R.id.layout_alipay, "field 'mLayoutAlipay' and method 'onClick'");
        target.mLayoutAlipay = Utils.castView(view, R.id.layout_alipay, "field 'mLayoutAlipay'", LinearLayout.class);
        viewLayoutAlipay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_wechat_pay, "field 'mLayoutWechatPay' and method 'onClick'");
        target.mLayoutWechatPay = Utils.castView(view, R.id.layout_wechat_pay, "field 'mLayoutWechatPay'", LinearLayout.class);
        viewLayoutWechatPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The radio group, the cash text and the total field are bound as fields only, without
        // listeners.
        target.mGrpPaymentMethod = Utils.findRequiredViewAsType(source, R.id.grp_payment_method, "field 'mGrpPaymentMethod'", RadioGroup.class);
        target.mTxtCash = Utils.findRequiredViewAsType(source, R.id.txt_cash, "field 'mTxtCash'", TextView.class);
        target.mEdtTotalCash = Utils.findRequiredViewAsType(source, R.id.edt_total_cash, "field 'mEdtTotalCash'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay' and method 'onClick'");
        target.mBtnPay = Utils.castView(view, R.id.btn_pay, "field 'mBtnPay'", Button.class);
        viewBtnPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The Alipay radio button gets its own listener. A tap on the button and a tap on its row
        // both reach onClick(View), each passing a different view.
        view = Utils.findRequiredView(source, R.id.rdo_alipay, "method 'onClick'");
        viewRdoAlipay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rdo_wechat_pay, "method 'onClick'");
        viewRdoWechatPay = view;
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
        // A null target means unbind() already ran for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLayoutAlipay = null;
        target.mLayoutWechatPay = null;
        target.mGrpPaymentMethod = null;
        target.mTxtCash = null;
        target.mEdtTotalCash = null;
        target.mBtnPay = null;

        // Listeners are removed after target's fields are nulled, because these private fields,
        // not target's, still reference the views.
        viewLayoutAlipay.setOnClickListener(null);
        viewLayoutAlipay = null;
        viewLayoutWechatPay.setOnClickListener(null);
        viewLayoutWechatPay = null;
        viewBtnPay.setOnClickListener(null);
        viewBtnPay = null;
        viewRdoAlipay.setOnClickListener(null);
        viewRdoAlipay = null;
        viewRdoWechatPay.setOnClickListener(null);
        viewRdoWechatPay = null;

        this.target = null;
    }
}
