/*
 * Builds an Android Location from a BDLocation, picking the GPS provider for GPS fixes and the
 * network provider for everything else.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;

/**
 * 百度定位结果转为Location
 */
public class EMCoordinateConvert {

    public static Location formatToLocation(BDLocation bd) {
        Location loc = new Location(bd.getLocType() == BDLocation.TypeGpsLocation
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(bd.getLatitude());
        loc.setLongitude(bd.getLongitude());
        loc.setAccuracy(bd.getRadius());
        // Speed is taken as km/h and divided by 3.6 to get the m/s that Location uses: 36 km/h
        // becomes 10 m/s.
        loc.setSpeed(bd.getSpeed() / 3.6f);
        loc.setBearing(bd.getDirection());
        long time = TimeUtil.parseTime("yyyy-MM-dd HH:mm:ss", bd.getTime());
        // A fix time that cannot be parsed comes back as 0, so the current time is used instead.
        loc.setTime(time == 0 ? System.currentTimeMillis() : time);
        return loc;
    }
}
