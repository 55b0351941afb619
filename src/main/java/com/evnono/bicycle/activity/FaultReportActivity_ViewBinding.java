/*
 * Connects FaultReportActivity to its fault-report layout via ButterKnife. The constructor fills
 * three activity fields and gives ten views debounced click listeners that all call the same
 * onClick(View). The ten are one row and one radio button for each of four fault kinds, plus the
 * scan and submit buttons. The activity therefore distinguishes clicks only by the view passed in.
 * unbind() reverses the binding in the same grouping and throws if it has already run.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

/**
 * Binds the tip, the fault group and the note. Each fault row, its radio button, the scan button
 * and the submit button go to onClick(View).
 */
public class FaultReportActivity_ViewBinding<T extends FaultReportActivity> implements Unbinder {
    protected T target;

    /**
     * Each of the ten private View fields remembers one clicked view, so that unbind() can remove
     * its listener.
     */
    private View viewLayoutCannotUnlock;

    private View viewLayoutCannotLock;

    private View viewLayoutBrakeFailure;

    private View viewLayoutOther;

    private View viewBtnQrScan;

    private View viewBtnSubmit;

    private View viewRdoCannotUnlock;

    private View viewRdoCannotLock;

    private View viewRdoBrakeFailure;

    private View viewRdoOther;

    @UiThread
    public FaultReportActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The three field lookups come first. Because each required lookup throws on a missing or
        // mistyped id, a failure here happens before any listener is attached.
        target.mTxtGetBikeInfoTip = Utils.findRequiredViewAsType(source, R.id.txt_get_bike_info_tip, "field 'mTxtGetBikeInfoTip'", TextView.class);
        target.mGrpFault = Utils.findRequiredViewAsType(source, R.id.grp_fault, "field 'mGrpFault'", RadioGroup.class);
        target.mEdtFaultDescribe = Utils.findRequiredViewAsType(source, R.id.edt_fault_describe, "field 'mEdtFaultDescribe'", EditText.class);
        // Row layouts are bound for clicks only and are not stored on target. The activity sees
        // them just as the View argument of onClick(View).
        view = Utils.findRequiredView(source, R.id.layout_cannot_unlock, "method 'onClick'");
        viewLayoutCannotUnlock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_cannot_lock, "method 'onClick'");
        viewLayoutCannotLock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_brake_failure, "method 'onClick'");
        viewLayoutBrakeFailure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_other, "method 'onClick'");
        viewLayoutOther = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The scan and submit buttons share the handler used by the fault rows, so onClick(View)
        // receives them alongside the rows.
        view = Utils.findRequiredView(source, R.id.btn_qr_scan, "method 'onClick'");
        viewBtnQrScan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
        viewBtnSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Radio buttons are wired apart from their rows. A tap on either the row or its button
        // reaches onClick(View), each with a different view.
        view = Utils.findRequiredView(source, R.id.rdo_cannot_unlock, "method 'onClick'");
        viewRdoCannotUnlock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rdo_cannot_lock, "method 'onClick'");
        viewRdoCannotLock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rdo_brake_failure, "method 'onClick'");
        viewRdoBrakeFailure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rdo_other, "method 'onClick'");
        viewRdoOther = view;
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
        // Reading this.target into a local and checking it makes a repeated unbind() fail with a
        // clear message. Without the check, it would hit a NullPointerException on the
        // already-nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTxtGetBikeInfoTip = null;
        target.mGrpFault = null;
        target.mEdtFaultDescribe = null;

        // Clearing each listener drops the anonymous listener, which captures target, so the views
        // no longer keep the activity reachable.
        viewLayoutCannotUnlock.setOnClickListener(null);
        viewLayoutCannotUnlock = null;
        viewLayoutCannotLock.setOnClickListener(null);
        viewLayoutCannotLock = null;
        viewLayoutBrakeFailure.setOnClickListener(null);
        viewLayoutBrakeFailure = null;
        viewLayoutOther.setOnClickListener(null);
        viewLayoutOther = null;
        viewBtnQrScan.setOnClickListener(null);
        viewBtnQrScan = null;
        viewBtnSubmit.setOnClickListener(null);
        viewBtnSubmit = null;
        viewRdoCannotUnlock.setOnClickListener(null);
        viewRdoCannotUnlock = null;
        viewRdoCannotLock.setOnClickListener(null);
        viewRdoCannotLock = null;
        viewRdoBrakeFailure.setOnClickListener(null);
        viewRdoBrakeFailure = null;
        viewRdoOther.setOnClickListener(null);
        viewRdoOther = null;

        // target is cleared last, so it stays set while the fields above are being nulled.
        this.target = null;
    }
}
