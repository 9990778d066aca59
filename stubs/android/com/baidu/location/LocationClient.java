/*
 * Stand-in for the Baidu location SDK's client: takes its fixes from Android's LocationManager
 * (network, and GPS when the option opens it) and hands them on as BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(this);
    }

    /** Hands on the newest last-known fix, if there is one. */
    @SuppressWarnings("MissingPermission")
    public void requestLocation() {
        Location best = null;
        for (String provider : providers()) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best != null) {
            onLocationChanged(best);
        }
    }

    private List<String> providers() {
        List<String> list = new ArrayList<String>();
        list.add(LocationManager.NETWORK_PROVIDER);
        if (option.openGps) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        return list;
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation bd = new BDLocation(location);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(bd);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
