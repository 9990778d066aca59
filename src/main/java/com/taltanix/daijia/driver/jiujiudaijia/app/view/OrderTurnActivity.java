/*
 * Lists the drivers who can take over the current order and transfers it to the one the driver
 * picks. loadDrivers calls queryTurnDrivers on create and on each refresh and fills
 * OrderTurnAdapter. The adapter calls doTurn with the chosen driver id, which posts turnOrder and,
 * on success, removes the local order and closes both this screen and the accept screen. Both
 * requests share one executor and the base fields built by params.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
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
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.OrderTurnAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverListResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;

import java.util.LinkedHashMap;

/**
 * 转单：列出服务器给出的可接单司机，把订单转给其中一位
 */
public class OrderTurnActivity extends OrderBaseActivity implements OrderTurnAdapter.OrderTurnListener {

    private OrderTurnAdapter adapter;
    private HttpAsyncExecutor asyncExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_turn);
        // The header and both requests need orderInfo and its id, so a missing order closes the
        // screen before anything is set up.
        if (orderInfo == null) {
            ToastUtil.showMessage(this, "订单不存在");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.turn_order_number)).setText("工单号：" + StringUtils.trimToEmpty(orderInfo.orderNumber));
        ((TextView) findViewById(R.id.turn_order_address)).setText("预约地点：" + StringUtils.trimToEmpty(orderInfo.fromPlace));
        ((TextView) findViewById(R.id.turn_order_time)).setText(TimeUtil.getTime("MM-dd HH:mm", orderInfo.serverTime));
        adapter = new OrderTurnAdapter(this);
        adapter.setListener(this);
        ((ListView) findViewById(R.id.turn_order_list)).setAdapter(adapter);
        // One executor serves both requests for the life of the screen.
        asyncExecutor = HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(this));
        findViewById(R.id.turn_order_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDrivers();
            }
        });
        loadDrivers();
    }

    /**
     * Builds the common fields in a fixed order. Callers add their own fields and then the token,
     * which is computed over everything inserted before it.
     */
    private LinkedHashMap<String, String> params() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("driverID", String.valueOf(mApp.getDriverId()));
        paramMap.put("orderID", String.valueOf(orderID));
        return paramMap;
    }

    private void loadDrivers() {
        LinkedHashMap<String, String> paramMap = params();
        // The token is computed on the map as built, then added as the last entry.
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("queryTurnDrivers"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        asyncExecutor.execute(request, new HttpModelHandler<DriverListResult>() {
            @Override
            protected void onSuccess(DriverListResult result, Response res) {
                // Code 0 replaces the adapter's list. Any other code keeps the shown list and
                // displays the server message.
                if (result.code == 0) {
                    adapter.setDriverInfos(result.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage(OrderTurnActivity.this, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(OrderTurnActivity.this).handleException(e);
            }
        });
    }

    @Override
    public void doTurn(View view, Long driverId) {
        LinkedHashMap<String, String> paramMap = params();
        // The target driver is inserted before the token, so the token covers it.
        paramMap.put("toDriverID", String.valueOf(driverId));
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("turnOrder"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                if (result.code == 0) {
                    // After a successful transfer the order no longer belongs to this driver. Its
                    // local record and extra info are removed, and the accept screen, which would
                    // still show it, is closed.
                    orderInfo.delete();
                    OrderExtInfo.delete(orderID);
                    ToastUtil.showMessage(OrderTurnActivity.this, "转单成功");
                    AppManager.getAppManager().finishActivity(OrderAcceptActivity.class);
                    finish();
                } else {
                    // On a failure code the order stays local and the screen stays open, so
                    // another driver can be chosen.
                    ToastUtil.showMessage(OrderTurnActivity.this, result.message);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                new HttpExcept(OrderTurnActivity.this).handleException(e);
            }
        });
    }
}
