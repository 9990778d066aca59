/*
 * Stand-in for the Baidu search SDK's route search: answers one straight-line driving route whose
 * duration is its length (from the coordinates) at a fixed average speed, on the main looper.
 */
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class RoutePlanSearch {
    /** Average driving speed in metres a second (30 km/h). */
    static final double AVERAGE_SPEED = 30 / 3.6;

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        float[] d = new float[1];
        Location.distanceBetween(option.from.location.latitude, option.from.location.longitude,
                option.to.location.latitude, option.to.location.longitude, d);
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
                new DrivingRouteLine(option.from.location, option.to.location, (int) Math.round(d[0] / AVERAGE_SPEED))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
