/*
 * Drives renting end to end: paying into the account, scanning a bike's QR code, confirming the
 * rent and riding until the bike is returned, with the server's refusals checked beside the
 * screens. ShadowPayTask replaces PayTask.payV2, passing through to the real method unless the
 * static paid flag is set, in which case it credits the order on the test server and answers
 * success. Deposits, unlocks and returns are set up through call and Reply, while click, press and
 * idle run the main looper so posted handlers and timers fire. Scans read a PNG whose path
 * cameraSees puts in a system property, which tearDownClass clears while restoring the server
 * properties.
 */
package com.evnono.bicycle;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evnono.bicycle.activity.ConfirmPayActivity;
import com.evnono.bicycle.activity.ConfirmRentActivity;
import com.evnono.bicycle.activity.QRScanActivity;
import com.evnono.bicycle.activity.RidingActivity;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.TestHost;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Rental;
import com.evnono.bicycle.entity.T_Trace;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.service.TraceRecordService;
import com.evnono.bicycle.view.BottomDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Pay, scan, confirm rent and riding, and the rules they rest on: billing by started hour,
 * money texts, the server's refusals. Riders 1380002xxxx, bikes 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RentAndRideTest.ShadowPayTask.class, instrumentedPackages = "com.alipay")
public class RentAndRideTest {

    /** The server of the classes run before: this class's config gives it its own sandbox and server. */
    private static final String SERVER_BEFORE = System.getProperty("bicycle.server");

    /**
     * The Robolectric application, used to build intents and to read its system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
        // Each test starts unpaid, so only tests that set paid take ShadowPayTask's crediting
        // path.
        ShadowPayTask.paid = false;
    }

    @AfterClass
    public static void tearDownClass() {
        // Nothing is restored when no server property was set before this class loaded.
        if (SERVER_BEFORE != null) {
            System.setProperty("bicycle.server", SERVER_BEFORE);
            System.setProperty("bicycle.ipLookup", SERVER_BEFORE);
        }
        // Clears the picture path so later classes don't scan the last code written here.
        System.clearProperty("qrcode.camera.frame");
    }

    @Test
    public void rechargeChecksTheAmountAndTheBillingStandInCancels() throws Exception {
        String token = TestHost.registerAndLogin("13800020001");
        // as the balance screen opens it: a recharge with no amount
        Intent intent = new Intent(app, ConfirmPayActivity.class).putExtra("payDestination", ConfirmPayActivity.PAY_DESTINATION_RECHARGE);
        ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, intent).setup().get();
        assertEquals("充值", pay.getTitle().toString());
        EditText cash = pay.findViewById(R.id.edt_total_cash);
        // Empty, zero and a lone dot are each refused with their own toast before any payment
        // starts.
        click(pay, R.id.btn_pay);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        cash.setText("0");
        click(pay, R.id.btn_pay);
        assertEquals("金额必须大于0", ShadowToast.getTextOfLatestToast());
        cash.setText(".");
        click(pay, R.id.btn_pay);
        assertEquals("参数错误，无法支付", ShadowToast.getTextOfLatestToast());
        cash.setText("19.99");
        click(pay, R.id.layout_wechat_pay);
        // WeChat Pay is refused even with a valid amount.
        click(pay, R.id.btn_pay);
        assertEquals("暂不支持该支付方式", ShadowToast.getTextOfLatestToast());

        click(pay, R.id.rdo_alipay);
        // With paid false, ShadowPayTask runs PayTask's own payV2, whose answer 6001 ends the
        // screen with the cancel toast.
        click(pay, R.id.btn_pay);
        TestHost.waitUntil(pay::isFinishing);
        assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());
        // The screen still finishes with RESULT_OK and passes the resultStatus on in its result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("6001", shadowOf(pay).getResultIntent().getStringExtra("resultStatus"));
        // the order was for 19.99 yuan: once Alipay's notice credits it, 99 - 19.99 yuan are owed
        List<String> orders = TestHost.SERVER.pendingOrders();
        // The last pending order is the 19.99 one just made.
        assertTrue(TestHost.SERVER.notifyPaid(orders.get(orders.size() - 1)));
        Reply<Long> owed = call((net, r) -> net.getDepositToPay(token, r));
        // In cents: 9900 − 1999 = 7901.
        assertEquals(Long.valueOf(7901), owed.data);
    }

    @Test
    public void scanAcceptsOnlyBikeCodes() throws Exception {
        // A 15-digit code is accepted: the scan screen finishes at once with the code as its
        // result.
        cameraSees("https://bike.example/r?code=860000000000001");
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        // Idling the main looper lets the scan result be handled before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("860000000000001", shadowOf(scan).getResultIntent().getStringExtra("code"));

        // Fourteen digits instead of fifteen bring up the unsupported-code dialog, and the screen
        // stays open.
        cameraSees("https://bike.example/r?code=86000000000000");
        scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("不支持的二维码", message(dialog()));
        assertFalse(scan.isFinishing());

        // no picture: the camera can't open, and the dialog closes the screen
        System.clearProperty("qrcode.camera.frame");
        scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        AlertDialog cameraError = dialog();
        assertEquals("请确认已允许使用相机，且相机没有被其他应用占用。", message(cameraError));
        press(cameraError, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanTakesTheCodeAfterTheLastCodeKey() throws Exception {
        // qrcode=1 comes before code=…; the text after the last "code=" is taken, so the qrcode
        // key is not read as the code.
        cameraSees("https://bike.example/r?qrcode=1&code=860000000000002");
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("860000000000002", shadowOf(scan).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void rentAsksForTheDepositThenUnlocksOnceItIsPaid() throws Exception {
        String token = TestHost.registerAndLogin("13800020002");
        ConfirmRentActivity rent = openRent("860000000000001");
        // Bike 1 as loaded from the server: number padded to four digits, 3 yuan per hour, 99 yuan
        // deposit.
        assertEquals("No.0001", text(rent, R.id.txt_bike_number));
        assertEquals("3元/小时", text(rent, R.id.txt_cost));
        assertEquals("99元", text(rent, R.id.txt_deposit));

        click(rent, R.id.btn_rent);
        // The deposit check answers asynchronously, so the test waits for the dialog before
        // reading it.
        TestHost.waitUntil(() -> dialog() != null);
        assertEquals("租车需要缴纳押金99元，是否现在缴纳？", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens ConfirmPayActivity for a result, which is fed back to the rent
        // screen further down.
        ShadowActivity.IntentForResult toPay = shadowOf(rent).getNextStartedActivityForResult();
        assertEquals(ConfirmPayActivity.class.getName(), toPay.intent.getComponent().getClassName());

        // Alipay takes the money (test shadow): it notifies the server and answers 9000, which the
        // app can't verify without Alipay's key, so it waits for the server's word
        ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, toPay.intent).setup().get();
        // The pay screen opened from rent shows the 99 yuan deposit.
        assertEquals("99 元", text(pay, R.id.txt_cash));
        ShadowPayTask.paid = true;
        click(pay, R.id.btn_pay);
        TestHost.waitUntil(pay::isFinishing);
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        assertEquals("9000", shadowOf(pay).getResultIntent().getStringExtra("resultStatus"));
        // back on the confirm screen, the rent goes on by itself
        shadowOf(rent).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        TestHost.waitUntil(rent::isFinishing);
        assertEquals("租车成功", ShadowToast.getTextOfLatestToast());
        Intent toRiding = shadowOf(rent).getNextStartedActivity();
        assertEquals(RidingActivity.class.getName(), toRiding.getComponent().getClassName());
        // The riding screen gets the unlocked bike as a Serializable extra under "bicycle".
        assertEquals(Long.valueOf(1), ((T_Bicycle) toRiding.getSerializableExtra("bicycle")).getId());
        // Locks bike 1 again so its rental does not stay open on the server.
        returnBike(token, 1L);
    }

    @Test
    public void rideCountsDistanceUploadsTraceAndBillsTheStartedHourOnReturn() throws Exception {
        String token = TestHost.registerAndLogin("13800020003");
        payDeposit(token);
        // The bike is unlocked through NetworkControl and handed to RidingActivity the way the
        // rent screen does, as the "bicycle" extra.
        Reply<T_Bicycle> unlocked = call((net, r) -> net.unlockBike(2L, token, r));
        Intent intent = new Intent(app, RidingActivity.class).putExtra("bicycle", unlocked.data);
        ActivityController<RidingActivity> controller = Robolectric.buildActivity(RidingActivity.class, intent).setup();
        RidingActivity ride = controller.get();
        // The riding screen opens with a dialog that is confirmed before the test waits for the
        // billing text.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        TestHost.waitUntil(() -> text(ride, R.id.txt_billing).length() > 0);
        assertEquals("00:00", text(ride, R.id.txt_duration));
        // The first started hour is charged at once: 3 yuan, shown as 03.00.
        assertEquals("03.00", text(ride, R.id.txt_billing));
        // back keeps the ride going in the background
        ride.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(ride).isTaskMovedToBack());
        assertFalse(ride.isFinishing());
        // the system starts the trace service the screen asks for
        Intent service = shadowOf(app).getNextStartedService();
        // a second start (the screen made again) still uploads each point once
        Robolectric.buildService(TraceRecordService.class, service).create().startCommand(0, 1).startCommand(0, 2);

        // 111 m (uploaded), 5.5 m (not yet), 5.5 m (over 10 m: uploaded); a fix every 5 s
        double[] latitudes = {0, 0.001, 0.00105, 0.0011};
        for (double dLat : latitudes) {
            idle(5);
            TestHost.moveTo(TestHost.LATITUDE + dLat, TestHost.LONGITUDE);
        }
        ShadowLooper.idleMainLooper();
        // The last fix is 0.0011° of latitude, about 122 m, from the start, shown as 0.12 km.
        assertEquals("0.12", text(ride, R.id.txt_distance));
        Reply<T_Rental> rental = call((net, r) -> net.getRecentNotReturnedBikeInfo(token, r));
        // Only two points reach the server, and the second one is the last fix.
        TestHost.waitUntil(() -> traces(rental.data.getId(), token).size() == 2);
        assertEquals(TestHost.LATITUDE + 0.0011, traces(rental.data.getId(), token).get(1).getLatitude(), 1e-9);

        // pause and return wait out the 30 s lockout
        click(ride, R.id.btn_pause);
        assertEquals("请等待10秒后再操作", ShadowToast.getTextOfLatestToast());
        // 31 s clears the lockout by a second.
        idle(31);
        click(ride, R.id.btn_pause);
        // Pausing needs a confirm; the toast follows the server's reply.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        TestHost.waitUntil(() -> "已暂停".equals(ShadowToast.getTextOfLatestToast()));
        idle(31);
        // After the lockout the button reads resume; after resuming and another lockout it reads
        // pause again.
        assertEquals("继续", text(ride, R.id.btn_pause));
        click(ride, R.id.btn_pause);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Resuming shows the unlock-success message in a dialog, which is closed before the next
        // wait.
        TestHost.waitUntil(() -> "开锁成功，祝您骑行愉快！".equals(message(dialog())));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idle(31);
        assertEquals("暂停", text(ride, R.id.btn_pause));

        click(ride, R.id.btn_return);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The ride summary comes as a BottomDialog, so the wait is on the dialog's type.
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
        Dialog summary = ShadowDialog.getLatestDialog();
        // Under a minute of riding shows as 0.0 hours, yet the price is one started hour, 3, with
        // the 99 deposit shown for return.
        assertEquals("0.0小时", ((TextView) summary.findViewById(R.id.txt_ride_time)).getText().toString());
        assertEquals("0.12公里", ((TextView) summary.findViewById(R.id.txt_ride_distance)).getText().toString());
        assertEquals("3", ((TextView) summary.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("99", ((TextView) summary.findViewById(R.id.txt_return_deposit)).getText().toString());
        summary.findViewById(R.id.btn_return).performClick();
        assertTrue(ride.isFinishing());
        // once the screen is gone, its GPS check and duration display stop
        controller.pause().stop().destroy();
        idle(5);
        // Duration.ZERO as the next scheduled time means nothing is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The duration display runs on its own thread, read by reflection from
        // mDisplayDurationThread and joined for up to 5 s.
        Field durationThread = RidingActivity.class.getDeclaredField("mDisplayDurationThread");
        durationThread.setAccessible(true);
        ((Thread) durationThread.get(ride)).join(5000);
        assertFalse(((Thread) durationThread.get(ride)).isAlive());
        // a ride of under a minute bills one hour: 3 yuan from the 99 paid
        Reply<T_User> user = call((net, r) -> net.getUserInfo(token, r));
        // 9900 − 300 = 9600 cents.
        assertEquals(Long.valueOf(9600), user.data.getBalance());
    }

    @Test
    public void returnWaitsForAFix() throws Exception {
        String token = TestHost.registerAndLogin("13800020006");
        payDeposit(token);
        Reply<T_Bicycle> unlocked = call((net, r) -> net.unlockBike(2L, token, r));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A null last known GPS location leaves the screen with no fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Intent intent = new Intent(app, RidingActivity.class).putExtra("bicycle", unlocked.data);
        RidingActivity ride = Robolectric.buildActivity(RidingActivity.class, intent).setup().get();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Waits out the lockout so the return button is taken.
        idle(31);
        click(ride, R.id.btn_return);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        TestHost.waitUntil(() -> "正在定位…".equals(ShadowToast.getTextOfLatestToast()));
        // Without a fix the return does not go through and the screen stays open; returnBike then
        // locks the bike through the server.
        assertFalse(ride.isFinishing());
        returnBike(token, 2L);
    }

    @Test
    public void serverRefusesTakenBikesOthersBikesAndASecondRental() throws Exception {
        String other = TestHost.registerAndLogin("13800020004");
        payDeposit(other);
        // The other rider holds bike 1 for the rest of the test.
        Reply<T_Bicycle> taken = call((net, r) -> net.unlockBike(1L, other, r));
        assertEquals(200, taken.code);
        TestHost.setUp();
        String token = TestHost.registerAndLogin("13800020005");
        payDeposit(token);

        // bike 1 is ridden by another rider: the server refuses, the app shows a network error
        ConfirmRentActivity rent = openRent("860000000000001");
        click(rent, R.id.btn_rent);
        TestHost.waitUntil(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // nor may this rider pause or resume it
        Reply<T_Bicycle> pause = call((net, r) -> net.pauseBike(1L, token, r));
        assertEquals("这不是你的车!", pause.msg);
        Reply<T_Bicycle> resume = call((net, r) -> net.resumeBike(1L, token, r));
        assertEquals("这不是你的车!", resume.msg);

        // riding bike 2, the rider can't rent another
        Reply<T_Bicycle> riding = call((net, r) -> net.unlockBike(2L, token, r));
        assertEquals(200, riding.code);
        rent = openRent("860000000000001");
        click(rent, R.id.btn_rent);
        // Renting while already riding gives a dialog instead of a toast, and its negative button
        // closes the rent screen.
        TestHost.waitUntil(() -> dialog() != null);
        assertEquals("您已租借了一辆自行车，请先还车", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rent.isFinishing());
        // The server also refuses a second unlock, with its own message.
        Reply<T_Bicycle> second = call((net, r) -> net.unlockBike(1L, token, r));
        assertEquals("请先还已租借的自行车 !", second.msg);

        // Both bikes are locked again, each by its own rider.
        returnBike(token, 2L);
        returnBike(other, 1L);
    }

    // ---- helpers ----

    /** The answer of one NetworkControl call. */
    static class Reply<T> extends NetworkControl.OnNetworkRequestCallback<T> {
        boolean done;
        int code;
        String msg;
        T data;

        Reply() {
            super(null, -1);
        }

        @Override
        public void doNext(int resultCode, String errMsg, T data) {
            this.code = resultCode;
            this.msg = errMsg;
            this.data = data;
            done = true;
        }
    }

    /**
     * Lets each test write a request as a lambda over the NetworkControl instance and the Reply to
     * fill.
     */
    interface Call<T> {
        void send(NetworkControl net, Reply<T> reply);
    }

    /**
     * Unlike call in ProfileAndRecordsTest, this checks no result code, so tests can read code and
     * msg to check refusals.
     */
    static <T> Reply<T> call(Call<T> call) throws Exception {
        Reply<T> reply = new Reply<>();
        call.send(NetworkControl.getInstance(), reply);
        TestHost.waitUntil(() -> reply.done);
        return reply;
    }

    /** Orders the deposit owed and has Alipay's notice credit it. */
    private static void payDeposit(String token) throws Exception {
        // A null amount orders the deposit owed rather than a set sum.
        Reply<String> order = call((net, r) -> net.payRentalAlipay(token, null, r));
        assertTrue(TestHost.SERVER.notifyPaid(orderNo(order.data)));
    }

    private static String orderNo(String orderInfo) {
        // The number runs from after "out_trade_no=" to the first '&'; "out_trade_no=42&x=1" gives
        // "42". Without a '&' after the key, substring throws.
        return orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
    }

    private static void returnBike(String token, long bicycleId) throws Exception {
        // Locks at the host's default position; any code but 200 fails the test.
        Reply<T_Bicycle> locked = call((net, r) -> net.lockBike(TestHost.LATITUDE, TestHost.LONGITUDE, token, bicycleId, r));
        assertEquals(200, locked.code);
    }

    private static List<T_Trace> traces(Long rentalId, String token) throws Exception {
        Reply<List<T_Trace>> list = call((net, r) -> net.getRentalHistoryTracePointList(rentalId, token, r));
        return list.data;
    }

    /** The confirm screen as the main screen opens it after a scan, once the bike is loaded. */
    private ConfirmRentActivity openRent(String code) throws Exception {
        Intent intent = new Intent(app, ConfirmRentActivity.class).putExtra("code", code);
        ConfirmRentActivity rent = Robolectric.buildActivity(ConfirmRentActivity.class, intent).setup().get();
        // The bike number text stays empty until the bike loads, so non-empty means ready.
        TestHost.waitUntil(() -> text(rent, R.id.txt_bike_number).length() > 0);
        return rent;
    }

    /** A tap on a view; ButterKnife's click debouncer needs the looper to run between taps. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a dialog button; the dialog hands the click on through the looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while the fake clock moves on. */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Writes a picture of a QR code holding the text and points the camera at it. */
    private static void cameraSees(String text) throws Exception {
        // ZXing's 300 by 300 matrix is copied pixel by pixel, set bits black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A temp file removed when the JVM exits; the scan screen reads its path from
        // qrcode.camera.frame.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("qrcode.camera.frame", file.getPath());
    }

    /** The showing dialog of the app's kind (support AlertDialog), or null. */
    private static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Null for a dialog of another type or one already closed, which lets waits poll until an
        // AlertDialog shows.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard android.R.id.message view; a null dialog gives null, so asserts fail
        // on the text rather than with an exception.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Alipay when the test lets it take the money; otherwise the billing stand-in (unpaid). */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static so tests set it without reaching the shadow instance; setUp clears it before each
         * test.
         */
        static boolean paid;

        @RealObject
        PayTask real;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            if (!paid) {
                // The @Direct reflector call reaches PayTask's own payV2 rather than this shadow,
                // so it does not loop back here.
                return reflector(PayTaskReflector.class, real).payV2(orderInfo, showLoading);
            }
            // Credits the order on the server before answering, as Alipay's notice would;
            // notifyPaid's boolean is not checked here.
            TestHost.SERVER.notifyPaid(orderNo(orderInfo));
            Map<String, String> result = new HashMap<>();
            // resultStatus 9000 with a result body that names the same out_trade_no as the order.
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\""
                    + orderNo(orderInfo) + "\"},\"sign\":\"c2lnbg==\",\"sign_type\":\"RSA\"}");
            return result;
        }
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean showLoading);
    }
}
