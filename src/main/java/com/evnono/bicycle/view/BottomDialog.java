/*
 * Base for dialogs pinned to the bottom of the screen at full width and content height, with a
 * transparent window background and their own window animation. Each constructor stores an
 * inflater and then builds the window, asking the subclass for the content view through initView.
 */
package com.evnono.bicycle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evnono.bicycle.R;

public abstract class BottomDialog extends Dialog {

    /**
     * Called from the constructor, before the subclass constructor body and field initializers
     * have run, so subclass fields are still unset here.
     */
    public abstract View initView(LayoutInflater inflater, DialogInterface dialog);

    LayoutInflater inflater;
    View customView;

    public BottomDialog(Context context) {
        super(context);
        // Set before init because initView receives it.
        inflater = LayoutInflater.from(context);
        init();
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        inflater = LayoutInflater.from(context);
        init();
    }

    protected BottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        inflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        final Window dialogWindow = this.getWindow();
        customView = initView(inflater,this);
        dialogWindow.setContentView(customView);

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_dialog_style);

        // Clearing the decor padding lets the content reach the screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // The window pans instead of resizing when the keyboard opens, and the keyboard starts
        // hidden.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Only the content's own background shows.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
}
