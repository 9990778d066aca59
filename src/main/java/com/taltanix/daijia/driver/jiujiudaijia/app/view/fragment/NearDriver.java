/*
 * Shows nearby drivers either as a pull-to-refresh list or as markers on a map, with two tab
 * buttons switching between them. The fragment implements INearDriverView for a
 * NearDriverPresenter, which is built in onActivityCreated. Clicks and resume are forwarded to the
 * presenter, and the interface methods initView, showMap, showList, showMyLoc, showDrivers and
 * stopRefresh are not called within this class. Data callbacks do not touch views directly: they
 * post messages to MyHandler (1 for drivers, 2 for own location, 3 to stop refreshing), and those
 * messages are applied where the handler was created. The last location is kept so the map can be
 * fitted around both the driver and the fetched drivers. MapView lifecycle calls are forwarded
 * from the fragment's own.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.NearDriverAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.maker.DriverOverlay;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.INearDriverView;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.NearDriverPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.android.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class NearDriver extends Fragment implements View.OnClickListener, INearDriverView {
    private Button near_driver_list;
    private Button near_driver_map;

    private LinearLayout list;
    private FrameLayout map;
    private View view;
    private Button locBtn;
    private XListView driverList;
    private NearDriverAdapter adapter;
    private MapView mapView;
    private DriverOverlay driverOverlay;
    /**
     * Last location passed to showMyLoc; null until the first one arrives, which disables bounds
     * fitting in message 1.
     */
    private Location location;
    /**
     * Created in onActivityCreated; the show* and stopRefresh methods depend on it already
     * existing.
     */
    private MyHandler handler;
    private NearDriverPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.near_driver_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A Handler built with no looper argument binds to the current thread's looper. Because
        // this runs in a fragment callback, handleMessage runs on the UI thread whichever thread
        // posts to it.
        handler = new MyHandler(this);
        presenter = new NearDriverPresenter(this, getActivity());
        driverList.setXListViewListener(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map SDK requires its view's lifecycle to be forwarded; mapView must already have
        // been set by initView when this runs.
        mapView.onResume();
        MobclickAgent.onPageStart("NearDriver");
        presenter.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        MobclickAgent.onPageEnd("NearDriver");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Set to null so that a location message handled afterwards skips map work; the next line
        // also removes any pending messages.
        mapView = null;
        // A null token removes every pending callback and message for this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.near_driver_map:
                presenter.showMap();
                break;
            case R.id.near_driver_list:
                presenter.showList();
                break;
            case R.id.location:
                presenter.locationMe();
                break;
            case R.id.plus:  // 地图加号
                presenter.mapZoomIn();
                break;
            case R.id.prep:  // 地图减号
                presenter.mapZoomOut();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        map = (FrameLayout) view.findViewById(R.id.driver_map_detail);
        list = (LinearLayout) view.findViewById(R.id.driver_list_detail);
        mapView = (MapView) view.findViewById(R.id.driver_map);
        // Searches the map view's children for its built-in zoom controls and hides the first one
        // found, since the plus/minus buttons wired below replace it.
        int childCount = mapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        view.findViewById(R.id.plus).setOnClickListener(this);
        view.findViewById(R.id.prep).setOnClickListener(this);
        // Turns on the my-location layer so that the location data set in message 2 is actually
        // drawn.
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().setBuildingsEnabled(true);
        mapView.getMap().setBuildingsEnabled(true);
        driverOverlay = new DriverOverlay(mapView.getContext(), mapView.getMap());
        driverList = (XListView) view.findViewById(R.id.driver_list);
        // Only pull-to-refresh is offered; there is no load-more paging.
        driverList.setPullLoadEnable(false);
        adapter = new NearDriverAdapter(getActivity());
        driverList.setAdapter(adapter);
        // The listener is attached again here because driverList is only looked up in this method.
        driverList.setXListViewListener(presenter);

        locBtn = (Button) view.findViewById(R.id.location);
        locBtn.setFocusable(false);
        locBtn.setOnClickListener(this);
        near_driver_list = (Button) view.findViewById(R.id.near_driver_list);
        near_driver_list.setOnClickListener(this);
        near_driver_map = (Button) view.findViewById(R.id.near_driver_map);
        near_driver_map.setOnClickListener(this);
    }

    @Override
    public void showMap() {
        near_driver_map.setBackgroundResource(R.drawable.near_driver_left_checked);
        // Resource 0 clears the other tab's background, so only the selected tab shows the checked
        // drawable.
        near_driver_list.setBackgroundResource(0);
        map.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        near_driver_list.setBackgroundResource(R.drawable.near_driver_right_checked);
        near_driver_map.setBackgroundResource(0);
        map.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMyLoc(Location location) {
        // Stored synchronously before the message is posted, so a drivers message handled before
        // this location message can still fit bounds using it.
        this.location = location;
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = location;
        message.sendToTarget();
    }

    @Override
    public void showDrivers(List<DriverResult> drivers) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = drivers;
        message.sendToTarget();
    }

    @Override
    public void stopRefresh() {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.sendToTarget();
    }

    @Override
    public void mapZoomIn() {
        float zoomMaxLevel = mapView.getMap().getMaxZoomLevel();
        // Steps one zoom level and clamps at the maximum; for example, current 19.5 with a max of
        // 20 gives 20.5, which is clamped to 20.
        float zoomLevel = mapView.getMap().getMapStatus().zoom + 1;
        if (zoomLevel > zoomMaxLevel) {
            zoomLevel = zoomMaxLevel;
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mapView.getMap().animateMapStatus(u);
    }

    @Override
    public void mapZoomOut() {
        float zoomMinLevel = mapView.getMap().getMinZoomLevel();
        // Mirror of zoom in: one level down, clamped at the minimum; for example, 3.5 with a min
        // of 4 gives 2.5, which is raised to 4.
        float zoomLevel = mapView.getMap().getMapStatus().zoom - 1;
        if (zoomLevel < zoomMinLevel) {
            zoomLevel = zoomMinLevel;
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mapView.getMap().animateMapStatus(u);
    }

    static class MyHandler extends Handler {
        /**
         * Weak reference, so pending messages do not keep a finished fragment alive; if it has
         * been collected, the message is dropped.
         */
        private WeakReference<NearDriver> mOuter;

        public MyHandler(NearDriver fragment) {
            mOuter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NearDriver outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 1:
                        try {
                            // Unchecked cast of the list posted by showDrivers.
                            List<DriverResult> drivers = (List<DriverResult>) msg.obj;
                            outer.driverList.stopRefresh();
                            outer.driverList.stopLoadMore();
                            // The "last refreshed" label is the current time, formatted like
                            // "yyyy-MM-dd HH:mm".
                            String date = TimeUtil.getTime("yyyy-MM-dd HH:mm", System.currentTimeMillis());
                            outer.driverList.setRefreshTime(date);
                            outer.adapter.setDrivers(drivers);
                            outer.adapter.notifyDataSetChanged();
                            // Reverses the posted list in place after the adapter has received it,
                            // so the overlay gets the drivers in the opposite order to the list.
                            Collections.reverse(drivers);
                            outer.driverOverlay.setDrivers(drivers);
                            outer.driverOverlay.addToMap();
                            // Fits the map to cover all drivers plus the driver's own position,
                            // but only once a location is known; otherwise the map keeps its
                            // current view.
                            if (outer.location != null) {
                                LatLng latLng = Utils.convertLocationToGeoPoint(outer.location);
                                LatLngBounds bounds = DriverOverlay.getBounds(drivers, latLng);
                                outer.mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
                            }
                        } catch (Exception e) {
                            // Any failure here is logged as a warning, and the remaining steps of
                            // this message are skipped.
                            Log.w(NearDriver.class.getName(), e);
                        }
                        break;
                    case 2:  // 地图移到当前位置
                        Location location = (Location) msg.obj;
                        LatLng latLng = Utils.convertLocationToGeoPoint(location);
                        // mapView is null after onDestroy, so late location messages change
                        // nothing.
                        if (outer.mapView != null) {
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                            outer.mapView.getMap().animateMapStatus(u);
                            MyLocationData locData = Utils.convertLocationToLocationData(location);
                            outer.mapView.getMap().setMyLocationData(locData);
                        }
                        break;
                    case 3:
                        // Ends the refresh and load-more indicators without changing the list
                        // data.
                        outer.driverList.stopRefresh();
                        outer.driverList.stopLoadMore();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
