/*
 * Connects SettingsActivity to its settings layout via ButterKnife. The constructor stores the
 * cache-size text and the logout row in the activity's fields. It gives six rows debounced
 * listeners, each forwarding the tapped view to onClick(View). unbind() nulls both fields, removes
 * the six listeners and clears target, throwing if it was already cleared.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

/**
 * Binds the cache size text and the logout row, which is also a click target. All six rows go to
 * onClick(View).
 */
public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
    protected T target;

    /**
     * Each of the six private View fields keeps one clicked row so that unbind() can detach its
     * listener. Only the logout row is also stored on target.
     */
    private View viewBtnLogout;

    private View viewBtnClearCache;

    private View viewBtnCheckUpdate;

    private View viewBtnAbout;

    private View viewBtnFeedback;

    private View viewBtnResetPassword;

    @UiThread
    public SettingsActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The cache-size text is looked up first, so a missing txt_cache_size fails before any row
        // is wired.
        target.mTxtCacheSize = Utils.findRequiredViewAsType(source, R.id.txt_cache_size, "field 'mTxtCacheSize'", TextView.class);
        // btn_logout is found once and then cast to TextView for mBtnLogout, so the field and the
        // listener share one view. The description string names both uses for the error raised if
        // the id is missing.
        view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout' and method 'onClick'");
        target.mBtnLogout = Utils.castView(view, R.id.btn_logout, "field 'mBtnLogout'", TextView.class);
        viewBtnLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The remaining five rows are click-only; onClick(View) sees them just as the view
        // argument.
        view = Utils.findRequiredView(source, R.id.btn_clear_cache, "method 'onClick'");
        viewBtnClearCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_check_update, "method 'onClick'");
        viewBtnCheckUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_about, "method 'onClick'");
        viewBtnAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_feedback, "method 'onClick'");
        viewBtnFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reset_password, "method 'onClick'");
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
        // Guards against a second unbind(), which would otherwise hit a NullPointerException on
        // the already-cleared view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTxtCacheSize = null;
        target.mBtnLogout = null;

        // Removing the listener releases the anonymous class, which holds the captured target,
        // from the view.
        viewBtnLogout.setOnClickListener(null);
        viewBtnLogout = null;
        viewBtnClearCache.setOnClickListener(null);
        viewBtnClearCache = null;
        viewBtnCheckUpdate.setOnClickListener(null);
        viewBtnCheckUpdate = null;
        viewBtnAbout.setOnClickListener(null);
        viewBtnAbout = null;
        viewBtnFeedback.setOnClickListener(null);
        viewBtnFeedback = null;
        viewBtnResetPassword.setOnClickListener(null);
        viewBtnResetPassword = null;

        this.target = null;
    }
}
