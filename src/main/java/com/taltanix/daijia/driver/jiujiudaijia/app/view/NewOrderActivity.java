package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 新订单弹窗（代驾或跑腿）：接单或拒单
 */
public class NewOrderActivity extends Activity implements View.OnClickListener {

    private long orderId;
    private boolean paotui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_order_new_popup);
        orderId = getIntent().getLongExtra("newPopupOrderId", 0);
        paotui = "paotui".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.order_new_popup_name)).setText(paotui ? "新跑腿订单" : "新代驾订单");
        ((TextView) findViewById(R.id.order_new_popup_number)).setText(getIntent().getStringExtra("newPopupOrderNumber"));
        ((TextView) findViewById(R.id.order_new_popup_date)).setText(getIntent().getStringExtra("newPopupServerTime"));
        ((TextView) findViewById(R.id.order_new_popup_address)).setText(getIntent().getStringExtra("newPopupAddress"));
        findViewById(R.id.order_new_popup_accept).setOnClickListener(this);
        findViewById(R.id.order_new_popup_refused).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent stop = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_STOP_PLAY");
        stop.setPackage(getPackageName());
        startService(stop);
        final boolean accept = v.getId() == R.id.order_new_popup_accept;
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(DriverApp.getInstance().getDriverId()));
        paramMap.put("orderID", String.valueOf(orderId));
        paramMap.put("token", TokenUtils.getToken(paramMap));
        String path = (accept ? "accept" : "refuse") + (paotui ? "Errand" : "Order");
        Request request = new Request(App.me().getApiV1(path));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                if (result.code != 0) {
                    ToastUtil.showMessage(NewOrderActivity.this, result.message);
                } else if (accept && paotui) {
                    PaoTuiOrder.saveJson(result.data);
                    startActivity(new Intent(NewOrderActivity.this, PaoTuiCurrentOrder.class));
                } else if (accept) {
                    OrderInfo.saveJson(result.data);
                    Intent intent = new Intent(NewOrderActivity.this, OrderAcceptActivity.class);
                    intent.putExtra("orderID", orderId);
                    startActivity(intent);
                } else {
                    OrderInfo order = OrderInfo.findByID(orderId);
                    if (order != null) {
                        order.delete();
                    }
                }
                finish();
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(NewOrderActivity.this).handleException(e);
            }
        });
    }
}
