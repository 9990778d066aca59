/*
 * Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay makes an overlay of.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class OverlayOptions {
    /** The points the overlay covers. */
    abstract List<LatLng> points();
}
