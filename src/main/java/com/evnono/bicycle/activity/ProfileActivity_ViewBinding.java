/*
 * Connects ProfileActivity to its profile layout via ButterKnife. The constructor stores nine
 * views in the activity's fields: a gender spinner, a circular head image and seven text views. It
 * then attaches debounced click listeners to eight row buttons, all forwarding to onClick(View).
 * unbind() nulls the nine fields, removes the eight listeners and clears target, throwing if the
 * binding was already cleared.
 */
package com.evnono.bicycle.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnono.bicycle.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the profile fields. The eight rows (head, nickname, phone, gender, birthday, location,
 * user level, identity verify) all go to onClick(View).
 */
public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
    protected T target;

    /**
     * view2131624116 holds btn_head. The next seven fields hold, in order, btn_nickname,
     * btn_phone, btn_gender, btn_birthday, btn_location, btn_user_level and btn_identity_verify.
     * Each is kept only so that unbind() can remove its listener.
     */
    private View view2131624116;

    private View view2131624117;

    private View view2131624118;

    private View view2131624120;

    private View view2131624122;

    private View view2131624124;

    private View view2131624127;

    private View view2131624129;

    @UiThread
    public ProfileActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The spinner is bound as a field but gets no listener here, while btn_gender below does.
        // Any selection handling for mSpnGender lies outside this binding.
        target.mSpnGender = Utils.findRequiredViewAsType(source, R.id.spn_gender, "field 'mSpnGender'", Spinner.class);
        // findRequiredViewAsType throws if img_head is not a CircleImageView, so the layout must
        // use that library view for the head image.
        target.mImgHead = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'mImgHead'", CircleImageView.class);
        target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.txt_nickname, "field 'mTxtNickname'", TextView.class);
        target.mTxtPhone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'mTxtPhone'", TextView.class);
        target.mTxtGender = Utils.findRequiredViewAsType(source, R.id.txt_gender, "field 'mTxtGender'", TextView.class);
        target.mTxtBirthday = Utils.findRequiredViewAsType(source, R.id.txt_birthday, "field 'mTxtBirthday'", TextView.class);
        target.mTxtLocation = Utils.findRequiredViewAsType(source, R.id.txt_location, "field 'mTxtLocation'", TextView.class);
        target.mTxtUserLevel = Utils.findRequiredViewAsType(source, R.id.txt_user_level, "field 'mTxtUserLevel'", TextView.class);
        target.mTxtIdentityVerify = Utils.findRequiredViewAsType(source, R.id.txt_identity_verify, "field 'mTxtIdentityVerify'", TextView.class);
        // The buttons are found as plain Views because only their clicks are needed. No cast is
        // done, so any View type works for these ids.
        view = Utils.findRequiredView(source, R.id.btn_head, "method 'onClick'");
        view2131624116 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped button is passed through, so onClick(View) receives, for example, the
                // btn_birthday view and can branch on it.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_nickname, "method 'onClick'");
        view2131624117 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_phone, "method 'onClick'");
        view2131624118 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_gender, "method 'onClick'");
        view2131624120 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_birthday, "method 'onClick'");
        view2131624122 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_location, "method 'onClick'");
        view2131624124 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_user_level, "method 'onClick'");
        view2131624127 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_identity_verify, "method 'onClick'");
        view2131624129 = view;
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
        // target is copied to a local so that the check and the clearing use one reference. A null
        // means this binding was already unbound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSpnGender = null;
        target.mImgHead = null;
        target.mTxtNickname = null;
        target.mTxtPhone = null;
        target.mTxtGender = null;
        target.mTxtBirthday = null;
        target.mTxtLocation = null;
        target.mTxtUserLevel = null;
        target.mTxtIdentityVerify = null;

        // Each listener removal goes through the private field, because target no longer
        // references these buttons.
        view2131624116.setOnClickListener(null);
        view2131624116 = null;
        view2131624117.setOnClickListener(null);
        view2131624117 = null;
        view2131624118.setOnClickListener(null);
        view2131624118 = null;
        view2131624120.setOnClickListener(null);
        view2131624120 = null;
        view2131624122.setOnClickListener(null);
        view2131624122 = null;
        view2131624124.setOnClickListener(null);
        view2131624124 = null;
        view2131624127.setOnClickListener(null);
        view2131624127 = null;
        view2131624129.setOnClickListener(null);
        view2131624129 = null;

        // Setting target to null last is what makes any later unbind() throw.
        this.target = null;
    }
}
