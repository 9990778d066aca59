/*
 * Stand-in for the Baidu map SDK's MarkerOptions: a marker at one point with an icon and a title.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped here; the Baidu SDK draws the marker with it.
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    @Override
    List<LatLng> points() {
        return Collections.singletonList(position);
    }
}
