/*
 * Records a bicycle's route while it runs. When started with a positive bicycleId, it asks the
 * Baidu location client for a fix every five seconds and sends a trace point to the server each
 * time more than 10 m of movement has built up. An id of zero or below, or no id at all on the
 * first start, stops the service. Each start replaces the location client and its listener, and
 * onDestroy stops the client.
 */
package com.evnono.bicycle.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_Trace;

public class TraceRecordService extends Service {
    LocationClient mLocClient;
    /**
     * Kept across starts, so a later start whose extras lack bicycleId reuses the previous id.
     */
    long bicycleId = 0L;

    public TraceRecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle args = intent.getExtras();
        if(args.containsKey("bicycleId")){
            // -1 is returned when the key holds no long value, and the check below treats it as
            // invalid.
            bicycleId = args.getLong("bicycleId", -1);
        }
        if (bicycleId <= 0){
            stopSelf();
        }else {
            // A second start replaces the running client instead of adding one.
            if (mLocClient != null) {
                mLocClient.stop();
            }
            mLocClient = new LocationClient(getApplicationContext());
            mLocClient.registerLocationListener(new MyLocationListener());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // One location fix every 5000 ms.
            option.setScanSpan(5000);
            option.setProdName("bicycle");
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
        // If the process is killed, the system does not restart the service by itself; a new start
        // command is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null){
            mLocClient.stop();
        }
    }

    private class MyLocationListener implements BDLocationListener {
        /**
         * Null until the first fix, which only sets the starting point.
         */
        LatLng lastLocation;
        double totalPendingUploadDistanceMeters = 0;

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LatLng currentLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            if (lastLocation != null){
                double distanceOfCurrentAndLastLoc = DistanceUtil.getDistance(lastLocation, currentLocation);
                if (distanceOfCurrentAndLastLoc > 0){
                    totalPendingUploadDistanceMeters += distanceOfCurrentAndLastLoc;
                }
                // Upload a trace point once more than 10 m have accumulated
                if (totalPendingUploadDistanceMeters > 10){
                    // Example: fixes 4 m, 4 m and 3 m apart give totals of 4, 8 and then 11 m, so
                    // the third fix is uploaded and the total resets to 0. The server's result is
                    // ignored.
                    NetworkControl.getInstance().addTraceInfo(bicycleId, currentLocation.longitude, currentLocation.latitude, UserInfoControl.getUserToken(), new NetworkControl.OnNetworkRequestCallback<T_Trace>(null,-1) {
                        @Override
                        public void doNext(int resultCode, String errMsg, T_Trace data) {

                        }
                    });
                    // Reset after sending, so distance covered before an upload never counts
                    // toward the next one.
                    totalPendingUploadDistanceMeters = 0;
                }
            }
            lastLocation = currentLocation;
        }
    }
}
