/*
 * Connects MyCreditActivity's credit text, tab layout and view pager to views under a root view.
 * Each lookup is required and checks the view's type. unbind clears all three fields and throws if
 * called again. There are no click listeners to remove.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

public class MyCreditActivity_ViewBinding<T extends MyCreditActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyCreditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTxtCredit = Utils.findRequiredViewAsType(source, R.id.txt_credit, "field 'mTxtCredit'", TextView.class);
    target.mTabCreditRecords = Utils.findRequiredViewAsType(source, R.id.tab_credit_records, "field 'mTabCreditRecords'", TabLayout.class);
    target.mPagerCreditRecords = Utils.findRequiredViewAsType(source, R.id.pager_credit_records, "field 'mPagerCreditRecords'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtCredit = null;
    target.mTabCreditRecords = null;
    target.mPagerCreditRecords = null;

    this.target = null;
  }
}
