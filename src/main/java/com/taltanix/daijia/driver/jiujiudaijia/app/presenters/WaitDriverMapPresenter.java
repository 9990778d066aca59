/*
 * Backs a map screen for waiting on a driver: it centres on the last known location, relays
 * location updates to the view, and plans driving routes with the Baidu route search. The
 * presenter registers itself as the search listener in the constructor, so planRouteLine only
 * starts a request and the result arrives later in onGetDrivingRouteResult. destroy releases the
 * search object.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

import java.util.List;

public class WaitDriverMapPresenter implements OnGetRoutePlanResultListener {

    private IWaitDriverMap view;
    private RoutePlanSearch routePlanSearch;

    public WaitDriverMapPresenter(IWaitDriverMap view) {
        this.view = view;
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);
    }

    public void destroy() {
        routePlanSearch.destroy();
    }

    public void moveToCenter() {
        Location loc = DriverApp.getInstance().getLastKnownLocation();
        // Without a known fix the map is left where it is.
        if (loc != null) {
            LatLng point = Utils.convertLocationToGeoPoint(loc);
            view.moveTo(point);
        }
    }

    public void showUserLocation(Location loc) {
        view.showUserLocation(loc);
    }

    public void planRouteLine(LatLng from, LatLng to) {
        PlanNode fromNode = PlanNode.withLocation(from);
        PlanNode toNode = PlanNode.withLocation(to);

        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.from(fromNode);
        option.to(toNode);
        routePlanSearch.drivingSearch(option);
    }

    /**
     * Only driving searches are started here, so the walking and transit callbacks have nothing to
     * handle.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // A successful search with no lines gets the same failure toast as an error; otherwise
        // only the first route line is drawn.
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<DrivingRouteLine> lines = drivingRouteResult.getRouteLines();
            if (lines != null && !lines.isEmpty()) {
                DrivingRouteLine line = lines.get(0);
                view.showRoute(line);
            } else {
                view.showToast("路径规划失败");
            }
        } else {
            view.showToast("路径规划失败");
        }
    }
}
