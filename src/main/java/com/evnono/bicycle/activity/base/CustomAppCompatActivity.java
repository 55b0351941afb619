/*
 * Supplies shared behaviour for the app's screens: a static list of live activities that
 * finishAllActivity closes in one go, a GPS prompt shown on each resume while the GPS provider is
 * off, and optional toolbar and drawer wiring run right after the layout is set. It also tracks
 * user-info listeners registered through it and unregisters them from UserInfoControl when the
 * activity is destroyed. The GPS dialog is built in onCreate, so onResume and onPause rely on
 * onCreate having run first.
 */
package com.evnono.bicycle.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.evnono.bicycle.R;
import com.evnono.bicycle.common.UserInfoControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共基类
 *
 */

public class CustomAppCompatActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private DrawerLayout mDrawerLayout;

    /**
     * Static, so one list is shared by every instance of every subclass in the process. Each
     * activity adds itself in onCreate and is removed in finish or onDestroy. Removing it twice is
     * harmless because List.remove just returns false.
     */
    private static List<Activity> activities = new ArrayList<>();
    private final List<UserInfoControl.OnUserInfoUpdateListener> userInfoUpdateListeners = new ArrayList<>();

    /**
     * 未打开GPS的通知对话框
     */
    protected AlertDialog openGPSNotifyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);

        // Built once per activity and not cancelable, so back or an outside tap cannot close it.
        // The user must either open location settings or choose cancel, which finishes every
        // tracked activity.
        openGPSNotifyDialog = new AlertDialog.Builder(this).setTitle(R.string.please_open_gps).setMessage(R.string.open_gps_tip).setPositiveButton(R.string.go_to_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CustomAppCompatActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishAllActivity();
            }
        }).setCancelable(false).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also destroyed without finish(), e.g. on a configuration change.
        activities.remove(this);
        // Without this loop, UserInfoControl's static list would keep calling listeners that
        // belong to a destroyed activity.
        for (UserInfoControl.OnUserInfoUpdateListener listener : userInfoUpdateListeners) {
            UserInfoControl.unregisterUserInfoUpdateListener(listener);
        }
    }

    /**
     * Registers with UserInfoControl until this activity is destroyed.
     */
    protected void registerUserInfoUpdateListener(UserInfoControl.OnUserInfoUpdateListener listener, boolean immediateCallback) {
        userInfoUpdateListeners.add(listener);
        UserInfoControl.registerUserInfoUpdateListener(listener, immediateCallback);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated so findViewById can find the toolbar and drawer. Only
        // this layout-ID overload does this; the View overloads do not.
        initToolbarAndDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the prompt reappears after returning from settings while GPS
        // is still disabled; isShowing keeps it from being shown twice.
        if (!isGPSOpened() && !openGPSNotifyDialog.isShowing()) {
            openGPSNotifyDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (openGPSNotifyDialog.isShowing()) {
            openGPSNotifyDialog.dismiss();
        }
    }

    protected void initToolbarAndDrawer() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }

        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.txt_toolbar_title);

        setSupportActionBar(mToolbar);
        // With a custom title view present, the action bar's own title is hidden and
        // onTitleChanged writes the title into the custom view instead.
        if (mToolbarTitle != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        try {
            // Reads the meta-data declared for this activity in the manifest. A SHOW_BACK_BUTTON
            // entry set to true turns on the up arrow, and a missing key reads as false.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                boolean showBackButton = bundle.getBoolean("SHOW_BACK_BUTTON");
                if (showBackButton) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {

        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        if (mDrawerLayout == null) {
            return;
        }

        ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer_content_desc_res, R.string.close_drawer_content_desc_res);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removed here as well as in onDestroy, so a finishing activity leaves the list at once
        // and finishAllActivity does not reach it again.
        activities.remove(this);
    }

    protected void finishAllActivity() {
        // finish() removes the activity from the list, so iterate over a copy
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    protected boolean isGPSOpened() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so with network location on and GPS off this returns
        // false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
