/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix, taken from an Android Location.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float speed;
    private final float direction;
    private final String time;
    private final int locType;

    public BDLocation(Location loc) {
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        radius = loc.getAccuracy();
        speed = loc.getSpeed() * 3.6f;
        direction = loc.getBearing();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(loc.getTime()));
        // Only 61 or 161 here, picked by the Android provider; the Baidu SDK also reports other
        // types, such as cached, offline or failed fixes.
        locType = LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    /** The fix's time as yyyy-MM-dd HH:mm:ss. */
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }
}
