package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.location.Location;

import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverResult;

import java.util.List;

/**
 * 附近司机
 */

public interface INearDriverView {

    public void initView();

    public void stopRefresh();

    public void showDrivers(List<DriverResult> data);

    public void showMyLoc(Location loc);

    public void showMap();

    public void showList();

    public void mapZoomIn();

    public void mapZoomOut();


}
