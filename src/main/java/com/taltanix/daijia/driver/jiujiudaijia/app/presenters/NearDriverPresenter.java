/*
 * Shows the driver's own position and the drivers near it through an INearDriverView, which draws
 * both the map and the list. onResume and each pull-to-refresh run locationMe. It uses the app's
 * last known location when there is one; otherwise it starts a Baidu LocationClient whose listener
 * does the same work for each fix it gets. Each position goes to view.showMyLoc and to
 * loadDataFromNetwork, which posts a signed queryNearDrivers request and passes the returned
 * drivers to view.showDrivers. The other public methods only forward map and list commands to the
 * view.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.NearDriverResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.EMCoordinateConvert;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NearDriverPresenter implements XListView.IXListViewListener {

	private HttpAsyncExecutor asyncExecutor;

	private Context mContext;

	private INearDriverView view;

	private LocationClient mLocClient;

	/**
	 * initView is called on the view before any other presenter call, so the view is set up by the
	 * time onResume shows the map.
	 */
	public NearDriverPresenter(INearDriverView view, Context context) {
		this.view = view;
		this.view.initView();
		this.mContext = context;

		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
		asyncExecutor = HttpAsyncExecutor.newInstance(client);
	}

	public void onResume() {
		view.showMap();
		locationMe();
	}

	/**
	 * When DriverApp has a cached location, the request goes out at once and no LocationClient is
	 * created or stopped.
	 */
	public void locationMe() {
		Location location = DriverApp.getInstance().getLastKnownLocation();
		if (location != null) {
			view.showMyLoc(location);
			loadDataFromNetwork(location);
		} else {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
			option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
			option.setScanSpan(900);
			option.setIsNeedAddress(false); // 不需要地址信息
			option.setNeedDeviceDirect(false); // 不需要手机机头的方向
			option.SetIgnoreCacheException(true);
			option.setProdName("em_driver");
			option.setOpenGps(true);
			// A client left from an earlier call is stopped, so only one delivers fixes.
			if (mLocClient != null) {
				mLocClient.stop();
			}
			// Each call without a cached location builds a new client with a new listener. Each
			// fix that listener receives sends its own nearby-drivers request.
			mLocClient = new LocationClient(mContext);
			mLocClient.setLocOption(option);
			mLocClient.registerLocationListener(new BDLocationListener() {

						@Override
						public void onReceiveLocation(
								BDLocation bdLocation) {
							// EMCoordinateConvert turns the Baidu fix into an android Location.
							// Both paths therefore feed the same type to the view and to the
							// request.
							Location loc = EMCoordinateConvert.formatToLocation(bdLocation);
							view.showMyLoc(loc);
							// 加载数据
							loadDataFromNetwork(loc);
						}
					});
			mLocClient.start();
			mLocClient.requestLocation();
		}
	}

	public void showMap() {
		view.showMap();
	}

	public void showList() {
		view.showList();
	}

	public void mapZoomOut() {
		view.mapZoomOut();
	}

	public void mapZoomIn() {
		view.mapZoomIn();
	}

	/**
	 * 获取周边司机
	 */
	private void loadDataFromNetwork(Location location) {
		// The position is sent as latitude and longitude strings made from the Location's doubles.
		// The token is computed over these five entries before it is added.
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
		paramMap.put("latitude", String.valueOf(location.getLatitude()));
		paramMap.put("longitude", String.valueOf(location.getLongitude()));
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);
		
		// This endpoint is built with getApiV3, while the recharge and notice lists in this
		// package use getApiV1.
		Request request = new Request(App.me().getApiV3("queryNearDrivers"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);
		
		asyncExecutor.execute(request, new HttpModelHandler<NearDriverResult>() {
			@Override
			protected void onSuccess(NearDriverResult result, Response res) {
				// A null result or a non-zero code only stops the refresh, and the drivers already
				// shown stay. On success only showDrivers is called.
				if (result != null && result.code == 0) {
					List<DriverResult> drivers = result.data;
					// An empty list empties the rows and markers as any other list does.
					view.showDrivers(drivers != null ? drivers : new ArrayList<DriverResult>());
				}else{
					view.stopRefresh();
				}
			}
			
			@Override
			protected void onFailure(HttpException e, Response res) {
				// The refresh is stopped first, then the failure is passed to HttpExcept with the
				// context stored at construction.
				view.stopRefresh();
				new HttpExcept(mContext).handleException(e);
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh repeats the whole path: locate first, then query.
		locationMe();
	}

	/**
	 * Loading more does nothing here, because the whole nearby list comes from one request per
	 * position.
	 */
	@Override
	public void onLoadMore() {

	}

}
