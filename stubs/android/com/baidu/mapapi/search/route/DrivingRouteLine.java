/*
 * Stand-in for the Baidu search SDK's driving route: a straight line between its two ends.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class DrivingRouteLine {
    private final LatLng starting;
    private final LatLng terminal;
    private final int duration;

    DrivingRouteLine(LatLng starting, LatLng terminal, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.duration = duration;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public List<LatLng> getPoints() {
        return Arrays.asList(starting, terminal);
    }
}
