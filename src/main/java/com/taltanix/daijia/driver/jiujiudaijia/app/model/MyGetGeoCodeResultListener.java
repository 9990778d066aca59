/*
 * Receives the reverse-geocode result for one captured Location and rebroadcasts that Location,
 * with its address, to the app's own package under LocationService.ACTION_ON_GET_LOCATION. Each
 * lookup needs its own instance, because the location is fixed at construction.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;

/**
 * 反地理编码结果：把定位点和地址广播出去
 */
public class MyGetGeoCodeResultListener implements OnGetGeoCoderResultListener {

    private final Location location;
    private final DriverApp app;
    private final Context context;

    public MyGetGeoCodeResultListener(Location location, DriverApp app, Context context) {
        this.location = location;
        this.app = app;
        this.context = context;
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A missing or failed result still broadcasts, with an empty address, so receivers get
        // every location.
        String address = result == null || result.error != SearchResult.ERRORNO.NO_ERROR ? "" : result.getAddress();
        Intent i = new Intent(LocationService.ACTION_ON_GET_LOCATION);
        // Limits delivery to receivers inside this app's package.
        i.setPackage(app.getPackageName());
        i.putExtra("params_location", location);
        i.putExtra("action_location_address", address);
        context.sendBroadcast(i);
    }
}
