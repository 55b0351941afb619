/*
 * Covers the app's entry screen under Robolectric, against the TestHost server and its simulated
 * location. MainActivity first shows a splash fragment, then builds the map layout, and most tests
 * wait for map_view to appear before acting. The tests follow location fixes and nearby bike
 * markers on the map, the drawer header reacting to login, the menu and push notifications opening
 * screens, an unreturned bike being returned from the main screen, and the double back-press exit.
 * Each test starts with TestHost.setUp and ends by clearing the user info listeners that screens
 * registered.
 */
package com.evnono.bicycle;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evnono.bicycle.activity.BalanceManageActivity;
import com.evnono.bicycle.activity.ComplaintActivity;
import com.evnono.bicycle.activity.FaultReportActivity;
import com.evnono.bicycle.activity.LoginActivity;
import com.evnono.bicycle.activity.MainActivity;
import com.evnono.bicycle.activity.MyCreditActivity;
import com.evnono.bicycle.activity.RideRecordActivity;
import com.evnono.bicycle.activity.SettingsActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.TestHost;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Rental;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.fragment.SplashFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, main map, drawer, unreturned bike, push, back key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Screens built in one test stay registered as user info listeners, so they are dropped
        // before the next test's login changes could reach them.
        TestHost.clearUserInfoListeners();
    }

    /** Starts MainActivity as the launcher does and waits until the splash has handed over. */
    private static MainActivity startMain() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // map_view is only inflated once the splash has handed over, so its presence marks the
        // main screen as ready.
        TestHost.waitUntil(() -> activity.findViewById(R.id.map_view) != null);
        return activity;
    }

    private static String nextScreen(android.app.Activity activity) {
        // Takes the intent off the activity's started queue, so each call returns the next screen
        // opened, or null if none was.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startShowsSplashThenMainScreen() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_splash_fragment) instanceof SplashFragment);
        // While the splash is up, the map layout does not exist yet.
        assertNull(activity.findViewById(R.id.map_view));

        TestHost.waitUntil(() -> activity.findViewById(R.id.map_view) != null);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.layout_splash_fragment));
        // Starting up creates the download directory that update and cache code write into.
        assertTrue(new File(Constants.DIR_DOWNLOAD_STORAGE).isDirectory());
        assertEquals("共享单车", ((TextView) activity.findViewById(R.id.txt_toolbar_title)).getText().toString());
        // One header after hand-over, so the start path adds the header view once, not twice.
        assertEquals(1, ((NavigationView) activity.findViewById(R.id.nav_main)).getHeaderCount());
    }

    @Test
    public void skipEndsTheSplashOnceAndClosingStopsTheGpsCheck() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads would not fail the test on their own, so the
        // default handler records them for the assertion after the wait.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            activity.findViewById(R.id.btn_ad_skip).performClick();
            ShadowLooper.idleMainLooper();
            // Skip ends the splash at once, without waiting for the init thread.
            assertTrue(activity.findViewById(R.id.map_view) != null);
            // the init thread's own end, 2 s on, reports nothing more
            TestHost.runFor(2500);
        } finally {
            // The previous handler is restored even when an assertion fails, so other tests keep
            // normal crash reporting.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        assertEquals(1, ((NavigationView) activity.findViewById(R.id.nav_main)).getHeaderCount());

        // the GPS check posts itself each second until the screen is gone
        controller.pause().stop().destroy();
        // Runs anything already posted. If the GPS check had reposted itself, a task would still
        // be scheduled.
        ShadowLooper.idleMainLooper();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void mapFollowsFixShowsNearbyBikesAndPausesWhileDragged() throws Exception {
        MainActivity activity = startMain();
        MapView mapView = activity.findViewById(R.id.map_view);
        final BaiduMap map = mapView.getMap();
        LatLng here = new LatLng(TestHost.LATITUDE, TestHost.LONGITUDE);
        TestHost.moveTo(here.latitude, here.longitude);
        // Markers appear only after the first fix reaches the map and the nearby bikes have been
        // fetched.
        TestHost.waitUntil(() -> !map.getOverlays().isEmpty());
        assertEquals(here.latitude, map.getLocationData().latitude, 1e-9);
        assertEquals(here.latitude, map.getMapStatus().target.latitude, 1e-9);
        for (OverlayOptions marker : map.getOverlays()) {
            // Every marker shown lies within 3000 m of the rider's fix.
            assertTrue(DistanceUtil.getDistance(here, ((MarkerOptions) marker).getPosition()) <= 3000);
        }

        // a drag stops the map following the rider; the button takes it back to the rider
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the location client asks for a fix every 3 s
        TestHost.moveTo(here.latitude + 0.01, here.longitude);
        // The rider's dot moves to the new fix while the camera target stays where it was, because
        // following is paused.
        TestHost.waitUntil(() -> map.getLocationData().latitude > here.latitude + 0.005);
        assertEquals(here.latitude, map.getMapStatus().target.latitude, 1e-9);
        activity.findViewById(R.id.btn_switch_to_my_location).performClick();
        // The button recenters immediately, without waiting for the next fix.
        assertEquals(here.latitude + 0.01, map.getMapStatus().target.latitude, 1e-9);

        // five seconds after the drag the map follows again
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestHost.moveTo(here.latitude + 0.02, here.longitude);
        TestHost.waitUntil(() -> map.getMapStatus().target.latitude > here.latitude + 0.015);
    }

    @Test
    public void drawerHeaderFollowsLoginAndMenuOpensScreens() throws Exception {
        final MainActivity activity = startMain();
        final NavigationView nav = activity.findViewById(R.id.nav_main);
        // Before login the header offers a login button that opens LoginActivity.
        nav.getHeaderView(0).findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));

        String token = TestHost.registerAndLogin("13800010003");
        T_User named = new T_User();
        named.setNickname("阿骑");
        // A null callback is passed; the header is expected to update through the user info
        // listener instead.
        NetworkControl.getInstance().saveUserInfo(token, named, null);
        // The remark view may not exist until the logged-in header is inflated, so the wait checks
        // for it before reading its text.
        TestHost.waitUntil(() -> nav.getHeaderView(0).findViewById(R.id.txt_remark) != null
                && "阿骑".equals(((TextView) nav.getHeaderView(0).findViewById(R.id.txt_remark)).getText().toString()));
        View header = nav.getHeaderView(0);
        // Switching to the logged-in header replaces the old one rather than adding a second.
        assertEquals(1, nav.getHeaderCount());
        assertEquals("普通会员", ((TextView) header.findViewById(R.id.txt_member_level)).getText().toString());
        Button credit = header.findViewById(R.id.btn_credit_record);
        assertEquals("当前积分：0", credit.getText().toString());
        credit.performClick();
        assertEquals(MyCreditActivity.class.getName(), nextScreen(activity));

        // Items and screens are paired by index, so both arrays must stay in the same order.
        int[] items = {R.id.balance_manage, R.id.ride_record, R.id.fault_report, R.id.complaint, R.id.settings};
        Class<?>[] screens = {BalanceManageActivity.class, RideRecordActivity.class, FaultReportActivity.class,
                ComplaintActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextScreen(activity));
        }
    }

    @Test
    public void unreturnedBikeIsReturnedFromMainScreen() throws Exception {
        final String token = TestHost.registerAndLogin("13800010017");
        final String[] order = new String[1];
        // Pays through the Alipay path to obtain an order string, which the server then marks as
        // paid, since the unlock below needs it.
        NetworkControl.getInstance().payRentalAlipay(token, null, new NetworkControl.OnNetworkRequestCallback<String>(null, -1) {
            @Override
            public void doNext(int resultCode, String errMsg, String data) {
                // Takes the value between out_trade_no= and the first &, e.g. out_trade_no=A1&x=1
                // gives A1. This expects out_trade_no to be the first field.
                order[0] = data.substring("out_trade_no=".length(), data.indexOf('&'));
            }
        });
        TestHost.waitUntil(() -> order[0] != null);
        assertTrue(TestHost.SERVER.notifyPaid(order[0]));
        final T_Bicycle[] unlocked = new T_Bicycle[1];
        // Unlocking bike 3 leaves this user with an open rental for the main screen to find.
        NetworkControl.getInstance().unlockBike(3L, token, new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(null, -1) {
            @Override
            public void doNext(int resultCode, String errMsg, T_Bicycle data) {
                unlocked[0] = data;
            }
        });
        TestHost.waitUntil(() -> unlocked[0] != null);

        // no fix yet: the return can't be sent, and the retry waits for one
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the first return attempt cannot send a position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        final MainActivity activity = startMain();
        final String prompt = "您有未归还的自行车，请先还车。";
        TestHost.waitUntil(() -> dialogWithMessage(prompt) != null);
        ((AlertDialog) dialogWithMessage(prompt)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String failed = "还车失败，请确认车锁已关闭后重试。";
        TestHost.waitUntil(() -> dialogWithMessage(failed) != null);
        // A fix is provided before the retry, so the second attempt has a position to send.
        TestHost.moveTo(TestHost.LATITUDE, TestHost.LONGITUDE);
        ((AlertDialog) dialogWithMessage(failed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> "还车成功".equals(ShadowToast.getTextOfLatestToast()));

        final int[] code = new int[1];
        final T_Rental[] open = new T_Rental[1];
        NetworkControl.getInstance().getRecentNotReturnedBikeInfo(token, new NetworkControl.OnNetworkRequestCallback<T_Rental>(null, -1) {
            @Override
            public void doNext(int resultCode, String errMsg, T_Rental data) {
                code[0] = resultCode;
                open[0] = data;
            }
        });
        // The result code is used as the done flag because int slots start at 0 and any reply sets
        // a non-zero code.
        TestHost.waitUntil(() -> code[0] != 0);
        assertEquals(200, code[0]);
        // The server now reports no open rental, so the return really reached it.
        assertNull(open[0]);
    }

    private static Dialog dialogWithMessage(String message) {
        // Scans every dialog shown so far and returns the first one that is still showing with
        // exactly this message, or null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void pushOpensScreenByCodeAndAliasFollowsUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Index code-1 gives the screen that notification code should open; null for code 4 means
        // that code opens nothing.
        Class<?>[] screens = {MainActivity.class, BalanceManageActivity.class, MyCreditActivity.class, null};
        for (int code = 1; code <= 4; code++) {
            app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"operationWhenNotificationClicked\":" + code + "}"));
            // The broadcast receiver runs on the main looper, so idling delivers the notification
            // before the application's started activities are checked.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            Class<?> screen = screens[code - 1];
            assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
        }

        startMain();
        TestHost.registerAndLogin("13800010023");
        // The alias is set to the logged-in user's id, and the newest log entry under that tag
        // reports it.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPush_SetAlias");
        assertEquals("Success:set to " + UserInfoControl.getUserInfo().getId(), logs.get(logs.size() - 1).msg);
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity activity = startMain();
        // The first back press only warns with a toast and leaves the screen open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press right after the first finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
