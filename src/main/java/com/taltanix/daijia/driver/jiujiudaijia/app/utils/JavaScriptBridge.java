/*
 * Object exposed to the settlement web page. The page reads the order's fare figures with
 * getOrder, reports that it has loaded with pageLoaded, and submits the amount collected and the
 * pay type with complete. complete signs and posts to completeTask; on success it marks the local
 * order settled (status 3), clears the executing-order flag and closes the activity. Methods
 * marked @JavascriptInterface are called on a WebView background thread, so UI work is moved to
 * the main thread.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressHUD;

import java.util.LinkedHashMap;

/**
 * 结算页面（assets/completetask.html）通过 "app" 调用的接口
 */
public class JavaScriptBridge {

    private final Context context;
    private final Long orderID;
    private final long driverId;
    private final WebView webView;
    private final ProgressHUD progressHUD;
    private final Activity activity;

    public JavaScriptBridge(Context context, Long orderID, long driverId, WebView webView, ProgressHUD progressHUD, Activity activity) {
        this.context = context;
        this.orderID = orderID;
        this.driverId = driverId;
        this.webView = webView;
        this.progressHUD = progressHUD;
        this.activity = activity;
    }

    /**
     * 订单的金额与里程，json
     */
    @JavascriptInterface
    public String getOrder() {
        // Read fresh from the local store on every call.
        OrderInfo order = OrderInfo.findByID(orderID);
        JsonObject o = new JsonObject();
        if (order != null) {
            o.addProperty("orderNumber", order.orderNumber);
            o.addProperty("mileage", order.mileage);
            o.addProperty("waitedTime", order.waitedTime);
            o.addProperty("qbFee", order.qbFee);
            o.addProperty("disFee", order.disFee);
            o.addProperty("waitFee", order.waitFee);
            o.addProperty("shouldCash", order.shouldCash);
        }
        // Returns "{}" when the order is not found, so the page always gets valid JSON.
        return o.toString();
    }

    /**
     * 页面加载完成
     */
    @JavascriptInterface
    public void pageLoaded() {
        // This method is called from the JavaScript thread, so the HUD must be dismissed on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }
            }
        });
    }

    /**
     * 按实收金额和支付方式结算
     */
    @JavascriptInterface
    public void complete(final String realCash, final String payType) {
        final OrderInfo order = OrderInfo.findByID(orderID);
        // realCash must be whole digits only: "35" passes, while "35.5", "" or "-5" get the
        // prompt, and so does a missing order. The toast works from this thread because ToastUtil
        // posts to the main looper.
        if (order == null || !realCash.matches("^\\d+$")) {
            ToastUtil.showMessage(context, "请输入实收金额");
            return;
        }
        // Insertion order is the signing order used by TokenUtils, and token is added after every
        // other entry.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(driverId));
        paramMap.put("orderID", String.valueOf(orderID));
        paramMap.put("shouldCash", String.valueOf(order.shouldCash));
        paramMap.put("realCash", realCash);
        paramMap.put("mileage", String.valueOf(order.mileage));
        paramMap.put("waitedTime", String.valueOf(order.waitedTime));
        paramMap.put("travelTime", String.valueOf(order.travelTime));
        paramMap.put("payType", payType);
        // The timer tap time is sent as the wait start, and the outset time as the travel start.
        paramMap.put("waitStartTime", String.valueOf(order.timerTapTime));
        paramMap.put("travelBeginTime", String.valueOf(order.outsetTime));
        paramMap.put("carNumber", "");
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("completeTask"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(context)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // The local order changes only after the server accepts; status 3 is what the
                // pending-report list loads. On a non-zero code the server's message is shown and
                // nothing is stored.
                if (result.code == 0) {
                    // Cannot fail here, since realCash was checked to be digits only.
                    order.realCash = Double.parseDouble(realCash);
                    order.payType = payType;
                    order.status = 3;
                    order.update();
                    DriverApp.getInstance().setOrderExecute(false);
                    ToastUtil.showMessage(context, "结算成功");
                    activity.finish();
                } else {
                    ToastUtil.showMessage(context, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(context).handleException(e);
            }
        });
    }
}
