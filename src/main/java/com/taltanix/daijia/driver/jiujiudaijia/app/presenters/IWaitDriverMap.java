package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * 排队司机地图
 */

public interface IWaitDriverMap {

    public void showToast(String msg);

    public void showUserLocation(Location loc);

    public void moveTo(LatLng latLng);

    public void showRoute(DrivingRouteLine routeLine);
}
