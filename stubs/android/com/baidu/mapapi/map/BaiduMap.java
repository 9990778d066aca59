/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the status, zoom limits, overlays and
 * my-location data that the app sets, and draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private MyLocationData locationData;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Applied at once with no animation, unlike the Baidu SDK.
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** Adds a marker or a line as the options give it. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = new Overlay(this, options.points());
        overlays.add(o);
        return o;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }
}
