/*
 * Wires ConfirmRentActivity's annotated view fields to views found under a source view and routes
 * the Rent button's clicks to target.onClick. The constructor looks up each required view by id;
 * ButterKnife uses the quoted field description in its error when a view is missing or has the
 * wrong type. unbind reverses this, nulling every field and the button's listener, and throws if
 * called a second time.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

public class ConfirmRentActivity_ViewBinding<T extends ConfirmRentActivity> implements Unbinder
{
    protected T target;

    /**
     * Kept so unbind can clear the listener on the same button view it was set on.
     */
    private View view2131624078;

    @UiThread
    public ConfirmRentActivity_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        target.mTxtBikeNumber = Utils.findRequiredViewAsType(source, R.id.txt_bike_number, "field 'mTxtBikeNumber'", TextView.class);
        target.mTxtRentPlace = Utils.findRequiredViewAsType(source, R.id.txt_rent_place, "field 'mTxtRentPlace'", TextView.class);
        target.mTxtDeposit = Utils.findRequiredViewAsType(source, R.id.txt_deposit, "field 'mTxtDeposit'", TextView.class);
        target.mTxtCost = Utils.findRequiredViewAsType(source, R.id.txt_cost, "field 'mTxtCost'", TextView.class);
        target.mChkBuyRidingInsurance = Utils.findRequiredViewAsType(source, R.id.chk_buy_riding_insurance, "field 'mChkBuyRidingInsurance'", CheckBox.class);
        target.mTxtRidingInsuranceDetail = Utils.findRequiredViewAsType(source, R.id.txt_riding_insurance_detail, "field 'mTxtRidingInsuranceDetail'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_rent, "field 'mBtnRent' and method 'onClick'");
        target.mBtnRent = Utils.castView(view, R.id.btn_rent, "field 'mBtnRent'", Button.class);
        view2131624078 = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap on Rent
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind()
    {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call fails here instead of touching
        // cleared fields.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTxtBikeNumber = null;
        target.mTxtRentPlace = null;
        target.mTxtDeposit = null;
        target.mTxtCost = null;
        target.mChkBuyRidingInsurance = null;
        target.mTxtRidingInsuranceDetail = null;
        target.mBtnRent = null;

        view2131624078.setOnClickListener(null);
        view2131624078 = null;

        this.target = null;
    }
}
