/*
 * Exercises the profile, level, credit, balance and ride record screens against the host that
 * TestHost.setUp prepares before each test. Most tests register and log in a fresh phone number,
 * build an activity with Robolectric, drive its views and dialogs, and wait on TestHost.waitUntil
 * for replies to show. Records such as rides and recharges are made by calling NetworkControl
 * directly through call, which blocks until the callback fires and demands code 200, so each
 * screen opens onto known data. Helpers find views by type, read list rows as text and drive
 * scrolling so the auto-loading lists ask for their next page.
 */
package com.evnono.bicycle;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.evnono.bicycle.activity.BalanceManageActivity;
import com.evnono.bicycle.activity.ConfirmPayActivity;
import com.evnono.bicycle.activity.IdentityVerifyActivity;
import com.evnono.bicycle.activity.MyCreditActivity;
import com.evnono.bicycle.activity.MyLevelActivity;
import com.evnono.bicycle.activity.ProfileActivity;
import com.evnono.bicycle.activity.RideRecordActivity;
import com.evnono.bicycle.activity.RideRecordTraceActivity;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.TestHost;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Trace;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.view.AutoLoadListView;
import com.evnono.bicycle.view.StickyHeadersAutoLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, identity verify, level (with its credit thresholds), credit, balance,
 * ride records; then paging and money formatting of the balance records.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndRecordsTest {

    /**
     * The Robolectric application, used to build intents and to read expected strings from
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void profile() throws Exception {
        TestHost.registerAndLogin("13800030001");
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class)).setup().get();
        settle();
        // A new user's phone is shown as registered, while nickname and location show the resource
        // texts for unset values.
        assertEquals("13800030001", text(activity, R.id.txt_phone));
        assertEquals(app.getString(R.string.not_set), text(activity, R.id.txt_nickname));
        assertEquals(app.getString(R.string.keep_secret), text(activity, R.id.txt_location));

        click(activity, R.id.btn_nickname);
        AlertDialog dialog = latestDialog();
        // The first EditText found in the dialog's window takes the new nickname before OK is
        // pressed.
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Rider");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen shows the new name once the change has gone through, so the test waits for it
        // instead of reading it at once.
        TestHost.waitUntil(() -> "Rider".equals(text(activity, R.id.txt_nickname)));

        click(activity, R.id.btn_gender);
        ((Spinner) activity.findViewById(R.id.spn_gender)).setSelection(1);
        // Position 1 of the gender spinner is woman, stored on the user as sex 1 as the final
        // asserts check; settling lets its selection callback run.
        settle();
        TestHost.waitUntil(() -> app.getString(R.string.woman).equals(text(activity, R.id.txt_gender)));

        click(activity, R.id.btn_birthday);
        dialog = latestDialog();
        // DatePicker months count from zero, so month 4 is May and the screen shows 1990-05-06.
        find(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(1990, 4, 6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> "1990-05-06".equals(text(activity, R.id.txt_birthday)));

        click(activity, R.id.btn_location);
        dialog = latestDialog();
        // Settling lets the location dialog fill its spinners before they are searched by item
        // text.
        settle();
        // find returns spinners in layout order, so indexes 0, 1 and 2 are taken as province, city
        // and area.
        List<Spinner> spinners = find(dialog.getWindow().getDecorView(), Spinner.class);
        // Province is picked before city and area, and each pick settles before the next spinner
        // is searched, so whatever a selection changes is in place first.
        pick(spinners.get(0), "江苏省");
        pick(spinners.get(1), "苏州市");
        pick(spinners.get(2), "吴中区");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> "江苏省-苏州市-吴中区".equals(text(activity, R.id.txt_location)));

        // the server's copy of the user, stored back in Realm, holds every edit
        T_User user = UserInfoControl.getUserInfo();
        assertEquals("Rider", user.getNickname());
        assertEquals(Integer.valueOf(1), user.getSex());
        assertEquals("苏州市", user.getCity());
        assertEquals("吴中区", user.getArea());
        Calendar birthday = Calendar.getInstance();
        // Only the year is checked here; month and day were already checked on the screen text.
        birthday.setTime(user.getBirthday());
        assertEquals(1990, birthday.get(Calendar.YEAR));
    }

    @Test
    public void profileHeadPicture() throws Exception {
        TestHost.registerAndLogin("13800030002");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class)).setup().get();
        settle();
        // The head button opens a dialog whose gallery button starts an ACTION_PICK for an image.
        click(activity, R.id.btn_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_from_gallery).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // Handing back a picked image URI makes the screen ask for a crop of that same URI, as the
        // next asserts show.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        Bitmap picture = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        // The crop result carries a 360 by 360 bitmap under the "data" extra, which the screen
        // uploads as the head picture.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The stored user's icon is set only once the upload reply arrives; its path on the server
        // begins with /upload/icon/.
        TestHost.waitUntil(() -> UserInfoControl.getUserInfo().getIcon() != null);
        assertTrue(UserInfoControl.getUserInfo().getIcon().startsWith("/upload/icon/"));
    }

    @Test
    public void identityVerify() throws Exception {
        // No login here: the test covers the input checks and the success path only.
        IdentityVerifyActivity activity = Robolectric.buildActivity(IdentityVerifyActivity.class,
                new Intent(app, IdentityVerifyActivity.class)).setup().get();
        EditText name = activity.findViewById(R.id.edt_name);
        EditText number = activity.findViewById(R.id.edt_identity_number);
        // A 17-digit number, one short of the 18 accepted later, fails even with a name present.
        number.setText("33010619900506001");
        name.setText("张三");
        click(activity, R.id.btn_submit);
        assertEquals(app.getString(R.string.input_required_info), ShadowToast.getTextOfLatestToast());
        // An 18-digit number with an empty name fails as well, and the screen stays open.
        number.setText("330106199005060011");
        name.setText("");
        click(activity, R.id.btn_submit);
        assertEquals(app.getString(R.string.input_required_info), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        name.setText("张三");
        // With both fields valid, the submit shows success and finishes the screen.
        click(activity, R.id.btn_submit);
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myLevel() throws Exception {
        TestHost.registerAndLogin("13800030003");
        // level from the credit, at each threshold and just below it
        long[] credits = {0, 999, 1000, 4999, 5000, 9999, 10000};
        int[] levels = {R.string.member_level_1, R.string.member_level_1, R.string.member_level_2, R.string.member_level_2,
                R.string.member_level_3, R.string.member_level_3, R.string.member_level_4};
        // A new MyLevelActivity is built for each credit, after the stored user's grade is
        // changed; e.g. 999 still gives level 1 and 1000 gives level 2, so the thresholds sit at
        // 1000, 5000 and 10000.
        for (int i = 0; i < credits.length; i++) {
            UserInfoControl.getUserInfo().setGrade(credits[i]);
            MyLevelActivity activity = Robolectric.buildActivity(MyLevelActivity.class,
                    new Intent(app, MyLevelActivity.class)).setup().get();
            assertEquals(String.valueOf(credits[i]), text(activity, R.id.txt_credit));
            assertEquals("credit " + credits[i], app.getString(levels[i]), text(activity, R.id.txt_member_level));
        }
    }

    @Test
    public void myCredit() throws Exception {
        String token = TestHost.registerAndLogin("13800030004");
        // One finished ride earns 10 credit; refreshing pulls the new grade into the stored user
        // before the screen opens.
        ride(token);
        UserInfoControl.refreshUserInfo(token);
        TestHost.waitUntil(() -> UserInfoControl.getUserInfo().getGrade() == 10);
        MyCreditActivity activity = Robolectric.buildActivity(MyCreditActivity.class,
                new Intent(app, MyCreditActivity.class)).setup().get();
        assertEquals("10", text(activity, R.id.txt_credit));
        TabLayout tabs = activity.findViewById(R.id.tab_credit_records);
        assertEquals("收入", tabs.getTabAt(0).getText().toString());
        // The pager's lists come in layout order: index 0 belongs to the first tab, which holds
        // the ride's +10, and index 1 stays empty.
        final List<AbsListView> lists = find(activity.findViewById(R.id.pager_credit_records), AbsListView.class);
        TestHost.waitUntil(() -> rows(lists.get(0)).size() == 1);
        assertEquals("完成骑行 +10", rows(lists.get(0)).get(0));
        assertEquals(0, rows(lists.get(1)).size());
    }

    @Test
    public void balance() throws Exception {
        String token = TestHost.registerAndLogin("13800030005");
        ride(token);
        ActivityController<BalanceManageActivity> controller = Robolectric.buildActivity(BalanceManageActivity.class,
                new Intent(app, BalanceManageActivity.class)).setup();
        final BalanceManageActivity activity = controller.get();
        // The ride recharges 99.00 and is charged 3.00 for the rental, so the balance reads 96.00.
        TestHost.waitUntil(() -> "96.00".equals(text(activity, R.id.txt_credit)));
        final List<AbsListView> lists = find(activity.findViewById(R.id.pager_credit_records), AbsListView.class);
        TestHost.waitUntil(() -> rows(lists.get(0)).size() == 1 && rows(lists.get(1)).size() == 1);
        // Income and spending each hold one row: the 9900-cent recharge and the 300-cent rental
        // fee.
        assertEquals("支付宝充值 +99.00", rows(lists.get(0)).get(0));
        assertEquals("租车费用 -3.00", rows(lists.get(1)).get(0));
        // back from another screen: the records are loaded again, not added twice
        controller.pause().resume();
        // Gives any reload started by resume a second to finish before the counts are checked.
        TestHost.runFor(1000);
        assertEquals(1, rows(lists.get(0)).size());
        assertEquals(1, rows(lists.get(1)).size());

        // Recharge opens the pay screen with the recharge destination in its payDestination extra;
        // -1 would mean the extra is missing.
        click(activity, R.id.btn_recharge);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(ConfirmPayActivity.PAY_DESTINATION_RECHARGE, pay.getIntExtra("payDestination", -1));
    }

    @Test
    public void balanceRecordsPagingAndMoney() throws Exception {
        String token = TestHost.registerAndLogin("13800030006");
        // 11 income records: two pages of 10
        long[] cents = {0, 5, 1234, 100, 100, 100, 100, 100, 100, 100, 100};
        for (long c : cents) {
            // Recharging in this order makes 0 cents the oldest record and the eight 100-cent
            // recharges the newest.
            recharge(token, c);
        }
        final BalanceManageActivity activity = Robolectric.buildActivity(BalanceManageActivity.class,
                new Intent(app, BalanceManageActivity.class)).setup().get();
        final AutoLoadListView list = find(activity.findViewById(R.id.pager_credit_records), AutoLoadListView.class).get(0);
        // The first page holds ten records; newest first, indexes 0 to 7 are the 100-cent
        // recharges, 8 is 1234 cents and 9 is 5 cents.
        TestHost.waitUntil(() -> rows(list).size() == 10);
        // newest first
        assertEquals("支付宝充值 +12.34", rows(list).get(8));
        // Cents are shown with two decimals: 1234 becomes +12.34 and 5 becomes +0.05.
        assertEquals("支付宝充值 +0.05", rows(list).get(9));
        // Scrolling to the end asks for page two, which holds only the oldest record, 0 cents,
        // shown as +0.00.
        scrollToEnd(list);
        TestHost.waitUntil(() -> rows(list).size() == 11);
        assertEquals("支付宝充值 +0.00", rows(list).get(10));
        // last page: no request, the loading row is hidden at once
        scrollToEnd(list);
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last view, and its first child is the loading row that must
        // be GONE once no page is left.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
    }

    @Test
    public void rideRecords() throws Exception {
        String token = TestHost.registerAndLogin("13800030007");
        ride(token);
        RideRecordActivity activity = Robolectric.buildActivity(RideRecordActivity.class,
                new Intent(app, RideRecordActivity.class)).setup().get();
        final StickyHeadersAutoLoadListView list = activity.findViewById(R.id.lst_records);
        // One ride gives one record row, dated today.
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 1);
        ViewGroup parent = list.getWrappedList();
        View row = list.getAdapter().getView(0, null, parent);
        assertEquals(app.getString(R.string.today), ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        // 3元 is the 300 cents charged; 0分 because the ride, made of back-to-back calls, lasted
        // under a minute.
        assertEquals("3元", ((TextView) row.findViewById(R.id.txt_total_price)).getText().toString());
        assertEquals("0分", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        // Calendar.MONTH counts from zero, hence the +1 for the section header text.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        View header = list.getAdapter().getHeaderView(0, null, parent);
        assertEquals(month + "月", ((TextView) header).getText().toString());

        // Tapping the row starts the trace screen, which is then built from that same intent.
        row.performClick();
        Intent trace = shadowOf(activity).getNextStartedActivity();
        assertEquals(RideRecordTraceActivity.class.getName(), trace.getComponent().getClassName());
        RideRecordTraceActivity traceActivity = Robolectric.buildActivity(RideRecordTraceActivity.class, trace).setup().get();
        final BaiduMap map = ((MapView) traceActivity.findViewById(R.id.map_view)).getMap();
        // Start marker, end marker and the route line make three overlays, in that order.
        TestHost.waitUntil(() -> map.getOverlays().size() == 3);
        // The markers sit at the latitudes of ride's two trace points, 30.2580 then 30.2590, and
        // the line joins those two points.
        assertEquals(30.2580, ((MarkerOptions) map.getOverlays().get(0)).getPosition().latitude, 1e-6);
        assertEquals(30.2590, ((MarkerOptions) map.getOverlays().get(1)).getPosition().latitude, 1e-6);
        assertEquals(2, ((PolylineOptions) map.getOverlays().get(2)).getPoints().size());
    }

    @Test
    public void rideRecordsAskAgainForAPageThatFailed() throws Exception {
        String token = TestHost.registerAndLogin("13800030008");
        // 11 rides: two pages of 10
        for (int i = 0; i < 11; i++) {
            ride(token);
        }
        RideRecordActivity activity = Robolectric.buildActivity(RideRecordActivity.class,
                new Intent(app, RideRecordActivity.class)).setup().get();
        final StickyHeadersAutoLoadListView list = activity.findViewById(R.id.lst_records);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 10);
        // With the server down, the request for page two fails and the app shows its network error
        // toast.
        TestHost.serverDown();
        try {
            scrolledToEnd(list);
            TestHost.waitUntil(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestHost.serverUp();
        }
        // A second scroll to the end asks for the failed page again, and the eleventh ride
        // arrives.
        scrolledToEnd(list);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 11);
    }

    // --- helpers ---

    /** Pays in the given cents through the app's Alipay order call and Alipay's payment notice. */
    private static void recharge(String token, long cents) throws Exception {
        // The order info begins with out_trade_no= and the order number runs up to the first '&';
        // e.g. "out_trade_no=42&x=1" gives "42". notifyPaid must return true for the assert to
        // pass.
        String order = call(cb -> NetworkControl.getInstance().payRentalAlipay(token, cents, cb));
        assertTrue(TestHost.SERVER.notifyPaid(order.substring("out_trade_no=".length(), order.indexOf('&'))));
    }

    /** A finished ride on bike 4 with two trace points: deposit paid, unlock, trace, return. */
    private static void ride(String token) throws Exception {
        // 9900 cents is the 99.00 deposit, credited before the bike is unlocked.
        recharge(token, 9900);
        // The type witness fixes T so the callback call builds has the type unlockBike expects.
        ProfileAndRecordsTest.<T_Bicycle>call(cb -> NetworkControl.getInstance().unlockBike(4L, token, cb));
        // addTraceInfo takes longitude before latitude, while lockBike below takes latitude first;
        // the lock happens at the second trace point.
        ProfileAndRecordsTest.<T_Trace>call(cb -> NetworkControl.getInstance().addTraceInfo(4, 120.1640, 30.2580, token, cb));
        ProfileAndRecordsTest.<T_Trace>call(cb -> NetworkControl.getInstance().addTraceInfo(4, 120.1650, 30.2590, token, cb));
        ProfileAndRecordsTest.<T_Bicycle>call(cb -> NetworkControl.getInstance().lockBike(30.2590, 120.1650, token, 4L, cb));
    }

    /** Runs one NetworkControl call, waits for its reply and expects 200. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<NetworkControl.OnNetworkRequestCallback<T>> request) throws Exception {
        // A two-slot array, since the anonymous callback can only write through effectively final
        // locals: slot 0 holds the result code, slot 1 the data; slot 0 stays null until doNext
        // runs, which the wait relies on.
        final Object[] reply = new Object[2];
        request.accept(new NetworkControl.OnNetworkRequestCallback<T>(null, -1) {
            @Override
            public void doNext(int resultCode, String errMsg, T data) {
                reply[0] = resultCode;
                reply[1] = data;
            }
        });
        TestHost.waitUntil(() -> reply[0] != null);
        // Any code other than 200 fails the test here, so callers only ever get data from a
        // successful reply.
        assertEquals(200, reply[0]);
        return (T) reply[1];
    }

    /** Lets layout and selection callbacks run (they wait for the next frame). */
    private static void settle() {
        // Moves the main looper's clock on by 100 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after the click lets handlers it posted run before the test reads the screen.
        settle();
    }

    /** Scrolls to the list's end and lets the scroll come to rest there. */
    private static void scrollToEnd(AutoLoadListView list) {
        // At most 20 half-height scrolls, stopping once the last row is visible; the cap ends the
        // loop even if the list cannot move.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        settle();
        // The idle state is reported only after settle, so the list already shows its last row
        // when it gets the call.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The ride records list reports that its last row came into view and the scroll stopped. */
    private static void scrolledToEnd(StickyHeadersAutoLoadListView list) {
        // One more than the adapter's count; first visible 0 with visible and total both equal to
        // it places the last row in view.
        int rows = list.getAdapter().getCount() + 1;
        list.onScroll(list.getWrappedList(), 0, rows, rows);
        list.onScrollStateChanged(list.getWrappedList(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static AlertDialog latestDialog() {
        // The cast expects a support AlertDialog; a null latest dialog fails the assert instead.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals, so the text must match a spinner item exactly; no
            // match fails the test naming the missing item.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows a record list shows, as "cause change". */
    private static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // Each position gets a fresh view from the adapter, so the text is what the adapter holds,
        // not what is on screen; positions with a null item are left out, e.g. a record row reads
        // "支付宝充值 +99.00".
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                View row = adapter.getView(i, null, list);
                rows.add(((TextView) row.findViewById(R.id.txt_record_type)).getText() + " "
                        + ((TextView) row.findViewById(R.id.txt_changes)).getText());
            }
        }
        return rows;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, parent before children and children in index order, so callers may index
        // results by layout position; the root itself counts if it matches.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}

