/*
 * Shows nearby drivers as markers on a Baidu map and computes camera bounds that fit them.
 * setDrivers stores the list, and addToMap redraws it, replacing the markers it added the last
 * time. getBounds is static and works on any list.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.maker;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的附近司机标注
 */
public class DriverOverlay {

    private final BaiduMap map;
    /**
     * Starts empty, so calling addToMap before setDrivers draws nothing. The list passed to
     * setDrivers is stored as is, not copied.
     */
    private List<DriverResult> drivers = new ArrayList<DriverResult>();
    private final List<Overlay> markers = new ArrayList<Overlay>();

    public DriverOverlay(Context context, BaiduMap map) {
        this.map = map;
    }

    public void setDrivers(List<DriverResult> drivers) {
        this.drivers = drivers;
    }

    /**
     * 换掉上一次的标注，每个有坐标的司机一个
     */
    public void addToMap() {
        // Removes the previous markers first so that repeated calls do not stack duplicates.
        for (Overlay marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (DriverResult d : drivers) {
            // Drivers with a null latitude or longitude get no marker.
            if (d.driverLat != null && d.driverLng != null) {
                markers.add(map.addOverlay(new MarkerOptions().position(new LatLng(d.driverLat, d.driverLng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map__free_maker_bg)).title(d.driverName)));
            }
        }
    }

    /**
     * 包含自己和所有有坐标的司机的范围
     */
    public static LatLngBounds getBounds(List<DriverResult> drivers, LatLng me) {
        // Starting from me means an empty list still gives valid bounds around that one point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(me);
        for (DriverResult d : drivers) {
            if (d.driverLat != null && d.driverLng != null) {
                builder.include(new LatLng(d.driverLat, d.driverLng));
            }
        }
        return builder.build();
    }
}
