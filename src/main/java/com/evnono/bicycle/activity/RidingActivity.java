/*
 * Runs the screen for a bicycle ride in progress. It needs a serialized bicycle in its extras,
 * then tracks location, draws the ridden path, adds up distance and shows elapsed time and a
 * running bill. A Baidu location client feeds the path and distance, a background thread refreshes
 * time and bill each minute, and TraceRecordService runs alongside. One main-thread Handler runs a
 * 30-second countdown that keeps the pause and return buttons disabled after start and after each
 * pause, resume or failed lock, and it also runs a once-a-second GPS check. Return locks open
 * rentals one by one until the server reports none, then shows a summary.
 */
package com.evnono.bicycle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Bicycle;
import com.evnono.bicycle.entity.T_Rental;
import com.evnono.bicycle.service.TraceRecordService;
import com.evnono.bicycle.view.BottomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RidingActivity extends CustomAppCompatActivity {
    @BindView(R.id.map_riding)
    MapView mMapRiding;

    @BindView(R.id.txt_distance)
    TextView mTxtDistance;
    @BindView(R.id.txt_duration)
    TextView mTxtDuration;
    @BindView(R.id.txt_billing)
    TextView mTxtBilling;
    @BindView(R.id.btn_pause)
    Button mBtnPause;
    @BindView(R.id.btn_return)
    Button mBtnReturn;

    /**
     * Set once in init from the "bicycle" extra. Its id goes to the pause and resume calls, its
     * hourly price to the bill and its deposit to the summary.
     */
    private T_Bicycle bicycle;

    /**
     * True between a confirmed pause and a confirmed resume. It picks which dialog the pause
     * button opens and which label the countdown writes on that button.
     */
    private boolean paused = false;

    LocationClient mLocClient;
    BaiduMap mBaiduMap;

    Intent intentToStartTraceRecordService;

    /**
     * Distance is shown in kilometres with two decimals, duration parts as two digits each, and
     * the bill as at least two integer digits with two decimals.
     */
    private DecimalFormat distanceDisplayFormat;
    private DecimalFormat durationFormat;
    private DecimalFormat billingFormat;
    /**
     * The previous fix. It is null before the first fix and again after a resume, so the next fix
     * places a start marker instead of drawing a segment.
     */
    private LatLng lastLatLng;
    /**
     * Kilometres summed over consecutive fixes. Fixes taken while paused are not added, because
     * the location client is stopped then.
     */
    private double totalDistance = 0;
    /**
     * Elapsed milliseconds and the wall-clock time they were last brought up to date. After init
     * sets them, only getTotalTimeDiff changes them.
     */
    private long totalTimeDiff;
    private long lastCompareTime;

    /**
     * Created in initUI, and interrupted in onDestroy to end its loop.
     */
    private Thread mDisplayDurationThread;

    /**
     * One spinner dialog shared by the pause, resume and return requests. It cannot be cancelled,
     * so each request path must dismiss it itself.
     */
    private ProgressDialog changeBikeStatusProgressDialog;
    private AlertDialog bikeNotLockedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView is told about each lifecycle change so the map pauses, resumes and frees
        // itself together with the activity.
        mMapRiding.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapRiding.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapRiding.onDestroy();
        // Stops the GPS check and the countdown, which re-post themselves, and the duration thread.
        mHandler.removeCallbacksAndMessages(null);
        if (mDisplayDurationThread != null) {
            mDisplayDurationThread.interrupt();
        }
        // the location client is not created when the activity was started without a bicycle
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rt;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            rt = true;
        } else {
            rt = super.onKeyDown(keyCode, event);
        }
        return rt;
    }

    private void init() {
        // This stays true unless a non-null bicycle is read. A missing bundle, a missing key or a
        // failed cast therefore all end in the toast and finish below.
        boolean illegalCalling = true;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            try {
                bicycle = (T_Bicycle) b.getSerializable("bicycle");
                if (bicycle != null) {
                    illegalCalling = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (illegalCalling) {
            Toast.makeText(RidingActivity.this, R.string.illegal_calling, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The formats, the map, the location client and the service are set up only on this
            // path. After an early finish they stay null, which is why onDestroy checks
            // mLocClient.
            distanceDisplayFormat = new DecimalFormat("0.00");
            durationFormat = new DecimalFormat("00");
            billingFormat = new DecimalFormat("00.00");
            mBaiduMap = mMapRiding.getMap();
            mBaiduMap.setMyLocationEnabled(true);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
            //定位初始化
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(new MyLocationListener());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // A fix is requested every 5000 ms, so while the client is started MyLocationListener
            // runs about every five seconds.
            option.setScanSpan(5000);
            option.setProdName("bicycle");
            // 设置定位模式
            option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
            mLocClient.setLocOption(option);
            mLocClient.start();
            // The duration clock starts now. Each later getTotalTimeDiff call adds the time passed
            // since this moment or since the previous call.
            totalTimeDiff = 0;
            lastCompareTime = System.currentTimeMillis();
            intentToStartTraceRecordService = new Intent(this, TraceRecordService.class);
            // The service gets the same extras that started this activity, plus the ridden bike's
            // id under "bicycleId", which it reads.
            intentToStartTraceRecordService.putExtras(b);
            intentToStartTraceRecordService.putExtra("bicycleId", (long) bicycle.getId());
            startService(intentToStartTraceRecordService);
            // Starts the first 30-second lockout of the pause and return buttons, counted down by
            // operationCountDownRunnable.
            mHandler.post(operationCountDownRunnable);
            initUI();
        }
    }

    private void initUI() {
        mMapRiding.showZoomControls(false);
        mMapRiding.showScaleControl(false);
        startDisplayDurationThread();
        // Any drag on the map stops auto-centring. Each new drag cancels the pending restore and
        // schedules it again, so following resumes 5000 ms after the last drag.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    autoSwitchToMyLocation = false;
                    mHandler.removeCallbacks(restoreAutoSwitchToMyLocationRunnable);
                    mHandler.postDelayed(restoreAutoSwitchToMyLocationRunnable, 5000);
                }
            }
        });

        // This check posts itself again every second for the life of the activity. It shows
        // openGPSNotifyDialog while isGPSOpened returns false and hides it once it returns true.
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
        changeBikeStatusProgressDialog = new ProgressDialog(RidingActivity.this);
        changeBikeStatusProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        changeBikeStatusProgressDialog.setCancelable(false);
        // Shown when a pause or a lock is not confirmed by the server.
        bikeNotLockedDialog = new AlertDialog.Builder(RidingActivity.this)
                .setTitle(R.string.error)
                .setMessage(R.string.bike_not_locked)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // After a failed lock or pause the buttons are locked again for a fresh
                        // countdown; a countdown already running is not doubled.
                        mHandler.removeCallbacks(operationCountDownRunnable);
                        mHandler.post(operationCountDownRunnable);
                    }
                }).create();
        // The unlock tip is shown once on entry. The resume path shows the same tip again after a
        // successful unlock.
        new AlertDialog.Builder(RidingActivity.this)
                .setTitle(R.string.tip)
                .setMessage(R.string.unlock_success_tip)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
        // One toast is reused, so repeated taps during the countdown replace its text instead of
        // queueing new toasts.
        countDownTipToast = Toast.makeText(RidingActivity.this, "", Toast.LENGTH_SHORT);
    }

    private void startDisplayDurationThread() {
        // The time and bill are computed on this worker thread, but the TextViews are only set
        // through runOnUiThread, because views may only be touched on the main thread.
        mDisplayDurationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (; ; ) {
                    final long duration = getTotalTimeDiff();
                    // Example: 5,400,000 ms gives 1 hour, and 90 minutes minus 60 leaves 30, so
                    // the text reads "01:30".
                    final long durationHour = duration / (60 * 60 * 1000);
                    final long durationMinute = duration / (60 * 1000) - durationHour * 60;
                    final String durationStr = durationFormat.format(durationHour) + ":" + durationFormat.format(durationMinute);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTxtDuration.setText(durationStr);
                            // The bill uses only whole hours, so it rises in one-hour steps.
                            mTxtBilling.setText(billingFormat.format(calcBilling(durationHour)));
                        }
                    });
                    try {
                        // The text is refreshed once a minute. The loop ends when onDestroy
                        // interrupts the thread.
                        Thread.sleep(1000 * 60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        mDisplayDurationThread.start();
    }

    /**
     * Every started hour is charged, counting the current one, and getPerHour is divided by 100.
     * Example: getPerHour 200 and 1 h 30 min elapsed give (1 + 1) * 2.00 = 4.00, which
     * billingFormat shows as "04.00". At zero hours the bill is one hour's price.
     */
    private double calcBilling(long durationHour) {
        return (1 + durationHour) * (bicycle.getPerHour() / 100.0);
    }

    /**
     * Adds the wall-clock time since the last call into the running total and moves the reference
     * time to now. Both the duration thread and the summary dialog on the main thread call it, so
     * it is synchronized to keep the read, add and update together. The paused flag is not read
     * here.
     */
    public synchronized long getTotalTimeDiff() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastCompareTime;
        totalTimeDiff += timeDiff;
        lastCompareTime = currentTime;
        return totalTimeDiff;
    }

    /**
     * Cleared by a map drag and set again by restoreAutoSwitchToMyLocationRunnable. While it is
     * true, each fix re-centres the map.
     */
    private boolean autoSwitchToMyLocation = true;

    /**
     * Runs for each fix from mLocClient. It updates the "my location" dot, may re-centre the map,
     * and either places the start marker or draws one segment and adds its length to the distance.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && mMapRiding != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                if (autoSwitchToMyLocation) {
                    switchToMyLocation(bdLocation);
                }
                LatLng currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                if (lastLatLng != null) {
                    // DistanceUtil returns metres, so dividing by 1000 keeps totalDistance in
                    // kilometres. Example: a 250 m step adds 0.25.
                    totalDistance += DistanceUtil.getDistance(lastLatLng, currentLatLng) / 1000.0;
                    List<LatLng> points = new ArrayList<LatLng>();
                    points.add(lastLatLng);
                    points.add(currentLatLng);
                    mBaiduMap.addOverlay(new PolylineOptions().points(points).color(getResources().getColor(R.color.colorPrimary)).zIndex(1));
                } else {
                    // The start marker uses zIndex 2, which keeps it drawn above the path segments
                    // at zIndex 1.
                    mBaiduMap.addOverlay(new MarkerOptions().position(currentLatLng)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.ic_trace_start)).zIndex(2));
                }
                mTxtDistance.setText(distanceDisplayFormat.format(totalDistance));
                lastLatLng = currentLatLng;
            }
        }
    }

    /**
     * Built during construction on the main thread, so every runnable posted to it runs on the UI
     * thread and may touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * This is a countdown value and not a flag. It is 0 or more while a lockout is running and -1
     * once the buttons are enabled again. onClick relies on that sign.
     */
    private int operationCountDownSeconds = 30;
    /**
     * Each post from the idle state starts a new lockout. -1 is reset to 30 and decremented to 29,
     * then each second shows 28 down to 0. The run after 0 takes the value to -1, enables both
     * buttons and stops posting. This gives about 30 seconds of lockout.
     */
    private final Runnable operationCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (operationCountDownSeconds < 0) {
                operationCountDownSeconds = 30;
            }
            operationCountDownSeconds--;
            if (operationCountDownSeconds >= 0) {
                mBtnPause.setEnabled(false);
                if (paused) {
                    mBtnPause.setText(getString(R.string.resume) + "(" + operationCountDownSeconds + ")");
                } else {
                    mBtnPause.setText(getString(R.string.pause) + "(" + operationCountDownSeconds + ")");
                }
                mBtnReturn.setEnabled(false);
                mBtnReturn.setText(getString(R.string.return_bike) + "(" + operationCountDownSeconds + ")");
                mHandler.postDelayed(this, 1000);
            } else {
                mBtnPause.setEnabled(true);
                if (paused) {
                    mBtnPause.setText(R.string.resume);
                } else {
                    mBtnPause.setText(R.string.pause);
                }
                mBtnReturn.setEnabled(true);
                mBtnReturn.setText(R.string.return_bike);
            }
        }
    };
    private Toast countDownTipToast;

    @OnClick({R.id.btn_pause, R.id.btn_return})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
                // The buttons are disabled during the countdown, but a value of 0 or more still
                // blocks the action here. The toast replaces the placeholder with the remaining
                // seconds plus one, so it shows 30 when the button shows 29.
                if (operationCountDownSeconds >= 0) {
                    countDownTipToast.setText(getString(R.string.wait_for_count_down).replace("!countDownSeconds!", String.valueOf(operationCountDownSeconds + 1)));
                    countDownTipToast.show();
                    break;
                }
                if (!paused) {
                    new AlertDialog.Builder(RidingActivity.this)
                            .setTitle(R.string.pause)
                            .setMessage(R.string.pause_tip)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    changeBikeStatusProgressDialog.setMessage(getString(R.string.getting_lock_status));
                                    changeBikeStatusProgressDialog.show();
                                    // doPending closes the spinner before the base handling.
                                    // doNext then decides the result from the returned bike state.
                                    NetworkControl.getInstance().pauseBike(bicycle.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(RidingActivity.this, -1) {
                                        @Override
                                        public void doPending(int resultCode, String errMsg, T_Bicycle data) {
                                            changeBikeStatusProgressDialog.dismiss();
                                            super.doPending(resultCode, errMsg, data);
                                        }

                                        @Override
                                        public void doNext(int resultCode, String errMsg, T_Bicycle data) {
                                            // A pause counts only if the server answers OK and
                                            // reports the bike both locked and in the
                                            // paused-renting status. Any other answer is a
                                            // failure.
                                            if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK && data.getLock() == Constants.LOCK_TYPE_LOCKED && data.getStatus() == Constants.BIKE_STATUS_RENTING_PAUSED) {
                                                Toast.makeText(activity, R.string.pause_success, Toast.LENGTH_SHORT).show();
                                                paused = true;
                                                mBtnPause.setBackgroundResource(R.drawable.bg_btn_1_green);
                                                mBtnPause.setText(R.string.resume);
                                                // While paused, no fixes are taken and the trace
                                                // service is stopped. The countdown then locks the
                                                // buttons again before a resume is allowed.
                                                mLocClient.stop();
                                                stopService(intentToStartTraceRecordService);
                                                mHandler.post(operationCountDownRunnable);
                                            } else {
                                                // This server message means the rental no longer
                                                // exists, so the ride screen is closed. Any other
                                                // failure shows bikeNotLockedDialog and restarts the
                                                // countdown.
                                                if (errMsg.equals("租车记录不存在!")) {
                                                    Toast.makeText(activity, R.string.illegal_rental, Toast.LENGTH_SHORT).show();
                                                    finish();
                                                } else {
                                                    bikeNotLockedDialog.show();
                                                    mHandler.post(operationCountDownRunnable);
                                                }
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(RidingActivity.this)
                            .setTitle(R.string.resume)
                            .setMessage(R.string.resume_tip)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    changeBikeStatusProgressDialog.setMessage(getString(R.string.unlocking));
                                    changeBikeStatusProgressDialog.show();
                                    // Resume mirrors pause. The spinner is closed in doPending,
                                    // and success needs OK, an unlocked bike and the renting
                                    // status.
                                    NetworkControl.getInstance().resumeBike(bicycle.getId(), UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(RidingActivity.this, -1) {
                                        @Override
                                        public void doPending(int resultCode, String errMsg, T_Bicycle data) {
                                            changeBikeStatusProgressDialog.dismiss();
                                            super.doPending(resultCode, errMsg, data);
                                        }

                                        @Override
                                        public void doNext(int resultCode, String errMsg, T_Bicycle data) {
                                            if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK && data.getLock() == Constants.LOCK_TYPE_UNLOCKED && data.getStatus() == Constants.BIKE_STATUS_RENTING) {
                                                new AlertDialog.Builder(RidingActivity.this)
                                                        .setTitle(R.string.tip)
                                                        .setMessage(R.string.unlock_success_tip)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                            }
                                                        })
                                                        .setCancelable(false)
                                                        .show();
                                                paused = false;
                                                mBtnPause.setBackgroundResource(R.drawable.bg_btn_1_orange);
                                                mBtnPause.setText(R.string.pause);
                                                // Clearing the last fix makes the first fix after
                                                // resuming a new start point. The paused gap is
                                                // neither drawn nor added to the distance.
                                                lastLatLng = null;
                                                mLocClient.start();
                                                startService(intentToStartTraceRecordService);
                                                mHandler.post(operationCountDownRunnable);
                                            } else {
                                                // Either of these two server messages closes the
                                                // screen as an invalid rental. Other failures only
                                                // toast and restart the countdown, so the ride stays
                                                // paused.
                                                if (errMsg.equals("租车记录不存在!") || errMsg.equals("这不是你的车!")) {
                                                    Toast.makeText(activity, R.string.illegal_rental, Toast.LENGTH_SHORT).show();
                                                    finish();
                                                } else {
                                                    Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_SHORT).show();
                                                    mHandler.post(operationCountDownRunnable);
                                                }
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
                break;
            case R.id.btn_return:
                new AlertDialog.Builder(RidingActivity.this)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.before_return_bike_tip)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                changeBikeStatusProgressDialog.setMessage(getString(R.string.getting_lock_status));
                                changeBikeStatusProgressDialog.show();
                                // The spinner opened here stays up through every lock round in
                                // getNotReturnedBikeAndReturn and is closed on whichever path ends
                                // the loop.
                                getNotReturnedBikeAndReturn();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Animates the map to the fix and returns true. It returns false only for a null fix.
     */
    private boolean switchToMyLocation(BDLocation bdLocation) {
        boolean rt = false;
        if (bdLocation != null) {
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
            rt = true;
        }
        return rt;
    }

    /**
     * Posted 5000 ms after the last map drag so that following the rider starts again.
     */
    private final Runnable restoreAutoSwitchToMyLocationRunnable = new Runnable() {
        @Override
        public void run() {
            autoSwitchToMyLocation = true;
        }
    };

    /**
     * Asks the server for the user's most recent unreturned rental and locks that bike at the last
     * known location. After a lock that reports the bike locked and idle, it calls itself again.
     * The loop ends when the server returns no rental, which stops the trace service and shows the
     * summary, or on any failure.
     */
    private void getNotReturnedBikeAndReturn() {
        NetworkControl.getInstance().getRecentNotReturnedBikeInfo(UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Rental>(this, -1) {
            @Override
            public void doPending(int resultCode, String errMsg, T_Rental data) {
                // The spinner is closed here only for an expired token. Every other result reaches
                // doNext, which closes it itself.
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_TOKEN_EXPIRED) {
                    changeBikeStatusProgressDialog.dismiss();
                }
                super.doPending(resultCode, errMsg, data);
            }

            @Override
            public void doNext(int resultCode, String errMsg, T_Rental data) {
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                    if (data != null) {
                        // The location client keeps the last fix, so the lock is sent with the
                        // position from up to about one scan span ago.
                        BDLocation bdLocation = mLocClient.getLastKnownLocation();
                        // No fix yet: nothing is sent, and the rider may return again once located.
                        if (bdLocation == null) {
                            changeBikeStatusProgressDialog.dismiss();
                            Toast.makeText(activity, R.string.locating, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The bike to lock comes from the returned rental's bicycle id and not
                        // from this activity's bicycle. Each round can therefore lock a different
                        // unreturned bike.
                        NetworkControl.getInstance().lockBike(bdLocation.getLatitude(), bdLocation.getLongitude(),
                                UserInfoControl.getUserToken(), data.getBicycleId(), new NetworkControl.OnNetworkRequestCallback<T_Bicycle>(RidingActivity.this, -1) {
                                    @Override
                                    public void doNext(int resultCode, String errMsg, T_Bicycle data) {
                                        if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                                            if (data.getLock() == Constants.LOCK_TYPE_LOCKED && data.getStatus() == Constants.BIKE_STATUS_IDLE) {

                                                // The spinner stays open for the next query. A bike
                                                // that is locked and idle drops out of the
                                                // unreturned results, which moves the loop forward.
                                                getNotReturnedBikeAndReturn();
                                            } else {
                                                // A lock answered OK but not reported as locked and
                                                // idle counts as a failed return. The dialog's OK
                                                // button then restarts the button countdown.
                                                changeBikeStatusProgressDialog.dismiss();
                                                bikeNotLockedDialog.show();
                                            }
                                        } else {
                                            changeBikeStatusProgressDialog.dismiss();
                                            bikeNotLockedDialog.show();
                                        }
                                    }
                                });
                    } else {
                        // No unreturned rental remains, so the trace service is stopped before the
                        // summary is shown.
                        stopService(intentToStartTraceRecordService);
                        changeBikeStatusProgressDialog.dismiss();
                        new RidingDataBottomDialog(RidingActivity.this).show();
                    }
                } else {
                    changeBikeStatusProgressDialog.dismiss();
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Summary sheet shown once all rentals are returned. Its own return button finishes the
     * activity.
     */
    class RidingDataBottomDialog extends BottomDialog {
        public RidingDataBottomDialog(Context context) {
            super(context);
        }

        @Override
        public View initView(LayoutInflater inflater, DialogInterface dialog) {
            View thisView = inflater.inflate(R.layout.dialog_riding_data, null);
            TextView mTxtRideTime = (TextView) thisView.findViewById(R.id.txt_ride_time);
            TextView mTxtDistance = (TextView) thisView.findViewById(R.id.txt_ride_distance);
            TextView mTxtPrice = (TextView) thisView.findViewById(R.id.txt_price);
            TextView mTxtReturnDeposit = (TextView) thisView.findViewById(R.id.txt_return_deposit);

            Button mBtnReturn = (Button) thisView.findViewById(R.id.btn_return);

            // Example: 5,400,000 ms divided by 3,600,000 gives 1.5, shown as "1.5" with the hours
            // suffix.
            mTxtRideTime.setText(new DecimalFormat("0.0").format(getTotalTimeDiff() / (60 * 60 * 1000.0)) + "小时");
            // The distance is copied from the riding screen's text, which is already in kilometres
            // with two decimals.
            mTxtDistance.setText(RidingActivity.this.mTxtDistance.getText() + "公里");
            // This reads totalTimeDiff directly and relies on the getTotalTimeDiff call two lines
            // up having just updated it. The price uses whole hours and is shown rounded to an
            // integer.
            mTxtPrice.setText(new DecimalFormat("0").format(calcBilling(totalTimeDiff / (60 * 60 * 1000))));
            // The deposit is divided by 100 and shown with up to two decimals. Example: 29900
            // becomes "299" and 29950 becomes "299.5".
            mTxtReturnDeposit.setText(new DecimalFormat("0.##").format(bicycle.getDeposit() / 100.0));
            mBtnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return thisView;
        }
    }

}
