/*
 * Drives whole screens under Robolectric against the TestHost server. The tests cover the fault
 * report flow, the settings actions, the update download and install, the complaint and feedback
 * entry points, and two NetworkControl calls that need no login. Screens are created with
 * Robolectric.buildActivity, tapped through click, which also runs the main looper once, and
 * followed by waiting on TestHost until asynchronous replies land. Results are read back from
 * toasts, dialogs, started intents, files and, by reflection, private server and activity fields.
 */
package com.evnono.bicycle;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evnono.bicycle.activity.AboutActivity;
import com.evnono.bicycle.activity.ComplaintActivity;
import com.evnono.bicycle.activity.FaultReportActivity;
import com.evnono.bicycle.activity.FeedbackActivity;
import com.evnono.bicycle.activity.MainActivity;
import com.evnono.bicycle.activity.QRScanActivity;
import com.evnono.bicycle.activity.ResetPasswordActivity;
import com.evnono.bicycle.activity.SettingsActivity;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fault report, settings, update, complaint, feedback, and the bike config and host IP calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndMiscTest {

    /**
     * The Robolectric application, used to read string resources for comparison and to reach the
     * package manager and content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** A user's tap; ButterKnife's click debounce is lifted by the next looper turn. */
    private static void click(Activity activity, int id) {
        // performClick alone only queues what the app posts to the main looper; idling runs that
        // work before the caller checks anything.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void faultReport() throws Exception {
        // An explicit Intent is passed so the activity starts with a real launch intent instead of
        // Robolectric's default one.
        final FaultReportActivity activity = Robolectric.buildActivity(FaultReportActivity.class,
                new Intent(app, FaultReportActivity.class)).setup().get();
        // 先要扫码，再要选故障类别
        click(activity, R.id.btn_submit);
        // Submitting before a bike is scanned is refused with a toast, and nothing is sent.
        assertEquals(app.getString(R.string.please_scan_to_get_bike_info), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.btn_qr_scan);
        // The scan screen is started for a result. Taking its intent here also supplies the
        // request code the reply must carry.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Delivers RESULT_OK with a code extra holding an IMEI, as a successful scan would, so the
        // screen fetches that bike's info.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code", "860000000000002"));
        assertEquals(app.getString(R.string.got_bike_info), ((TextView) activity.findViewById(R.id.txt_get_bike_info_tip)).getText().toString());
        click(activity, R.id.btn_submit);
        assertEquals(app.getString(R.string.please_choose_fault_cause), ShadowToast.getTextOfLatestToast());

        // Tapping the whole row checks its radio button, so the row acts as the category choice.
        click(activity, R.id.layout_brake_failure);
        assertTrue(((RadioButton) activity.findViewById(R.id.rdo_brake_failure)).isChecked());
        ((EditText) activity.findViewById(R.id.edt_fault_describe)).setText("车铃坏了");
        click(activity, R.id.btn_submit);
        // A successful submit finishes the screen; the test waits for that because the request
        // runs off the main thread.
        TestHost.waitUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

        // 服务端保存的报修
        Field field = TestHost.SERVER.getClass().getDeclaredField("faults");
        field.setAccessible(true);
        List<?> faults = (List<?>) field.get(TestHost.SERVER);
        JSONObject fault = (JSONObject) faults.get(faults.size() - 1);
        assertEquals("860000000000002", fault.getString("imei"));
        // The server receives one details string that joins the chosen category's label and the
        // free text after fixed labels.
        assertEquals("故障类别：" + app.getString(R.string.brake_failure) + " 补充描述：车铃坏了", fault.getString("details"));
    }

    @Test
    public void settings() throws Exception {
        File cacheDir = new File(Constants.DIR_IMAGE_CACHE_STORAGE);
        cacheDir.mkdirs();
        new File(Constants.DIR_DOWNLOAD_STORAGE).mkdirs();
        File cached = new File(cacheDir, "img_cache.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 KiB is exactly 1.5 MiB, which the screen should show as 1.5M.
            out.write(new byte[1536 * 1024]);
        }
        // a locale that writes a decimal comma
        Locale locale = Locale.getDefault();
        // Under the German locale a default-locale format would give 1,5M. The expected 1.5M shows
        // the size is written with a dot however the device is set. The locale is restored right
        // after setup, so only this first display is tested.
        Locale.setDefault(Locale.GERMANY);
        // The count before the screen exists, so the check after destroy can show the screen
        // removed exactly the one listener it added.
        int listeners = TestHost.userInfoListeners().size();
        ActivityController<SettingsActivity> controller;
        try {
            controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        } finally {
            Locale.setDefault(locale);
        }
        final SettingsActivity activity = controller.get();
        final TextView size = activity.findViewById(R.id.txt_cache_size);
        assertEquals("1.5M", size.getText().toString());
        // 未登录不显示退出
        assertFalse(activity.findViewById(R.id.btn_logout).isShown());

        click(activity, R.id.btn_clear_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes asynchronously; the toast marks its end, and only then are the new
        // size and the deleted file checked.
        TestHost.waitUntil(() -> app.getString(R.string.clear_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0M", size.getText().toString());
        assertFalse(cached.exists());

        click(activity, R.id.btn_reset_password);
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.btn_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Starting About from the intent Settings produced checks that this intent is enough to
        // open it.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("V1.0", ((TextView) aboutActivity.findViewById(R.id.txt_version)).getText().toString());

        // destroyed without finish (e.g. rotated): the screen leaves its listener and the activity list
        assertEquals(listeners + 1, TestHost.userInfoListeners().size());
        // Destroying without finish() covers the case where the system discards the screen. Its
        // listener must still go, and so must its entry in CustomAppCompatActivity's private
        // static activities list, read below by reflection.
        controller.pause().stop().destroy();
        assertEquals(listeners, TestHost.userInfoListeners().size());
        Field activities = CustomAppCompatActivity.class.getDeclaredField("activities");
        activities.setAccessible(true);
        assertFalse(((List<?>) activities.get(null)).contains(activity));
    }

    @Test
    public void update() throws Exception {
        // 已是最新版本
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity, R.id.btn_check_update);
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("该版本已经是最新版本。", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // 有新版本：旧的安装包 MD5 不符，重新下载后安装
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        // An outdated file is left at the download path. Its MD5 cannot match, so the app must
        // download again instead of installing it.
        File apk = new File(Constants.DIR_DOWNLOAD_STORAGE, "latest.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("old".getBytes());
        }
        click(activity, R.id.btn_check_update);
        // The check is asynchronous; the dialog must both exist and be showing before its button
        // is pressed.
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        final AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) found.findViewById(android.R.id.message)).getText().toString().contains("修复已知问题。"));
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the download, and the install intent appears only once the download is
        // complete.
        TestHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is handed over as a content URI under the app's own authority with read
        // permission granted, not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.evnono.bicycle", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] expected;
        // The server's packaged latest.apk resource is compared byte for byte with what the
        // content URI serves, so the old file must have been replaced.
        try (InputStream in = TestHost.SERVER.getClass().getResourceAsStream("latest.apk")) {
            expected = in.readAllBytes();
        }
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    @Test
    public void complaintAndFeedback() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer and its menu exist only after the splash has given way to the main layout.
        TestHost.waitUntil(() -> main.findViewById(R.id.map_view) != null);
        ((NavigationView) main.findViewById(R.id.nav_main)).getMenu().performIdentifierAction(R.id.complaint, 0);
        Intent complaint = shadowOf(main).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        // Each screen sets its title from what it was opened for: complaint from the drawer,
        // feedback from settings.
        assertEquals("投诉", Robolectric.buildActivity(ComplaintActivity.class, complaint).setup().get().getTitle().toString());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.btn_feedback);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("意见反馈", Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get().getTitle().toString());
    }

    @Test
    public void bikeConfigAndHostIp() throws Exception {
        // Slot 0 holds the result code and slot 1 the data. The code staying null means no reply
        // yet.
        final Object[] config = new Object[2];
        NetworkControl.getInstance().getBikeConfig(new NetworkControl.OnNoPendingLoginNetworkRequestCallback<Map<String, String>>() {
            @Override
            public void doNext(int resultCode, String errMsg, Map<String, String> data) {
                config[0] = resultCode;
                config[1] = data;
            }
        });
        final Object[] ip = new Object[2];
        NetworkControl.getInstance().getHostIp(new NetworkControl.OnNoPendingLoginNetworkRequestCallback<String>() {
            @Override
            public void doNext(int resultCode, String errMsg, String data) {
                ip[0] = resultCode;
                ip[1] = data;
            }
        });
        // Both requests are in flight together, and one wait covers both replies.
        TestHost.waitUntil(() -> config[0] != null && ip[0] != null);
        assertEquals(200, config[0]);
        // Config values arrive as strings, so the deposit is compared as text.
        assertEquals("9900", ((Map<?, ?>) config[1]).get("deposit"));
        assertEquals(200, ip[0]);
        // The lookup goes to the test server, and it answers with the host part of the server's
        // own URL.
        assertEquals(new URI(TestHost.SERVER.url()).getHost(), ip[1]);
    }
}
