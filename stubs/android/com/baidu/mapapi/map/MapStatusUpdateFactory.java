/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom);
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null);
    }

    /** Centres on the box and picks the zoom level at which its longer side still fits. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        // Zoom is floor(log2(360 / span)) clamped to 3–19, not fitted to the view's size as in the
        // Baidu SDK; a 0.01° span gives 15.
        float zoom = span <= 0 ? BaiduMap.MAX_ZOOM
                : (float) Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2))));
        return new MapStatusUpdate(bounds.getCenter(), zoom);
    }
}
