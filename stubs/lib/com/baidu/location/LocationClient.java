/*
 * Stand-in of Baidu's location SDK (com.baidu.location), which needs a device: hands on to
 * Android's LocationManager (GPS provider). start() asks for an update every scan span and gives
 * each fix to the registered listeners on the main thread; stop() removes the updates.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastLocation;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = new BDLocation(location);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(lastLocation);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                gpsListener, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
    }

    /**
     * The latest fix given to the listeners, or before the first one, the GPS provider's last known
     * location (null when there is none).
     */
    public BDLocation getLastKnownLocation() {
        if (lastLocation == null) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) lastLocation = new BDLocation(location);
        }
        return lastLocation;
    }
}
