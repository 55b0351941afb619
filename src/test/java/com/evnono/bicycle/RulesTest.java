/*
 * Exercises client rules the app screens depend on, against the in-process test server that
 * TestHost sets up before each test. One test checks SignUtils' signature string directly. Another
 * drives NetworkControl through success-with-no-data, a failed request, an unreachable IP lookup
 * and an expired token, and checks the code, message and data each callback receives. A third
 * makes the server refuse a mis-signed form, a wrong SMS code and an unknown bike. Reply and
 * LoginReply record what a callback was told so a test can block until it arrives.
 */
package com.evnono.bicycle;

import com.alibaba.fastjson.JSON;
import com.evnono.bicycle.activity.AboutActivity;
import com.evnono.bicycle.activity.LoginActivity;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.TestHost;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Rental;
import com.evnono.bicycle.entity.T_Trace;
import com.evnono.bicycle.entity.UserToken;
import com.evnono.bicycle.util.SignUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the screens rest on: the request signature, NetworkControl's reply handling, the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** What a callback was told: code, message, data. */
    private static class Reply<T> extends NetworkControl.OnNoPendingLoginNetworkRequestCallback<T> {
        /**
         * Stays null until doNext runs, so await can use it as the arrival flag.
         */
        Integer code;
        String msg;
        T data;

        @Override
        public void doNext(int resultCode, String errMsg, T data) {
            // The message and data are stored before the code because code is the field await
            // polls; once it is non-null, the other two already hold this reply's values.
            this.msg = errMsg;
            this.data = data;
            this.code = resultCode;
        }

        /**
         * Polls through TestHost.waitUntil until doNext has set a code, then returns this so a
         * call can be chained, as in sent.await().code.
         */
        Reply<T> await() throws Exception {
            TestHost.waitUntil(() -> code != null);
            return this;
        }
    }

    /** The same, for calls that need a login (a 301 would go to the login screen instead). */
    private static class LoginReply<T> extends NetworkControl.OnNetworkRequestCallback<T> {
        /**
         * Every doNext is handed to this inner Reply, so tests wait and read results the same way
         * for both callback kinds.
         */
        final Reply<T> reply = new Reply<>();

        LoginReply() {
            // No activity and request code -1, unlike the callback built on AboutActivity with 42
            // further down, which is the case where a 301 reply starts the login screen.
            super(null, -1);
        }

        @Override
        public void doNext(int resultCode, String errMsg, T data) {
            reply.doNext(resultCode, errMsg, data);
        }
    }

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void sign() throws Exception {
        // The expected text below shows the signing rules. Keys are sorted by name. The empty code
        // and the null area are left out. The array keeps its own order, 3 then 1, joined by a
        // comma. The salt is appended as the last pair.
        Map<String, Object> params = new HashMap<>();
        params.put("token", "t1");
        params.put("code", "");
        params.put("time", 1500000000000L);
        params.put("ids", new Long[]{3L, 1L});
        params.put("area", null);
        params.put("amount", 99);
        String text = "amount=99&ids=3,1&time=1500000000000&token=t1&salt=YOUR_SIGN_SALT";
        // Signum 1 makes the digest a positive number, and %032x pads it to 32 lowercase hex
        // digits, so a digest with leading zero bytes still matches a fixed-width signature.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
        assertEquals(md5, SignUtils.getSign(params));
    }

    @Test
    public void networkControlReplies() throws Exception {
        // Returns a token for a newly registered and logged-in user, used by the calls below.
        String token = TestHost.registerAndLogin("13800040001");

        // 无租车记录: data 为空对象，得到 null
        LoginReply<T_Rental> rental = new LoginReply<>();
        // The user has never rented a bike, so the server answers 200 with an empty data object,
        // and the callback receives null rather than an empty T_Rental.
        NetworkControl.getInstance().getRecentNotReturnedBikeInfo(token, rental);
        rental.reply.await();
        assertEquals(200, (int) rental.reply.code);
        assertNull(rental.reply.data);

        // 请求失败（服务端出错）: -1
        LoginReply<List<T_Trace>> traces = new LoginReply<>();
        // The null first argument makes the server fail. NetworkControl then reports -1 with an
        // empty message instead of a server result code.
        NetworkControl.getInstance().getRentalHistoryTracePointList(null, token, traces);
        traces.reply.await();
        assertEquals(-1, (int) traces.reply.code);
        assertEquals("", traces.reply.msg);

        // IP 查询服务不可达: 0 与默认地址
        int closedPort;
        // Port 0 makes the OS choose a free port. Closing the socket when the try block ends
        // leaves that port with nothing listening, so the lookup's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("bicycle.ipLookup", "http://127.0.0.1:" + closedPort);
        Reply<String> ip = new Reply<>();
        try {
            NetworkControl.getInstance().getHostIp(ip);
            ip.await();
        } finally {
            // Restored in finally so later requests that use the lookup reach the test server
            // again, even if the wait above throws.
            System.setProperty("bicycle.ipLookup", TestHost.SERVER.url());
        }
        // A lookup that cannot connect gives code 0 and the fixed default address in place of a
        // real IP.
        assertEquals(0, (int) ip.code);
        assertEquals("10.10.10.0", ip.data);

        // 退出后旧 token 得到 301: 转到登录页，带请求码，不调用 doNext
        Reply<Void> logout = new Reply<>();
        // After logout the server rejects this token, which is what makes the next call come back
        // as 301.
        NetworkControl.getInstance().logout(token, logout);
        logout.await();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A one-element array lets the anonymous callback record a call from inside its body.
        final boolean[] told = new boolean[1];
        NetworkControl.getInstance().getRecentNotReturnedBikeInfo(token, new NetworkControl.OnNetworkRequestCallback<T_Rental>(activity, 42) {
            @Override
            public void doNext(int resultCode, String errMsg, T_Rental data) {
                told[0] = true;
            }
        });
        // The 301 is handled asynchronously, so the test waits for the login screen to be started
        // before taking it off the activity's queue.
        TestHost.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(42, login.requestCode);
        // The session is marked expired (-1), which is different from the 0 seen after a failed
        // registration.
        assertEquals(-1, UserInfoControl.loginStatus);
        assertEquals(activity.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(told[0]);
    }

    @Test
    public void serverRefusals() throws Exception {
        // 签名与表单不符
        String phone = "13800040002";
        // Only the phone number goes into the signature, but the form also sends time, so the
        // server's own signature over the submitted fields does not match.
        Map<String, Object> signed = new HashMap<>();
        signed.put("cellphone", phone);
        FormBody form = new FormBody.Builder().add("cellphone", phone).add("time", "1500000000000")
                .add("sign", SignUtils.getSign(signed)).build();
        // A plain OkHttp call is used because requests sent through NetworkControl would sign
        // every field they send.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(TestHost.SERVER.url() + "/app/code").post(form).build()).execute()) {
            assertEquals(300, JSON.parseObject(response.body().string()).getIntValue("err_code"));
        }
        // Because of the refusal, no SMS code was stored for this phone.
        assertNull(TestHost.SERVER.smsCode(phone));

        // 验证码错误: 不注册，不保存 token
        Reply<Void> sent = new Reply<>();
        NetworkControl.getInstance().sendRegSMSCode(phone, sent);
        assertEquals(200, (int) sent.await().code);
        String code = TestHost.SERVER.smsCode(phone);
        // Keeps the first five characters and changes the sixth so it cannot match, e.g. 123450
        // becomes 123451 and 123456 becomes 123450; the code must be at least six characters long.
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        Reply<String> reg = new Reply<>();
        NetworkControl.getInstance().reg(phone, "secret1", wrong, reg);
        reg.await();
        assertEquals(300, (int) reg.code);
        assertEquals("验证码错误!", reg.msg);
        assertNull(reg.data);
        // A refused registration writes no UserToken to Realm and leaves loginStatus at 0.
        assertEquals(0, Realm.getDefaultInstance().where(UserToken.class).count());
        assertEquals(0, UserInfoControl.loginStatus);

        // 没有这辆车
        Reply<T_Bicycle> bike = new Reply<>();
        // No bike is registered under this IMEI, so the server answers 300 with no data.
        NetworkControl.getInstance().getBikeInfo("860000000000009", bike);
        bike.await();
        assertEquals(300, (int) bike.code);
        assertEquals("自行车不错存在!", bike.msg);
        assertNull(bike.data);
    }
}
