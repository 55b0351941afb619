/*
 * Connects BalanceManageActivity to its layout through ButterKnife. The constructor looks up three
 * views into the activity's fields and wires two clickable views to the activity's onClick(View).
 * unbind() undoes all of it. The constructor must run on the UI thread once the layout exists, and
 * unbind() may run only once per binding: a second call throws.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

/**
 * Binds the balance text, the record tabs and their pager. Recharge and return deposit go to
 * onClick(View).
 */
public class BalanceManageActivity_ViewBinding<T extends BalanceManageActivity> implements Unbinder {
    protected T target;

    /**
     * view2131624055 holds the btn_recharge view so that unbind() can remove the listener set on
     * it.
     */
    private View view2131624055;

    /**
     * view2131624054 holds the txt_return_deposit view for the same reason.
     */
    private View view2131624054;

    @UiThread
    public BalanceManageActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or of another type. A layout lacking
        // txt_credit therefore fails here and leaves the later fields unset.
        target.mTxtBalance = Utils.findRequiredViewAsType(source, R.id.txt_credit, "field 'mTxtBalance'", TextView.class);
        target.mTabBalanceRecords = Utils.findRequiredViewAsType(source, R.id.tab_credit_records, "field 'mTabBalanceRecords'", TabLayout.class);
        target.mPagerBalanceRecords = Utils.findRequiredViewAsType(source, R.id.pager_credit_records, "field 'mPagerBalanceRecords'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.btn_recharge, "method 'onClick'");
        view2131624055 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_return_deposit, "method 'onClick'");
        view2131624054 = view;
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
        // target doubles as the bound flag. It is cleared last, so a second unbind() reaches this
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTxtBalance = null;
        target.mTabBalanceRecords = null;
        target.mPagerBalanceRecords = null;

        view2131624055.setOnClickListener(null);
        view2131624055 = null;
        view2131624054.setOnClickListener(null);
        view2131624054 = null;

        this.target = null;
    }
}
