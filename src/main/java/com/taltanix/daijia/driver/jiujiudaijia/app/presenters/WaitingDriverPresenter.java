/*
 * Drives the waiting-driver screen. It reloads the work-car list from the queryWorkCar endpoint
 * and posts the pick-up, get-on and completion actions for a chosen WorkcarItemInfo, each as a
 * signed POST on one shared HttpAsyncExecutor. Every request fills a LinkedHashMap with appKey,
 * timestamp and driver id, signs it with TokenUtils and sends it. An action answered with code 0
 * calls onRefresh, so the list is fetched again and handed to IWaitingDriverView. The view must
 * accept calls during construction, because the constructor calls initView.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Context;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.WorkcarItemInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.WorkcarListResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;

/**
 * Also acts as the pull-to-refresh listener of an XListView, so a pull gesture and a successful
 * action both end in loadDataFromNetwork.
 */
public class WaitingDriverPresenter implements XListView.IXListViewListener {
    private IWaitingDriverView view;
    /**
     * One executor built in the constructor serves every request this presenter sends.
     */
    private HttpAsyncExecutor asyncExecutor;
    private Context mContext;

    public WaitingDriverPresenter(IWaitingDriverView view, Context context) {
        this.view = view;
        this.mContext = context;
        // The client is built from the passed Context, so it exists before initView runs and
        // before any request can be made.
        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
        asyncExecutor = HttpAsyncExecutor.newInstance(client);
        // Called last, after the fields are set, so the view may already call back into gotoPick,
        // refresh or the other methods.
        this.view.initView();
    }

    /**
     * Posts goPickup for the given item; only driver.id is read from it, so a null driver throws
     * before anything is sent.
     */
    public void gotoPick(final WorkcarItemInfo driver) {
        // The loading dialog opened here is closed in both callbacks, whether the call succeeds or
        // fails.
        view.showLoading("请稍等...");
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        paramMap.put("pickupId", String.valueOf(driver.id));
        // The token is derived from the map before it holds a token entry, so it covers only
        // appKey, timestamp, driverId and pickupId in insertion order; any new parameter must be
        // put before this line to be signed.
        String token = TokenUtils.getToken(paramMap);
        paramMap.put("token", token);
        final Request request = new Request(App.me().getApiV1("goPickup"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        // The handler parses the response body into ApiResult, and the callbacks close over view
        // and mContext.
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                view.hideLoading();
                // Code 0 means the server accepted the action; the list is then reloaded so the
                // item shows its new state.
                if (result.code == 0) {
                    WaitingDriverPresenter.this.onRefresh();
                } else {
                    // Any other code shows the server's own message instead of reloading.
                    ToastUtil.showMessage(mContext, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                view.hideLoading();
                // Network or parse failures get a fixed retry message rather than the exception's
                // details.
                ToastUtil.showMessage(mContext, "请求失败请稍后再试");
            }
        });
    }

    /**
     * 接乘客
     */
    public void driverGetOn(final WorkcarItemInfo driver) {
        view.showLoading("请稍等...");
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        paramMap.put("pickupId", String.valueOf(driver.id));
        String token = TokenUtils.getToken(paramMap);
        paramMap.put("token", token);
        final Request request = new Request(App.me().getApiV1("driverGetOn"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {

            @Override
            protected void onSuccess(ApiResult result, Response res) {
                view.hideLoading();
                if (result.code == 0) {
                    WaitingDriverPresenter.this.onRefresh();
                } else {
                    ToastUtil.showMessage(mContext, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                view.hideLoading();
                ToastUtil.showMessage(mContext, "请求失败请稍后再试");
            }
        });
    }

    /**
     * 完成服务
     */
    public void complete(final WorkcarItemInfo driver) {
        view.showLoading("请稍等...");
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        paramMap.put("pickupId", String.valueOf(driver.id));
        String token = TokenUtils.getToken(paramMap);
        paramMap.put("token", token);
        final Request request = new Request(App.me().getApiV1("completePickup"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                view.hideLoading();
                if (result.code == 0) {
                    WaitingDriverPresenter.this.onRefresh();
                } else {
                    ToastUtil.showMessage(mContext, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                view.hideLoading();
                HttpExcept httpExcept = new HttpExcept(mContext);
                httpExcept.handleException(e);
            }
        });
    }

    /**
     * Dialling is left to Utils.call with the presenter's Context.
     */
    public void makePhoneCall(String phone) {
        Utils.call(mContext, phone);
    }

    /**
     * Passes the coordinates straight to the view, which starts navigation itself.
     */
    public void startNav(double lat, double lon) {
        view.startNav(lat, lon);
    }


    @Override
    public void onRefresh() {
        loadDataFromNetwork();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Unlike the actions, this shows no loading dialog; on success the whole WorkcarListResult
     * goes to showList, and on failure only stopRefresh runs, so the refresh indicator is cleared
     * and the old list stays.
     */
    private void loadDataFromNetwork() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(DriverApp.getInstance().getDriverId()));
        String token = TokenUtils.getToken(paramMap);
        paramMap.put("token", token);
        final Request request = new Request(App.me().getApiV1("queryWorkCar"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        asyncExecutor.execute(request, new HttpModelHandler<WorkcarListResult>() {
            @Override
            protected void onSuccess(WorkcarListResult list, Response res) {
                view.showList(list);
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                view.stopRefresh();
            }
        });
    }

    /**
     * Public entry point for the screen to load the list, for example on first show; it runs the
     * same request as onRefresh.
     */
    public void refresh() {
        loadDataFromNetwork();
    }
}
