/*
 * Stand-in for the Baidu map SDK's overlays: a marker or a line kept by the map, drawn nowhere.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Overlay {
    public final List<LatLng> points;
    private final BaiduMap map;

    Overlay(BaiduMap map, List<LatLng> points) {
        this.map = map;
        this.points = points;
    }

    public void remove() {
        map.getOverlays().remove(this);
    }
}
