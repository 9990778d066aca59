/*
 * Shows orders that can be grabbed, one row each with its order number, time and pickup place,
 * plus a button that sends a grab request for that row's order. The request is a signed POST run
 * asynchronously. On result code 0 the returned order data is saved locally and the accept screen
 * opens with the order ID; any other code shows the server's message as a toast. Network failures
 * are handed to HttpExcept.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderAcceptActivity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 抢单列表，每行一个抢单按钮
 */
public class GrabAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty so that getCount works before setOrders is called.
     */
    private List<OrderInfo> orders = new LinkedList<OrderInfo>();

    public GrabAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOrders(List<OrderInfo> orders) {
        // Stores the caller's list itself, so later changes the caller makes show up here. The
        // list must not be null, and the caller has to call notifyDataSetChanged.
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs shift whenever the list changes.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            // A view passed back by the list is reused, so every text and the click listener are
            // set again below for the current row.
            view = inflater.inflate(R.layout.grab_one_item, null);
        }
        final OrderInfo order = orders.get(i);
        ((TextView) view.findViewById(R.id.grab_order_num)).setText("工单号：" + StringUtils.trimToEmpty(order.orderNumber));
        ((TextView) view.findViewById(R.id.grab_order_time)).setText(TimeUtil.getTime("MM-dd HH:mm", order.serverTime));
        ((TextView) view.findViewById(R.id.grab_order_address)).setText("预约地点：" + StringUtils.trimToEmpty(order.fromPlace));
        // A new listener is set on every bind and captures this position's order, so a recycled
        // row never grabs the order it showed before.
        view.findViewById(R.id.grab_item_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grab(order.id);
            }
        });
        return view;
    }

    /**
     * 抢单，成功后打开接单界面
     */
    private void grab(final long orderId) {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        // The driver ID is read from preferences when the button is clicked, not when the row was
        // drawn.
        paramMap.put("driverId", String.valueOf(DriverApp.getInstance().getDriverId()));
        paramMap.put("orderId", String.valueOf(orderId));
        // The token is added last because it is computed over the parameters already in the map.
        paramMap.put("token", TokenUtils.getToken(paramMap));
        Request request = new Request(App.me().getApiV1("getRushOrder"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        // The adapter's context builds the client and later starts the accept screen, so it has to
        // be able to start activities.
        HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(context)).execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // Code 0 is the only success value. For any other code the server's message is
                // shown and no screen opens.
                if (result.code == 0) {
                    // The order is saved before the accept screen starts, so it is already in
                    // local storage when that screen opens.
                    OrderInfo.saveJson(result.data);
                    ToastUtil.showMessage(context, "恭喜你，抢单成功^_^");
                    Intent intent = new Intent(context, OrderAcceptActivity.class);
                    // The extra key is "orderID" and its value is a long.
                    intent.putExtra("orderID", orderId);
                    context.startActivity(intent);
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
