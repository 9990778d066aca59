/*
 * Lets the driver set the destination for the current order and start the drive. On creation it
 * asks the server for the client's saved address; if coordinates come back, it asks for a driving
 * route from the driver's last known location. The route callback fills the minutes field with the
 * first route's duration. Typing runs a nearby place search around the driver, and the results
 * fill the dropdown through two index-aligned lists. Picking a result stores its coordinates in
 * poiLatLng and asks for a route, while any new typing clears poiLatLng. The confirm button posts
 * a signed startDrive request, saves the order locally with sub-status 3 and opens the meter
 * screen.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressFragmentHUD;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 设置代驾目的地的页面
 */
public class OrderTargetActivity extends OrderBaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

    /**
     * 地址联想文本框
     */
    private AutoCompleteTextView searchEdt;
    /**
     * 待提示数据
     */
    private ArrayAdapter<String> adapter;
    /**
     * 搜索对象
     */
    private PoiSearch mPoiSearch;
    /**
     * poi搜索结果
     */
    private List<String> poiNames = new LinkedList<>();
    /**
     * Holds the PoiInfo for each suggestion name in poiNames, at the same index.
     */
    private List<PoiInfo> poiInfos = new LinkedList<>();
    /**
     * 行车时间
     */
    private EditText timeEditor;
    /**
     * 继续代驾
     */
    private CheckBox setCheck;
    /**
     * 继续代驾标签
     */
    private TextView orderTargetTextView;
    /**
     * 按钮
     */
    private Button confirmButton;

    /**
     * 代驾路由搜索
     */
    private RoutePlanSearch routePlanSearch;

    /**
     * 网络请求
     */
    private HttpAsyncExecutor asyncExecutor;
    /**
     * 司机对象
     */
    private DriverInfo driver;

    /**
     * poi点坐标
     */
    private LatLng poiLatLng = null;

    /**
     * Wires the views, the two search objects and the suggestion adapter, then starts the address
     * request. The request is asynchronous, so its callback calls setText later on the UI thread,
     * after the text watcher below is attached; the watcher therefore also sees the saved address.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_target_activity);
        // mApp and orderInfo come from the base activity; driver is read once here, so the
        // continue-driving visibility is decided only at creation.
        mApp = DriverApp.getInstance();
        driver = mApp.getDriverInfo();

        searchEdt = (AutoCompleteTextView) findViewById(R.id.recar_add_edt);
        timeEditor = (EditText) findViewById(R.id.recar_time_edt);
        setCheck = (CheckBox) findViewById(R.id.set_check);
        orderTargetTextView = (TextView) findViewById(R.id.order_target_request);
        confirmButton = (Button) findViewById(R.id.recar_commit_btn);
        // Only the confirm button routes clicks to onClick; its switch handles just this id.
        confirmButton.setOnClickListener(this);

        mPoiSearch = PoiSearch.newInstance();
        // poiListener is a field initialised with the instance, so it already exists when onCreate
        // runs.
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        routePlanSearch = RoutePlanSearch.newInstance();
        // This activity is the route listener, so driving results arrive in
        // onGetDrivingRouteResult.
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        // The adapter is built on poiNames itself rather than on a copy, so the adapter and the
        // list share one backing store.
        adapter = new ArrayAdapter<>(this, R.layout.search_address_item, R.id.search_result, poiNames);
        searchEdt.setAdapter(adapter);
        searchEdt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes the dropdown, which the typed text may have filtered,
                // so the picked name is looked up in poiNames, which is index-aligned with
                // poiInfos. A copy is read and its size is checked because a newer search result
                // can clear or refill the list after the dropdown was shown.
                try {
                    List<PoiInfo> infos = new LinkedList<PoiInfo>();
                    infos.addAll(poiInfos);
                    // indexOf returns the first match, so if two suggestions share a name, either
                    // pick maps to the first one's PoiInfo. It returns -1 when the name is no
                    // longer in the list, and the check below then skips the pick.
                    int index = poiNames.indexOf(parent.getItemAtPosition(position));
                    if (index >= 0 && infos.size() > index) {
                        PoiInfo poiInfo = infos.get(index);
                        // The coordinates are kept even when no driver location is known; confirm
                        // then sends them although no route was requested.
                        poiLatLng = poiInfo.location;
                        //通过司机位置计算路线
                        Location location = mApp.getLastKnownLocation();
                        // With no last known location there is no start point, so no route request
                        // is sent and the minutes field is not prefilled.
                        if (location != null) {
                            LatLng latLng = Utils.convertLocationToGeoPoint(location);

                            PlanNode startPlanNode = PlanNode.withLocation(latLng);
                            PlanNode endPlanNode = PlanNode.withLocation(poiInfo.location);
                            DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
                            drivingRoutePlanOption.from(startPlanNode);
                            drivingRoutePlanOption.to(endPlanNode);
                            // The reply arrives asynchronously in onGetDrivingRouteResult, which
                            // writes the minutes into timeEditor.
                            routePlanSearch.drivingSearch(drivingRoutePlanOption);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error is logged and sent to analytics, then swallowed, so a failed pick
                    // leaves the screen as it was.
                    MobclickAgent.reportError(OrderTargetActivity.this, e);
                }
            }
        });
        // With a threshold of 1, the dropdown can appear after a single typed character.
        searchEdt.setThreshold(1);
        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(this);
        // This one executor serves the address request and both startDrive requests.
        asyncExecutor = HttpAsyncExecutor.newInstance(client);

        loadAddress();

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing drops the picked coordinates; a picked suggestion sets its own after this.
                poiLatLng = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                //根据司机位置搜索

                Location location = mApp.getLastKnownLocation();
                // Each text change sends a new nearby search keyed on the full current text.
                // Whichever result arrives replaces the lists, so a slow reply to an older keyword
                // can overwrite a newer one.
                if (location != null && !TextUtils.isEmpty(s.toString()) && mPoiSearch != null) {

                    LatLng latLng = Utils.convertLocationToGeoPoint(location);

                    PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
                    poiNearbySearchOption.location(latLng);
                    poiNearbySearchOption.keyword(s.toString());
                    mPoiSearch.searchNearby(poiNearbySearchOption);
                } else {
                    // The adapter wraps poiNames, so clearing one empties the other. poiInfos is
                    // cleared to keep the index alignment.
                    adapter.clear();
                    poiNames.clear();
                    poiInfos.clear();
                }
            }
        });
        //设置是否显示继续代驾
        if (driver.workCar) {//如果司机已经在走代驾，那么继续代驾不显示
            // INVISIBLE hides the checkbox and its label but keeps their space in the layout. An
            // unchecked hidden box makes confirm send isWannaWc 0.
            setCheck.setVisibility(View.INVISIBLE);
            orderTargetTextView.setVisibility(View.INVISIBLE);
        } else {
            // When the driver is not already continuing, the stored setting alone decides whether
            // the continue option is offered.
            SettingInfo settingInfo = SettingInfo.findOne();
            if (settingInfo.allowWorkCar) {
                setCheck.setVisibility(View.VISIBLE);
                orderTargetTextView.setVisibility(View.VISIBLE);
            } else {
                setCheck.setVisibility(View.INVISIBLE);
                orderTargetTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is paired: onPageStart here and onPageEnd in onPause, both with the same
        // page name.
        MobclickAgent.onPageStart("OrderTargetActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // Analytics calls run before super.onPause, mirroring onResume, where they run after
        // super.
        MobclickAgent.onPageEnd("OrderTargetActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // These are whatever instances the fields hold now, which may be the replacements created
        // in loadAddress.
        mPoiSearch.destroy();
        routePlanSearch.destroy();
        super.onDestroy();
    }

    /**
     * Handles nearby search results. A null or failed result returns early and leaves the previous
     * suggestions in place; a good result rebuilds both lists and the adapter.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            // The old adapter also wraps poiNames, so clearing it already empties that list;
            // poiInfos is then refilled in the order the search returned.
            adapter.clear();
            poiNames.clear();
            poiInfos.clear();
            poiInfos.addAll(result.getAllPoi());
            // The new adapter keeps poiNames as its backing list, so each add() below also appends
            // to poiNames. This keeps the names in poiNames at the same index as their PoiInfo in
            // poiInfos.
            adapter = new ArrayAdapter<>(OrderTargetActivity.this, R.layout.search_address_item, R.id.search_result, poiNames);
            for (PoiInfo poiInfo : poiInfos) {
                adapter.add(poiInfo.name);
            }

            // The adapter swap and refresh are posted to the UI thread because the widget may only
            // be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchEdt.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }
    };

    /**
     * Shows a progress dialog and posts a signed getMemberAccountInfo request for the order's
     * client phone. On success it prefills the destination and, when possible, requests a route to
     * it. Failures go to HttpExcept, and any exception while building the request is reported and
     * swallowed.
     */
    private void loadAddress() {
        String tag = "SHOW";//显示弹出框
        try {
            final ProgressFragmentHUD fragmentHUD = new ProgressFragmentHUD("请稍等...");//显示弹出框
            fragmentHUD.show(getSupportFragmentManager(), tag);//显示弹出框
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
            paramMap.put("appKey", "YOUR_APP_KEY");
            // Each signed request carries appKey, a fresh timestamp and the call's own fields; the
            // token is derived from them.
            paramMap.put("timestamp", TokenUtils.now());
            paramMap.put("phone", orderInfo.clientPhone);
            // getToken is called before the token key exists, so the token is not part of its own
            // input and is put in last.
            String token = TokenUtils.getToken(paramMap);
            paramMap.put("token", token);

            Request request = new Request(App.me().getApiV1("getMemberAccountInfo"));
            request.setMethod(HttpMethod.Post);
            request.setParamMap(paramMap);
            asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
                @Override
                protected void onFailure(HttpException e, Response response) {
                    new HttpExcept(OrderTargetActivity.this).handleException(e);
                    // The dialog is dismissed only while its fragment is resumed; otherwise this
                    // call leaves it alone.
                    if (fragmentHUD != null && fragmentHUD.isResumed()) {
                        fragmentHUD.dismiss();
                    }
                }

                @Override
                protected void onSuccess(final ApiResult result, Response response) {//返回结果
                    OrderTargetActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentHUD != null && fragmentHUD.isResumed()) {
                                fragmentHUD.dismiss();
                            }
                            // Code 0 means success; any other code only shows the server's
                            // message, and the field stays as typed.
                            if (result.code == 0) {
                                JsonElement data = result.data;
                                JsonObject jsonObject = data.getAsJsonObject();
                                JsonElement address = jsonObject.get("address");
                                JsonElement lngElement = jsonObject.get("addressLng");
                                JsonElement latElement = jsonObject.get("addressLat");
                                // A JSON null address leaves the field untouched and skips the
                                // route request.
                                if (!address.isJsonNull()) {
                                    // setText fires the watcher, which clears poiLatLng and starts
                                    // a nearby search. So poiLatLng must be assigned after this
                                    // line, or the saved coordinates would be lost.
                                    searchEdt.setText(address.getAsString());
                                    final Location location = mApp.getLastKnownLocation();
                                    // Coordinates are used only if both are present and the
                                    // driver's location is known; otherwise poiLatLng stays null
                                    // and confirm sends -1 for both.
                                    if (!lngElement.isJsonNull() && !latElement.isJsonNull() && location != null) {
                                        double lng = lngElement.getAsDouble();
                                        double lat = latElement.getAsDouble();
                                        // LatLng takes latitude first, so addressLat goes first
                                        // even though addressLng was read first; for example, lat
                                        // 30.5 and lng 114.3 give LatLng(30.5, 114.3).
                                        poiLatLng = new LatLng(lat, lng);
                                        PlanNode startPlanNode = PlanNode.withLocation(Utils.convertLocationToGeoPoint(location));
                                        PlanNode endPlanNode = PlanNode.withLocation(poiLatLng);
                                        final DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
                                        drivingRoutePlanOption.from(startPlanNode);
                                        drivingRoutePlanOption.to(endPlanNode);
                                        // Both search objects are destroyed and recreated with the
                                        // same listeners before the route request, so the fields
                                        // and onDestroy then refer to the new instances.
                                        mPoiSearch.destroy();
                                        routePlanSearch.destroy();
                                        mPoiSearch = PoiSearch.newInstance();
                                        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
                                        routePlanSearch = RoutePlanSearch.newInstance();
                                        routePlanSearch.setOnGetRoutePlanResultListener(OrderTargetActivity.this);
                                        // The route result fills the minutes field through
                                        // onGetDrivingRouteResult.
                                        routePlanSearch.drivingSearch(drivingRoutePlanOption);
                                    }
                                }
                            } else {
                                Toast.makeText(OrderTargetActivity.this, result.message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this, e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recar_commit_btn:
                final String address = searchEdt.getText().toString();//目的地地址
                // Continuing needs a destination, so this case stops before any dialog appears.
                if (setCheck.isChecked() && TextUtils.isEmpty(address)) {
                    ToastUtil.showMessage(this, "你选择了请求接，请输入目的地。");
                    return;
                }
                if (TextUtils.isEmpty(address)) {//未填写目的地，直接出发
                    // The builder code is wrapped in try, but the positive-button code runs later,
                    // when tapped, outside this try.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("确定出发？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The request is sent only when a location is known, but the local
                                // order update and the move to the meter screen happen either way.
                                Location location = mApp.getLastKnownLocation();
                                if (location != null) {
                                    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                                    paramMap.put("appKey", "YOUR_APP_KEY");
                                    paramMap.put("timestamp", TokenUtils.now());
                                    paramMap.put("driverID", String.valueOf(orderInfo.driverId));
                                    paramMap.put("orderID", String.valueOf(orderInfo.id));
                                    paramMap.put("toPlace", address);
                                    // With no destination chosen, both coordinates are always the
                                    // text "-1.0".
                                    paramMap.put("toPlaceLatitude", "-1.0");
                                    paramMap.put("toPlaceLongitude", "-1.0");
                                    paramMap.put("arriveTime", String.valueOf(orderInfo.timerTapTime));
                                    // The continue box cannot be checked here, because a checked
                                    // box with an empty address returned above, so both
                                    // continuation fields are fixed at 0.
                                    paramMap.put("isWannaWc", "0");
                                    paramMap.put("workCarTime", "0");
                                    paramMap.put("driverLatitude", String.valueOf(location.getLatitude()));
                                    paramMap.put("driverLongitude", String.valueOf(location.getLongitude()));
                                    paramMap.put("startDriveTime", String.valueOf(orderInfo.outsetTime));
                                    String token = TokenUtils.getToken(paramMap);
                                    paramMap.put("token", token);

                                    Request request = new Request(App.me().getApiV1("startDrive"));
                                    request.setMethod(HttpMethod.Post);
                                    request.setParamMap(paramMap);
                                    asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
                                        @Override
                                        protected void onFailure(HttpException e, Response response) {
                                            new HttpExcept(OrderTargetActivity.this).handleException(e);
                                        }

                                        // The reply is not read; the screen has already moved on
                                        // whatever the server answers.
                                        @Override
                                        protected void onSuccess(final ApiResult result, Response response) {
                                        }
                                    });
                                }
                                orderInfo.toPlace = address;
                                // Sub-status 3 is saved through update() before the meter screen
                                // opens, and the screen is found by orderID.
                                orderInfo.subStatus = 3;
                                orderInfo.update();
                                Intent localIntent = new Intent(OrderTargetActivity.this, OrderTheMeterActivity.class);
                                localIntent.putExtra("orderID", orderID);
                                localIntent.putExtra("requested", false);
                                startActivity(localIntent);
                                // Finishing removes this screen, so Back from the meter screen
                                // does not return here.
                                finish();//结束Activity的生命周期
                            }
                        });
                        // A null listener means Cancel just closes the dialog, and the order stays
                        // unchanged.
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(this, e);
                    }
                    return;
                }

                // The minutes are required only when a destination is given, since they set the
                // continuation start time.
                if (TextUtils.isEmpty(timeEditor.getText().toString())) {
                    ToastUtil.showMessage(this, "请输入行程时间");
                    return;
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.setTitle("确定");
                    builder.setMessage("确定出发？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The local order is saved and the meter screen opened before the
                            // request is sent, so moving on never waits for the network.
                            orderInfo.toPlace = address;
                            orderInfo.subStatus = 3;
                            orderInfo.update();
                            Intent localIntent = new Intent(OrderTargetActivity.this, OrderTheMeterActivity.class);
                            localIntent.putExtra("orderID", orderID);
                            localIntent.putExtra("requested", false);
                            startActivity(localIntent);
                            finish();//终止页面

                            // The request is built only with a known driver location; without one
                            // the server is not told, although the order was already advanced
                            // locally.
                            Location location = mApp.getLastKnownLocation();
                            if (location != null) {
                                // -1 marks "no coordinate". It is sent when the destination was
                                // typed, with no suggestion picked or saved coordinates kept.
                                double lat = -1;
                                double lng = -1;
                                if (poiLatLng != null) {
                                    lat = poiLatLng.latitude;
                                    lng = poiLatLng.longitude;
                                }
                                // Only a checked box sends 1. When the box is hidden it stays
                                // unchecked here.
                                int wannaWc = setCheck.isChecked() ? 1 : 0;//是否想要继续代驾
                                // Minutes are converted to milliseconds and added to the current
                                // epoch time; for example, "25" gives 25 * 60 * 1000 = 1,500,000
                                // ms after now.
                                long workCarTime = System.currentTimeMillis() + (Long.parseLong(timeEditor.getText().toString()) * 60 * 1000);//继续代驾的开启时间
                                LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                                paramMap.put("appKey", "YOUR_APP_KEY");
                                paramMap.put("timestamp", TokenUtils.now());
                                paramMap.put("driverID", String.valueOf(orderInfo.driverId));
                                paramMap.put("orderID", String.valueOf(orderInfo.id));
                                paramMap.put("toPlace", address);
                                // String.valueOf on the double -1 gives "-1.0", the same text the
                                // no-destination branch sends.
                                paramMap.put("toPlaceLatitude", String.valueOf(lat));
                                paramMap.put("toPlaceLongitude", String.valueOf(lng));
                                paramMap.put("arriveTime", String.valueOf(orderInfo.timerTapTime));
                                paramMap.put("isWannaWc", String.valueOf(wannaWc));
                                // workCarTime is sent even when isWannaWc is 0.
                                paramMap.put("workCarTime", String.valueOf(workCarTime));
                                paramMap.put("driverLatitude", String.valueOf(location.getLatitude()));
                                paramMap.put("driverLongitude", String.valueOf(location.getLongitude()));
                                paramMap.put("startDriveTime", String.valueOf(orderInfo.outsetTime));
                                String token = TokenUtils.getToken(paramMap);
                                paramMap.put("token", token);

                                Request request = new Request(App.me().getApiV1("startDrive"));
                                request.setMethod(HttpMethod.Post);
                                request.setParamMap(paramMap);
                                asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
                                    @Override
                                    protected void onFailure(HttpException e, Response response) {
                                        new HttpExcept(OrderTargetActivity.this).handleException(e);
                                    }

                                    @Override
                                    protected void onSuccess(final ApiResult result, Response response) {
                                    }
                                });
                            }

                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(this, e);
                }
                break;
        }
    }
    //通过司机位置和poi点设置起点与终点，由routePlanSearch的drivingSearch发送请求，在这里接收OnGetRoutePlanResultListener的回调，处理返回值

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Any failure, including a null result, shows the same message and leaves the minutes
        // field as it was.
        if (drivingRouteResult == null ||
                drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {//抱歉，未能成功预计行程时间
            ToastUtil.showMessage(this, "抱歉，未能成功预计行程时间");
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点模糊
            ToastUtil.showMessage(OrderTargetActivity.this, "抱歉，未能成功预计行程时间");
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

            // Only the first route line is used; an empty or null list leaves the field unchanged
            // with no message.
            List<DrivingRouteLine> routeLines = drivingRouteResult.getRouteLines();
            if (routeLines != null && routeLines.size() > 0) {
                DrivingRouteLine drivingRouteLine = routeLines.get(0);
                int duration = drivingRouteLine.getDuration();
                // The duration is divided by 60 with integer division, so 1,530 becomes 25 and
                // anything under 60 becomes 0.
                final int durationMinute = duration / 60;
                // The text is set on the UI thread, since this callback is not assumed to run
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeEditor.setText(String.valueOf(durationMinute));
                    }
                });
            }
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

}
