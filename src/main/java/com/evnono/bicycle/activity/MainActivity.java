/*
 * Runs the map home screen of a bicycle rental app. It shows a splash fragment first, then
 * inflates the main layout from a stub, binds the views and sets up the map, location polling,
 * navigation drawer and dialogs. Each location fix moves the my-location dot, may recentre the
 * camera, and refreshes the nearby-bike markers from the server. User-info update listeners
 * re-register the push alias, rebuild the drawer header and, when the user is logged in, look for
 * an unreturned rental and run a lock-then-recheck loop until the server reports none. One Handler
 * carries the alias retry, the recentre-restore timer and a once-a-second GPS check, and the
 * initialized flag guards the map and location calls in onResume, onPause and onDestroy.
 */
package com.evnono.bicycle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;
import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Rental;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.entity.T_Version;
import com.evnono.bicycle.fragment.SplashFragment;
import com.evnono.bicycle.util.FileUtil;
import com.evnono.bicycle.util.VersionChecker;
import com.evnono.bicycle.view.BottomDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public class MainActivity extends CustomAppCompatActivity {

    /**
     * These views live inside the stubbed main layout, so they stay null until ButterKnife.bind
     * runs in the splash callback; any code that touches them before then would fail.
     */
    @BindView(R.id.drawer)
    DrawerLayout mDrawer;
    @BindView(R.id.nav_main)
    NavigationView mNavMain;
    @BindView(R.id.map_view)
    MapView mMapMain;
    @BindView(R.id.btn_qr_scan)
    ImageView mBtnQrScan;
    @BindView(R.id.btn_switch_to_my_location)
    ImageView mBtnSwitchToMyLocation;
    /**
     * Becomes true only after the stub is inflated, the views are bound and init() has created the
     * map handle and location client. It is never reset.
     */
    private boolean initialized = false;
    private BaiduMap mBaiduMap;
    /**
     * Passed to startActivityForResult for the scanner and matched again in onActivityResult.
     */
    private final int REQUEST_CODE_QR_SCAN = 1001;
    private Toast backTipToast;
    /**
     * Time of the last back press that showed the exit tip. Starting at 0 means the first press
     * always shows the tip, because the current time minus 0 is far above 2000.
     */
    private long backBtnLastPressedTime = 0;
    /**
     * Created once in init() and shared by every nearby-bike marker added on each location fix.
     */
    private BitmapDescriptor nearbyBikeMarker;
    private LocationClient mLocClient;
    private final int MSG_JPUSH_SET_ALIAS = 2001;
    /**
     * Built during field initialisation on the main thread, so its messages and posted runnables
     * run there. It delivers the alias retry message and also runs the recentre-restore runnable
     * and the repeating GPS check.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JPUSH_SET_ALIAS:
                    // msg.obj is the alias string that jPushSetAliasCallback put in with
                    // obtainMessage, so the retry re-sends the same alias.
                    JPushInterface.setAlias(MainActivity.this, (String) msg.obj, jPushSetAliasCallback);
                    break;
            }
        }
    };
    private ProgressDialog returnBikeProgressDialog;
    private AlertDialog returnBikeFailedDialog;
    /**
     * While true, every location fix recentres the camera. A map drag clears it, and
     * restoreAutoSwitchToMyLocationRunnable sets it back later.
     */
    private boolean autoSwitchToMyLocation = true;
    private final Runnable restoreAutoSwitchToMyLocationRunnable = new Runnable() {
        @Override
        public void run() {
            autoSwitchToMyLocation = true;
        }
    };
    /**
     * Logs the alias registration result. Only code 6002, which the code's own log text calls a
     * timeout, is retried: the same alias is re-sent 20000 ms later (1000 * 20), and the retry
     * repeats for as long as the result keeps being 6002.
     */
    private final TagAliasCallback jPushSetAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String logs;
            switch (responseCode) {
                case 0:
                    logs = "Success:set to " + alias;
                    break;
                case 6002:
                    logs = "Failed:timeout. Retry in 20s.";
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_JPUSH_SET_ALIAS, alias), 1000 * 20);
                    break;
                default:
                    logs = "Unknown:" + responseCode;
                    break;
            }
            Log.i("JPush_SetAlias", logs);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The main UI is not inflated here. It is deferred until the splash fragment reports that
        // its time is up.
        loadSplashAndDelayLoadMain();
    }

    /**
     * 回到前台时被调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Before the splash ends, the map view and location client do not exist yet, so this block
        // would otherwise dereference null.
        if (initialized) {
            mMapMain.onResume();
            mLocClient.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (initialized) {
            mMapMain.onPause();
            // Stopping the client stops the 3000 ms fix polling, and with it the nearby-bike
            // requests, while the screen is in the background.
            mLocClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting GPS check and any pending alias retry.
        mHandler.removeCallbacksAndMessages(null);
        // The map view exists only after initialization, so its destroy call is skipped if the
        // activity dies during the splash.
        if (initialized) mMapMain.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so backing out of the scanner does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_QR_SCAN:
                    // The scanner's extras are forwarded unchanged to the rent confirmation
                    // screen. If there are no extras, a toast is shown and nothing is started.
                    Bundle args = data.getExtras();
                    if (args != null) {
                        Intent intentToConfirmRent = new Intent(this, ConfirmRentActivity.class);
                        intentToConfirmRent.putExtras(args);
                        startActivity(intentToConfirmRent);
                    } else {
                        Toast.makeText(this, R.string.illegal_calling, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer. Otherwise it needs two presses within 2000 ms to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawer.isDrawerOpen(mNavMain)) {
                mDrawer.closeDrawer(mNavMain, true);
            } else {
                if (backTipToast == null) {
                    backTipToast = Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT);
                }
                //退出
                if (System.currentTimeMillis() - backBtnLastPressedTime < 2000) {
                    backTipToast.cancel();
                    finishAllActivity();
                } else {
                    backTipToast.show();
                    backBtnLastPressedTime = System.currentTimeMillis();
                }
            }
            // Back is always consumed here, so the default finish never runs from this key.
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the splash fragment and registers a callback that, when the splash ends, builds the
     * real screen.
     */
    private void loadSplashAndDelayLoadMain() {
        SplashFragment splashFragment = new SplashFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        splashFragment.setOnSplashTimesUpCallback(new SplashFragment.OnSplashTimesUpCallback() {
            @Override
            public void doAfterTimesUp(Fragment splashFragment) {
                // The order matters. The stub must be inflated before ButterKnife can bind its
                // views, and init() needs the bound map view. onResume() is called by hand because
                // the real onResume already ran while initialized was false, which skipped
                // starting the map and the location client.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(splashFragment);
                fragmentTransaction.commit();
                ViewStub stubMain = (ViewStub) findViewById(R.id.stub_main);
                stubMain.inflate();
                ButterKnife.bind(MainActivity.this);
                initialized = true;
                init();
                onResume();
                checkUpdate();
            }
        });
        fragmentTransaction.replace(R.id.layout_splash_fragment, splashFragment);
        fragmentTransaction.commit();
    }

    private void init() {
        mBaiduMap = mMapMain.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Starts at zoom level 18. Later recentring only moves the camera and keeps the current
        // zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        //打开GPS
        option.setOpenGps(true);
        // Asks for coordinates in the map SDK's bd09ll system, which are passed straight to the
        // map and to the nearby-bike request without conversion.
        option.setCoorType("bd09ll");
        // One fix every 3000 ms. Each fix triggers a nearby-bike request, so this also sets how
        // often markers refresh.
        option.setScanSpan(3000);
        option.setProdName("bicycle");
        mLocClient.setLocOption(option);
        nearbyBikeMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_nearby_bike_marker);
        registerUserInfoUpdateListener(new UserInfoControl.OnUserInfoUpdateListener() {
            // Belongs to this listener instance and remembers the last alias sent, so repeated
            // updates for the same user do not register the alias again.
            private String alias = "";

            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                // Example: a logged-in user with id 42 sets the alias to "42" and registers it. A
                // later update with id 42 returns early. A logout sets the alias to "" and
                // registers that on every such update, because that branch has no early return.
                if (UserInfoControl.loginStatus > 0 && newUserInfo != null) {
                    if (alias.equals(String.valueOf(newUserInfo.getId()))) return;
                    alias = String.valueOf(newUserInfo.getId());
                } else {
                    alias = "";
                }
                JPushInterface.setAlias(MainActivity.this, alias, jPushSetAliasCallback);
            }
        }, true);
        initUI();
    }

    private void initUI() {
        initToolbarAndDrawer();
        setTitle(R.string.app_name);
        registerUserInfoUpdateListener(new UserInfoControl.OnUserInfoUpdateListener() {
            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                // Removes the old header first, so rebuilding on each update leaves exactly one
                // header in the drawer.
                if (mNavMain.getHeaderCount() > 0) {
                    View headerView = mNavMain.getHeaderView(0);
                    mNavMain.removeHeaderView(headerView);
                }
                if (UserInfoControl.loginStatus > 0 /* logged in */) {
                    View navHeaderView = mNavMain.inflateHeaderView(R.layout.nav_header_main_logged_in);
                    CircleImageView mImgHead = (CircleImageView) navHeaderView.findViewById(R.id.img_head);
                    ImageView mImgMemberLevel = (ImageView) navHeaderView.findViewById(R.id.img_member_level);
                    TextView mTxtMemberLevel = (TextView) navHeaderView.findViewById(R.id.txt_member_level);
                    TextView mTxtRemark = (TextView) navHeaderView.findViewById(R.id.txt_remark);
                    Button mBtnCreditRecord = (Button) navHeaderView.findViewById(R.id.btn_credit_record);
                    if (newUserInfo.getIcon() != null) {
                        // The timestamp query makes each load URL different, so an image cached
                        // from an earlier icon is not shown after the user changes it.
                        Picasso.with(MainActivity.this).load(Constants.SERVER_URL + newUserInfo.getIcon() + "?t=" + System.currentTimeMillis())
                                .placeholder(R.drawable.img_loading).into(mImgHead);
                    }
                    // The grade value drives both the member level badge and the number shown on
                    // the credit button.
                    updateMemberLevel(newUserInfo.getGrade(), mImgMemberLevel, mTxtMemberLevel);
                    mTxtRemark.setText(newUserInfo.getNickname());
                    // The string resource holds a "!credit!" placeholder that is replaced
                    // textually with the number.
                    mBtnCreditRecord.setText(getString(R.string.current_credit).replace("!credit!",
                            String.valueOf(newUserInfo.getGrade())));
                    mImgHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                        }
                    });
                    mBtnCreditRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainActivity.this, MyCreditActivity.class));
                        }
                    });
                } else {
                    Button mBtnLogin = (Button) mNavMain.inflateHeaderView(R.layout.nav_header_main_not_login)
                            .findViewById(R.id.btn_login);
                    mBtnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                    });
                }
            }

            // Checks thresholds from highest to lowest, so the first match wins. For example, 4200
            // is at least 1000 but below 5000, so it gives level 2. Exactly 10000 gives level 4,
            // and 0 or a negative value falls through to level 1.
            protected void updateMemberLevel(long userCredit, ImageView mImgMemberLevel, TextView mTxtMemberLevel) {
                long memberLevel2RequiredCredit = 1000;
                long memberLevel3RequiredCredit = 5000;
                long memberLevel4RequiredCredit = 10000;
                int memberLevelImgResource;
                String memberLevelText;
                int memberLevelTextColor;
                if (userCredit >= memberLevel4RequiredCredit) {
                    memberLevelImgResource = R.drawable.ic_member_level_4;
                    memberLevelText = getString(R.string.member_level_4);
                    memberLevelTextColor = getResources().getColor(R.color.member_level_4);
                } else if (userCredit >= memberLevel3RequiredCredit) {
                    memberLevelImgResource = R.drawable.ic_member_level_3;
                    memberLevelText = getString(R.string.member_level_3);
                    memberLevelTextColor = getResources().getColor(R.color.member_level_3);
                } else if (userCredit >= memberLevel2RequiredCredit) {
                    memberLevelImgResource = R.drawable.ic_member_level_2;
                    memberLevelText = getString(R.string.member_level_2);
                    memberLevelTextColor = getResources().getColor(R.color.member_level_2);
                } else {
                    memberLevelImgResource = R.drawable.ic_member_level_1;
                    memberLevelText = getString(R.string.member_level_1);
                    memberLevelTextColor = getResources().getColor(R.color.member_level_1);
                }
                Picasso.with(MainActivity.this).load(memberLevelImgResource).into(mImgMemberLevel);
                mTxtMemberLevel.setText(memberLevelText);
                mTxtMemberLevel.setTextColor(memberLevelTextColor);
            }
        }, true);
        //禁用缩放控件
        mMapMain.showZoomControls(false);
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only ACTION_MOVE, a drag, pauses auto-recentring. Simple taps leave it on.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    autoSwitchToMyLocation = false;
                    // Removing the pending restore before posting again restarts the 5000 ms
                    // window on each move. Auto-recentring therefore resumes 5 s after the last
                    // drag, not the first one.
                    mHandler.removeCallbacks(restoreAutoSwitchToMyLocationRunnable);
                    mHandler.postDelayed(restoreAutoSwitchToMyLocationRunnable, 5000);
                }
            }
        });
        // A self-reposting check that runs every 1000 ms for the life of the activity. It shows
        // the GPS prompt when GPS is off and dismisses it once GPS is on. onDestroy stops it by
        // clearing the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isGPSOpened()) {
                    if (!openGPSNotifyDialog.isShowing()) {
                        openGPSNotifyDialog.show();
                    }
                } else {
                    if (openGPSNotifyDialog.isShowing()) {
                        openGPSNotifyDialog.dismiss();
                    }
                }
                mHandler.postDelayed(this, 1000);
            }
        }, 1000);
        mNavMain.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Balance and ride record return true before reaching closeDrawer, so the drawer
                // stays open behind them. The other three items fall through and close it. Unknown
                // ids return false.
                switch (item.getItemId()) {
                    case R.id.balance_manage:
                        startActivity(new Intent(MainActivity.this, BalanceManageActivity.class));
                        return true;
                    case R.id.ride_record:
                        startActivity(new Intent(MainActivity.this, RideRecordActivity.class));
                        return true;
                    case R.id.fault_report:
                        startActivity(new Intent(MainActivity.this, FaultReportActivity.class));
                        break;
                    case R.id.complaint:
                        startActivity(new Intent(MainActivity.this, ComplaintActivity.class));
                        break;
                    case R.id.settings:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        break;
                    default:
                        return false;
                }
                mDrawer.closeDrawer(mNavMain);
                return true;
            }
        });
        // Both dialogs are built once and reused by every pass of the return loop. They are not
        // cancelable, so the user cannot dismiss them while a return is in progress.
        returnBikeProgressDialog = new ProgressDialog(this);
        returnBikeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        returnBikeProgressDialog.setMessage(getString(R.string.returning));
        returnBikeProgressDialog.setCancelable(false);
        returnBikeFailedDialog = (new AlertDialog.Builder(this)).setTitle(R.string.error)
                .setMessage(R.string.return_bike_failed_tip)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry enters the loop with firstCall false, which skips the confirmation
                        // prompt and goes straight to locking.
                        getNotReturnedBikeAndNotifyReturn(false);
                    }
                })
                .setCancelable(false)
                .create();
        // On every user-info update while logged in, the user is checked for an unreturned rental,
        // with a prompt shown if one is found.
        registerUserInfoUpdateListener(new UserInfoControl.OnUserInfoUpdateListener() {

            @Override
            public void onUserInfoUpdate(T_User newUserInfo) {
                if (UserInfoControl.loginStatus > 0) {
                    getNotReturnedBikeAndNotifyReturn(true);
                }
            }
        }, true);
    }

    @OnClick({R.id.btn_qr_scan, R.id.btn_switch_to_my_location})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_qr_scan:
                Intent intentToQRScan = new Intent(this, QRScanActivity.class);
                startActivityForResult(intentToQRScan, REQUEST_CODE_QR_SCAN);
                break;
            case R.id.btn_switch_to_my_location:
                // The last known location is null until the first fix arrives. The method then
                // returns false and the locating toast is shown.
                if (!switchToMyLocation(mLocClient.getLastKnownLocation()))
                    Toast.makeText(this, R.string.locating, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private class MyLocationListener implements BDLocationListener {

        boolean isFirstLoc = true; // 是否首次定位

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix or a missing map view ends the handler, so nothing is updated for that
            // fix.
            if (bdLocation == null || mMapMain == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Recentres only while no map drag has happened within the last 5000 ms.
            if (autoSwitchToMyLocation) switchToMyLocation(bdLocation);
            // Only a status OK response changes the map. Any other result leaves the old markers
            // in place.
            NetworkControl.getInstance().getNearbyBicycleList(bdLocation.getLatitude(), bdLocation.getLongitude(),
                    new NetworkControl.OnNoPendingLoginNetworkRequestCallback<List<T_Bicycle>>() {
                        @Override
                        public void doNext(int resultCode, String errMsg, List<T_Bicycle> data) {
                            if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                // clear() removes every overlay, so markers from the previous fix
                                // do not pile up. A null list with status OK leaves the map with
                                // no markers.
                                mBaiduMap.clear();
                                if (data != null) {
                                    for (T_Bicycle bicycle : data) {
                                        LatLng point = new LatLng(bicycle.getLatitude(), bicycle.getLongitude());
                                        OverlayOptions marker = (new MarkerOptions()).position(point).icon(nearbyBikeMarker);
                                        mBaiduMap.addOverlay(marker);
                                    }
                                }
                            }
                        }
                    });
            if (isFirstLoc) {
                isFirstLoc = false;
            }
        }
    }

    /**
     * Asks the version checker for a newer build and, if there is one, offers to install it from a
     * cached file or a fresh download.
     */
    private void checkUpdate() {
        VersionChecker.checkNewVersion(this, new VersionChecker.VersionCheckerCallback() {
            @Override
            public void gotNewVersion(final T_Version newVersionInfo) {
                (new AlertDialog.Builder(MainActivity.this))
                        .setTitle(getString(R.string.found_new_version) + newVersionInfo.getVerstr())
                        .setMessage(getString(R.string.changelog) + newVersionInfo.getRemark() +
                                getString(R.string.confirm_update))
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reuses an already downloaded APK only if its MD5 matches the
                                // announced one, compared without regard to case. Otherwise the
                                // stale file is deleted so the download writes a fresh copy.
                                File downloadedApkFile = new File(Constants.DIR_DOWNLOAD_STORAGE, Constants.FILENAME_UPDATE_APK_DOWNLOAD);
                                if (downloadedApkFile.exists()) {
                                    String downloadedApkFileMd5 = FileUtil.calcMD5(downloadedApkFile);
                                    if (downloadedApkFileMd5 != null && downloadedApkFileMd5.equalsIgnoreCase(newVersionInfo.getMd5())) {
                                        installApk(downloadedApkFile);
                                        return;
                                    } else {
                                        //remove existing file
                                        downloadedApkFile.delete();
                                    }
                                }
                                final ProgressDialog downloadProgressDialog = new ProgressDialog(MainActivity.this);
                                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                downloadProgressDialog.setMessage(getString(R.string.downloading));
                                downloadProgressDialog.setCancelable(false);
                                // Kept final so the dialog's cancel button, added below, can
                                // cancel this same request.
                                final RequestCall downloadRequest = OkHttpUtils
                                        .get()
                                        .url(Constants.WEB_URL_CHECK_NEW_VERSION)
                                        .addParams("type", "0").build();
                                // Writes to the same directory and file name checked above, so a
                                // verified download can be reused on the next update prompt.
                                downloadRequest.execute(new FileCallBack(Constants.DIR_DOWNLOAD_STORAGE, Constants.FILENAME_UPDATE_APK_DOWNLOAD) {
                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                        // The progress is treated as a fraction and scaled to the
                                        // dialog's percent scale, so 0.37 becomes 37.
                                        downloadProgressDialog.setProgress((int) (progress * 100));
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        downloadProgressDialog.dismiss();
                                        // The cancel button also lands here, with a cancelled
                                        // call. In that case only the progress dialog is dismissed
                                        // and no error is shown.
                                        if (!call.isCanceled())
                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setTitle(R.string.error)
                                                    .setMessage(R.string.failed_downloading).show();
                                    }

                                    @Override
                                    public void onResponse(File response, int id) {
                                        downloadProgressDialog.dismiss();
                                        String responseMd5 = FileUtil.calcMD5(response);
                                        // A mismatched or unreadable download is deleted, so the
                                        // next attempt downloads again instead of reusing it.
                                        if (responseMd5 != null && responseMd5.equalsIgnoreCase(newVersionInfo.getMd5())) {
                                            installApk(response);
                                        } else {
                                            response.delete();
                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setTitle(R.string.error)
                                                    .setMessage(R.string.failed_downloading).show();
                                        }
                                    }
                                });
                                // The cancel button is added after the request starts but before
                                // the dialog is shown, so it is present from the first frame.
                                downloadProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                downloadRequest.cancel();
                                            }
                                        });
                                downloadProgressDialog.show();
                            }

                            private void installApk(File apkFile) {
                                // From API 24 a plain file URI cannot be passed to another app, so
                                // the APK is shared through a FileProvider content URI with a read
                                // grant.
                                if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                    Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.evnono.bicycle", apkFile);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    MainActivity.this.startActivity(intent);
                                } else {
                                    // Older builds open the fixed download path as a file URI with
                                    // the APK MIME type, so the system package installer handles
                                    // it.
                                    Uri uri = Uri.fromFile(new File(Constants.DIR_DOWNLOAD_STORAGE, Constants.FILENAME_UPDATE_APK_DOWNLOAD));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    MainActivity.this.startActivity(intent);
                                }
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
            }

            @Override
            public void noNewVersion() {

            }
        });
    }

    /**
     * Returns false when there is no location, so the locate button can tell the user a fix is
     * still pending.
     */
    private boolean switchToMyLocation(BDLocation bdLocation) {
        boolean succeeded = false;
        if (bdLocation != null) {
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
            succeeded = true;
        }
        return succeeded;
    }

    /**
     * Drives the bike return loop. It fetches the user's unreturned rental and, if one exists,
     * locks it. A successful lock re-enters here with firstCall false, until the server no longer
     * reports a rental.
     */
    private void getNotReturnedBikeAndNotifyReturn(final boolean firstCall) {
        NetworkControl.getInstance().getRecentNotReturnedBikeInfo(UserInfoControl.getUserToken(),
                new NetworkControl.OnNetworkRequestCallback<T_Rental>(null, -1) {

                    @Override
                    public void doNext(int resultCode, String errMsg, final T_Rental data) {
                        if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                            if (data != null) {
                                // On the first call the user must confirm through a non-cancelable
                                // prompt. Later passes lock again without asking.
                                if (firstCall) (new AlertDialog.Builder(MainActivity.this))
                                        .setTitle(R.string.tip)
                                        .setMessage(R.string.not_returned_bike_exists)
                                        .setPositiveButton(R.string.return_bike_now, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                returnBike(data);
                                            }
                                        })
                                        .setCancelable(false).show();
                                else returnBike(data);
                            } else {
                                // No rental on a later pass means the previous lock cleared it, so
                                // the progress dialog is closed and success is reported. On the
                                // first call with no rental, nothing is shown.
                                if (!firstCall) {
                                    if (returnBikeProgressDialog.isShowing()) {
                                        returnBikeProgressDialog.dismiss();
                                    }
                                    Toast.makeText(MainActivity.this, R.string.return_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    private void returnBike(final T_Rental data) {
                        // Checked before showing because the recheck loop re-enters this method
                        // while the dialog is already up.
                        if (!returnBikeProgressDialog.isShowing()) returnBikeProgressDialog.show();
                        BDLocation lastLocation = mLocClient.getLastKnownLocation();
                        // No fix yet: the return fails and the retry dialog asks again later.
                        if (lastLocation == null) {
                            returnBikeProgressDialog.dismiss();
                            returnBikeFailedDialog.show();
                            return;
                        }
                        NetworkControl.getInstance().lockBike(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                UserInfoControl.getUserToken(), data.getBicycleId(),
                                new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(MainActivity.this, -1) {

                                    @Override
                                    public void doNext(int resultCode, String errMsg, T_Bicycle data) {
                                        if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                            // The return counts only if the bike reports both
                                            // locked and idle. Then the server is queried again,
                                            // and it either reports success or, if a rental still
                                            // remains, locks again.
                                            if (data.getLock() == Constants.LOCK_TYPE_LOCKED && data.getStatus() == Constants.BIKE_STATUS_IDLE) {
                                                getNotReturnedBikeAndNotifyReturn(false);
                                            } else {
                                                returnBikeProgressDialog.dismiss();
                                                returnBikeFailedDialog.show();
                                            }
                                        } else {
                                            returnBikeProgressDialog.dismiss();
                                            returnBikeFailedDialog.show();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * A bottom sheet for a rental point. It fills the location and remaining-bike fields with
     * fixed values, and the date row only shows a toast.
     */
    private class RentPointInfoDialog extends BottomDialog {

        public RentPointInfoDialog(Context context) {
            super(context);
        }

        @Override
        public View initView(LayoutInflater inflater, DialogInterface dialog) {
            View view = inflater.inflate(R.layout.dialog_rent_point_info, null);
            TextView mTxtLocationInfo = (TextView) view.findViewById(R.id.txt_location_info);
            TextView mTxtLeftBikes = (TextView) view.findViewById(R.id.txt_left_bikes);
            LinearLayout mLayoutChooseDate = (LinearLayout) view.findViewById(R.id.layout_choose_date);
            LinearLayout layoutChooseTime = (LinearLayout) view.findViewById(R.id.layout_choose_time);
            EditText edtRentMonth = (EditText) view.findViewById(R.id.edt_rent_month);
            EditText edtRentDateOfMonth = (EditText) view.findViewById(R.id.edt_rent_date_of_month);
            EditText edtRentHour = (EditText) view.findViewById(R.id.edt_rent_hour);
            EditText edtRentMinute = (EditText) view.findViewById(R.id.edt_rent_minute);
            mTxtLocationInfo.setText("太子湾公园 杭州市上城区南山路5-1");
            // The "!leftBikes!" placeholder in the string resource is replaced textually with the
            // count.
            mTxtLeftBikes.setText(getString(R.string.left_bikes).replace("!leftBikes!", "11"));
            mLayoutChooseDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MainActivity.this, "choose date", Toast.LENGTH_SHORT).show();
                }
            });
            return view;
        }
    }
}
