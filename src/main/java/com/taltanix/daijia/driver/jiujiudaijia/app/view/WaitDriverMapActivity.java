/*
 * Map screen for driving to a waiting driver. The target comes from the intent's latitude and
 * longitude extras and is drawn as a marker, while the app's last known location is shown and used
 * as the route start. Later fixes arrive as LocationService broadcasts. The activity acts as the
 * view of WaitDriverMapPresenter, which calls back into showUserLocation, moveTo, showRoute and
 * showToast. The receiver registered in onCreate is unregistered in onDestroy before the presenter
 * and map are torn down.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.IWaitDriverMap;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.WaitDriverMapPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

/**
 * 地图上显示自己的位置和去等待司机处的路线
 */
public class WaitDriverMapActivity extends BaseActivity implements IWaitDriverMap {

    private MapView mapView;
    private WaitDriverMapPresenter presenter;

    /**
     * Receives location broadcasts while the activity lives; each fix only moves the user marker
     * and never re-plans the route.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location loc = intent.getParcelableExtra("params_location");
            if (loc != null) {
                presenter.showUserLocation(loc);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_driver_map_activity);
        mapView = (MapView) findViewById(R.id.wait_map);
        mapView.getMap().setMyLocationEnabled(true);
        presenter = new WaitDriverMapPresenter(this);
        findViewById(R.id.wait_map_back_loctbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.moveToCenter();
            }
        });
        // Missing extras default to 0, which places the marker at latitude 0, longitude 0.
        LatLng target = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        mapView.getMap().addOverlay(new MarkerOptions().position(target)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map__free_maker_bg)).title("等待的司机"));
        Location me = mApp.getLastKnownLocation();
        // Without a last known location no route is planned, and nothing later on this screen
        // plans one.
        if (me != null) {
            presenter.showUserLocation(me);
            presenter.planRouteLine(Utils.convertLocationToGeoPoint(me), target);
        }
        presenter.moveToCenter();
        // Registered only after the presenter exists, since the receiver calls into it.
        registerReceiver(locationReceiver, new IntentFilter(LocationService.ACTION_ON_GET_LOCATION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(locationReceiver);
        presenter.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showMessage(this, msg);
    }

    @Override
    public void showUserLocation(Location loc) {
        mapView.getMap().setMyLocationData(Utils.convertLocationToLocationData(loc));
    }

    @Override
    public void moveTo(LatLng latLng) {
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void showRoute(DrivingRouteLine routeLine) {
        // Each call adds a new polyline; earlier routes are not removed.
        mapView.getMap().addOverlay(new PolylineOptions().points(routeLine.getPoints()));
    }
}
