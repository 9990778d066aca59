/*
 * Fills the grab-order list. A pull-to-refresh makes a signed POST to the rushOrder endpoint with
 * the driver id and last known position, and the returned orders replace the contents of the
 * activity's adapter. XListView calls onRefresh, and loadDataFromNet either hands the request to
 * the async executor or, without a location fix, just ends the refresh. Every path stops the
 * list's refresh and load-more indicators, so the spinner ends even on an error code or a network
 * failure.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.OrderListResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.GrabOneActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.android.log.Log;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;
import java.util.List;

public class GrabListPresenter implements XListView.IXListViewListener {

    private GrabOneActivity activity;
    private XListView listView;
    private HttpAsyncExecutor asyncExecutor;

    public GrabListPresenter(GrabOneActivity activity, XListView listView) {
        this.activity = activity;
        this.listView = listView;

        // One client and executor per presenter, built from the activity, and reused for every
        // refresh.
        LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(activity);
        asyncExecutor = HttpAsyncExecutor.newInstance(httpClient);
    }

    @Override
    public void onRefresh() {
        loadDataFromNet();
    }

    @Override
    public void onLoadMore() {
    }

    private void loadDataFromNet() {
        // The request needs coordinates, so without a last known location nothing is sent.
        Location location = DriverApp.getInstance().getLastKnownLocation();
        if (location != null) {
            // LinkedHashMap keeps insertion order, so the token is computed over the parameters in
            // exactly this order.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
            params.put("appKey", "YOUR_APP_KEY");
            params.put("timestamp", TokenUtils.now());
            params.put("longitude", String.valueOf(location.getLongitude()));
            params.put("latitude", String.valueOf(location.getLatitude()));
            // The token is computed before it is added, so it is never part of its own input.
            String token = TokenUtils.getToken(params);
            params.put("token", token);
            Request request = new Request(App.me().getApiV1("rushOrder"));
            request.setMethod(HttpMethod.Post);
            request.setParamMap(params);
            // The handler's callbacks stop the indicators first, before the result is checked.
            asyncExecutor.execute(request, new HttpModelHandler<OrderListResult>() {
                @Override
                protected void onFailure(HttpException e, Response res) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }

                @Override
                protected void onSuccess(OrderListResult result, Response res) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    Log.d("result.data","code----"+(result == null ? null : result.code));
                    // Only code 0 with a non-null body changes the list; any other code leaves the
                    // current orders in place and shows the user nothing.
                    if(result!=null&&result.code==0){
                        List<OrderInfo> datas = result.data;
                        Log.d("result.data","data---"+result.data);
                        // A null data list is skipped, so the previously shown orders stay.
                        if (datas!=null) {

                            // setOrders hands over the whole server list, and notifyDataSetChanged
                            // makes the list redraw from it.
                            activity.adapter.setOrders(datas);
                            activity.adapter.notifyDataSetChanged();
                        }
                    }

                }

            });
        } else {//没有坐标,停止刷新
            // Posted to the main thread's queue rather than called directly, so the indicators
            // stop on the UI thread after the current call returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            });
        }
    }
}
