/*
 * Robolectric tests for the account flows. Each test builds real activities, follows the intent
 * one screen started into the next, types into fields and taps buttons. It then waits with
 * TestHost.waitUntil for replies from the test backend, and reads the issued SMS codes from
 * TestHost.SERVER. The checks cover shared state directly: the UserToken row in the default Realm,
 * UserInfoControl's token, user info and loginStatus, plus toasts and dialogs. Each test that
 * registers uses its own phone number, so their accounts do not clash.
 */
package com.evnono.bicycle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnono.bicycle.activity.LoginActivity;
import com.evnono.bicycle.activity.MainActivity;
import com.evnono.bicycle.activity.RegActivity;
import com.evnono.bicycle.activity.ResetPasswordActivity;
import com.evnono.bicycle.activity.SettingsActivity;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.TestHost;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.entity.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, log in, reset password, log out; the phone and password checks and the
 * expired token's way back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Toast shown after a verification code is requested; both the register and the reset tests
     * check for it.
     */
    private static final String SMS_SENT = "验证码已发送!";

    @Before
    public void setUp() throws Exception {
        // Each test expects to begin with no stored token; the login test asserts this after its
        // failed attempt.
        TestHost.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Drops update listeners, such as the lambda the login test registers, so later tests do
        // not call them.
        TestHost.clearUserInfoListeners();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap; ButterKnife takes the next one only after the main looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Matches the newest toast exactly. If that toast already shows the text, this returns at
     * once, so call it only after an action whose toast differs from the previous one.
     */
    private static void waitForToast(final String text) throws Exception {
        TestHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the message view of the newest AlertDialog, or gives null once it is dismissed; it
     * expects that some dialog has been shown.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * First UserToken row in the default Realm, or null when none is stored.
     */
    private static UserToken storedToken() {
        return Realm.getDefaultInstance().where(UserToken.class).findFirst();
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        String phone = "13800010004";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_reg);
        // Login starts registration for a result; that intent builds RegActivity and is later used
        // to feed the result back to login.
        ShadowActivity.IntentForResult toReg = shadowOf(login).getNextStartedActivityForResult();
        final RegActivity reg = Robolectric.buildActivity(RegActivity.class, toReg.intent).setup().get();
        type(reg, R.id.edt_reg_phone, phone);
        final Button getCode = reg.findViewById(R.id.btn_get_validate_code);
        getCode.performClick();
        // After a code is sent, the button shows a countdown label with seconds in parentheses and
        // stays disabled while counting.
        TestHost.waitUntil(() -> getCode.getText().toString().matches("重新发送\\(\\d+\\)"));
        assertFalse(getCode.isEnabled());
        assertEquals(SMS_SENT, ShadowToast.getTextOfLatestToast());

        // Uses the code the test backend issued for this phone.
        type(reg, R.id.edt_reg_validate_code, TestHost.SERVER.smsCode(phone));
        type(reg, R.id.edt_reg_password, "secret1");
        click(reg, R.id.btn_reg);
        TestHost.waitUntil(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Registration alone leaves the device logged in: the stored token equals
        // UserInfoControl's.
        assertEquals(storedToken().getToken(), UserInfoControl.getUserToken());
        // User info arrives through a later request, so the test waits for it instead of reading
        // it at once.
        TestHost.waitUntil(() -> UserInfoControl.getUserInfo() != null);
        assertEquals(phone, UserInfoControl.getUserInfo().getUsername());
        // 1 is the logged-in status; other tests see 0 after logout and -1 after a rejected token.
        assertEquals(1, UserInfoControl.loginStatus);

        // a finished registration closes the login screen too
        shadowOf(login).receiveResult(toReg.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginStoresTokenAndUserAndTellsListeners() throws Exception {
        String phone = "13800010005";
        TestHost.registerAndLogin(phone);
        TestHost.setUp(); // this device is logged out again
        final T_User[] told = new T_User[1];
        // Records the user passed to the update listener, to show that a login reaches registered
        // listeners.
        UserInfoControl.registerUserInfoUpdateListener(user -> told[0] = user, false);

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone_number, phone);
        type(login, R.id.edt_password, "wrong12");
        // "wrong12" has 7 characters, inside the 6 to 16 limit, so it passes the local check and
        // the server rejects it.
        click(login, R.id.btn_login);
        waitForToast("登录失败，手机号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(storedToken());

        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        TestHost.waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(storedToken().getToken(), UserInfoControl.getUserToken());
        // The listener can be told after the screen has finished, hence the wait.
        TestHost.waitUntil(() -> told[0] != null);
        assertEquals(phone, told[0].getUsername());
        assertEquals(phone, UserInfoControl.getUserInfo().getUsername());
    }

    @Test
    public void resetPasswordLogsOut() throws Exception {
        String phone = "13800010006";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main is built before the login, so the test sees its drawer header change in place.
        TestHost.waitUntil(() -> main.findViewById(R.id.map_view) != null);
        final NavigationView nav = main.findViewById(R.id.nav_main);
        TestHost.registerAndLogin(phone);
        // The drawer header gains the credit record button once the logged-in state reaches
        // MainActivity.
        TestHost.waitUntil(() -> nav.getHeaderView(0).findViewById(R.id.btn_credit_record) != null);
        // Opens settings from the drawer menu; the intent this starts is used to build
        // SettingsActivity, and the reset screen is built the same way.
        nav.getMenu().performIdentifierAction(R.id.settings, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(settings, R.id.btn_reset_password);
        final ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        type(reset, R.id.txt_reg_phone, phone);
        click(reset, R.id.btn_get_validate_code);
        waitForToast(SMS_SENT);
        assertFalse(reset.findViewById(R.id.btn_get_validate_code).isEnabled());

        // A wrong but non-empty code passes the local checks, together with the 8-character
        // password, and the server refuses it.
        type(reset, R.id.txt_reg_validate_code, "x");
        type(reset, R.id.txt_new_password, "newpass1");
        click(reset, R.id.btn_reset_password);
        waitForToast("重置失败，验证码错误!");

        type(reset, R.id.txt_reg_validate_code, TestHost.SERVER.smsCode(phone));
        click(reset, R.id.btn_reset_password);
        TestHost.waitUntil(reset::isFinishing);
        assertEquals("重置成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());
        // A successful reset logs the device out across screens: no token row, no user info,
        // logout hidden, and the drawer back to its login button.
        assertNull(storedToken());
        assertNull(UserInfoControl.getUserInfo());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
        assertNotNull(nav.getHeaderView(0).findViewById(R.id.btn_login));
        // After logout the token is an empty string, not null, and loginStatus is back to 0.
        TestHost.waitUntil(() -> UserInfoControl.loginStatus == 0 && UserInfoControl.getUserToken().isEmpty());

        final int[] code = new int[1];
        // Logs in through NetworkControl directly, bypassing the screen, to prove the new password
        // works.
        NetworkControl.getInstance().login(phone, "newpass1", new NetworkControl.OnNoPendingLoginNetworkRequestCallback<String>() {
            @Override
            public void doNext(int resultCode, String errMsg, String data) {
                code[0] = resultCode;
            }
        });
        // code starts at 0, so any reply ends the wait; 200 is the success code.
        TestHost.waitUntil(() -> code[0] != 0 && UserInfoControl.getUserInfo() != null);
        assertEquals(200, code[0]);
    }

    @Test
    public void logoutFromSettings() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final View logout = settings.findViewById(R.id.btn_logout);
        // Logout is hidden while logged out and becomes visible without recreating the screen once
        // a login happens.
        assertEquals(View.GONE, logout.getVisibility());
        // registerAndLogin returns the token, which is kept to query the server after logout.
        String token = TestHost.registerAndLogin("13800010007");
        TestHost.waitUntil(() -> logout.getVisibility() == View.VISIBLE);

        logout.performClick();
        // Logout asks for confirmation first; only the positive button logs out.
        assertEquals("确定退出登录吗？", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> logout.getVisibility() == View.GONE);
        assertEquals(0, UserInfoControl.loginStatus);

        // the server no longer knows the token
        final int[] code = new int[1];
        // Passes no activity and request code -1 and overrides doPending, so the rejection is
        // recorded here instead of opening login.
        NetworkControl.getInstance().getUserInfo(token, new NetworkControl.OnNetworkRequestCallback<T_User>(null, -1) {
            @Override
            public void doPending(int resultCode, String errMsg, T_User data) {
                code[0] = resultCode;
            }

            @Override
            public void doNext(int resultCode, String errMsg, T_User data) {
            }
        });
        TestHost.waitUntil(() -> code[0] != 0);
        // 301 is the server's reply for the token that logout invalidated.
        assertEquals(301, code[0]);
    }

    @Test
    public void phoneAndPasswordChecksShowErrors() throws Exception {
        String phoneMsg = "请输入正确的11位手机号";
        String passwordMsg = "请输入6至16位密码";

        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Ten digits fail the phone check before any code request is sent.
        type(reg, R.id.edt_reg_phone, "1380001000");
        click(reg, R.id.btn_get_validate_code);
        assertEquals(phoneMsg, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Each case lists phone, password, code and the expected message. A trailing space is
        // trimmed, leaving 10 digits. Passwords of 5 and 17 characters fall outside 6 to 16. An
        // empty code is refused.
        String[][] regCases = {
                {"1380001000 ", "secret1", "123456", phoneMsg}, // counted after trimming
                {"13800010009", "12345", "123456", passwordMsg},
                {"13800010009", "12345678901234567", "123456", passwordMsg},
                {"13800010009", "secret1", "", "请输入正确的验证码"}};
        // Each dialog is dismissed so the next case reads its own message; a case that shows no
        // dialog then gives null instead of a stale message.
        for (String[] c : regCases) {
            type(reg, R.id.edt_reg_phone, c[0]);
            type(reg, R.id.edt_reg_password, c[1]);
            type(reg, R.id.edt_reg_validate_code, c[2]);
            click(reg, R.id.btn_reg);
            assertEquals(c[3], dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] loginCases = {{"1380001000", "secret1", phoneMsg}, {"13800010009", "12345", passwordMsg}};
        for (String[] c : loginCases) {
            type(login, R.id.edt_phone_number, c[0]);
            type(login, R.id.edt_password, c[1]);
            click(login, R.id.btn_login);
            assertEquals(c[2], dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }

        // The reset screen runs the same phone check before it asks for a code.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.txt_reg_phone, "1380001000");
        click(reset, R.id.btn_get_validate_code);
        assertEquals(phoneMsg, dialogMessage());
    }

    @Test
    public void expiredTokenSendsToLoginWithRequestCode() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final boolean[] next = new boolean[1];
        // A bogus token triggers the expired-login handling; 4321 is an arbitrary request code,
        // used to check that it is passed on.
        NetworkControl.getInstance().getUserInfo("bogus", new NetworkControl.OnNetworkRequestCallback<T_User>(screen, 4321) {
            @Override
            public void doNext(int resultCode, String errMsg, T_User data) {
                next[0] = true;
            }
        });
        TestHost.waitUntil(() -> UserInfoControl.loginStatus == -1);
        // The screen given to the callback starts LoginActivity for a result with that request
        // code and shows the expiry toast, and doNext is never called.
        ShadowActivity.IntentForResult toLogin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(4321, toLogin.requestCode);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(next[0]);
    }
}
