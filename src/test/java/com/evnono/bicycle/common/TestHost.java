package com.evnono.bicycle.common;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import bicycleserver.StubServer;
import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: the server stand-in on a loopback port, runtime permissions, GPS fixes,
 * running the main looper until HTTP replies have arrived, and a logged-out start.
 */
public class TestHost {

    public static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("bicycle.server", SERVER.url());
        System.setProperty("bicycle.ipLookup", SERVER.url());
    }

    private static final int PORT = java.net.URI.create(SERVER.url()).getPort();
    /** The server stand-in's HTTP server while serverUp has put it back on its port. */
    private static com.sun.net.httpserver.HttpServer restarted;

    /** Takes the server stand-in off its port: requests fail as with no network. */
    public static void serverDown() {
        if (restarted == null) {
            SERVER.stop();
        } else {
            restarted.stop(0);
        }
    }

    /** Puts the server stand-in back on its port, with the state it had. */
    public static void serverUp() throws IOException {
        restarted = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), PORT), 0);
        restarted.createContext("/", SERVER);
        restarted.start();
    }

    public static final double LATITUDE = 30.2741;
    public static final double LONGITUDE = 120.1551;

    /** Grants what SplashFragment asks for, turns GPS on at the given position and logs out. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(LATITUDE, LONGITUDE);
        // Constants keeps the storage folder of the first test that loaded it; each test gets a new one.
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(Constants.DIR_DATA_STORAGE).getParent());
        new java.io.File(Constants.DIR_DOWNLOAD_STORAGE).mkdirs();
        new java.io.File(Constants.DIR_IMAGE_CACHE_STORAGE).mkdirs();
        clearUserInfoListeners();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(com.evnono.bicycle.entity.UserToken.class);
        realm.delete(com.evnono.bicycle.entity.T_User.class);
        realm.commitTransaction();
        UserInfoControl.updateToken(null);
        // ButterKnife's click debounce is re-enabled by a main-looper task that a test ending right
        // after a click leaves unrun; without this, the next test's clicks are ignored.
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new process starts with no listeners; the screens of other tests in this JVM leave theirs. */
    public static void clearUserInfoListeners() {
        userInfoListeners().clear();
    }

    /** UserInfoControl's listeners, which each screen leaves when it is destroyed. */
    public static java.util.List<?> userInfoListeners() {
        try {
            java.lang.reflect.Field field = UserInfoControl.class.getDeclaredField("userInfoUpdateListeners");
            field.setAccessible(true);
            return (java.util.List<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A GPS fix at the given position. */
    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given real time. */
    public static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Registers a new rider through the app's own calls (code from the SMS stand-in) and waits until logged in. */
    public static String registerAndLogin(String phone) throws Exception {
        final boolean[] done = new boolean[1];
        NetworkControl.getInstance().sendRegSMSCode(phone, new NetworkControl.OnNoPendingLoginNetworkRequestCallback<Void>() {
            @Override
            public void doNext(int resultCode, String errMsg, Void data) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        NetworkControl.getInstance().reg(phone, "secret1", SERVER.smsCode(phone), null);
        waitUntil(() -> UserInfoControl.getUserInfo() != null && UserInfoControl.loginStatus > 0);
        return UserInfoControl.getUserToken();
    }
}
