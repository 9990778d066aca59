/*
 * Shows the accepted order while the driver travels to the customer: number, booked time, name,
 * place and phone, taken from the orderInfo that OrderBaseActivity loads for orderID. The driver
 * can call the customer, open cancellation, or press start to record arrival. Arrival moves the
 * order to the waiting state and hands over to OrderWaitActivity.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

/**
 * 前往客户所在地：到达后进入等候
 */
public class OrderStartActivity extends OrderBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_start_activity);
        // Every label and handler below reads orderInfo, so a missing order toasts and closes the
        // screen before anything is bound.
        if (orderInfo == null) {
            ToastUtil.showMessage(this, "订单不存在");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.order_accept_ordernum)).setText("工单号：" + StringUtils.trimToEmpty(orderInfo.orderNumber));
        ((TextView) findViewById(R.id.order_accept_booktime)).setText(TimeUtil.getTime("MM-dd HH:mm", orderInfo.serverTime));
        ((TextView) findViewById(R.id.order_accept_consumer)).setText("客户姓名：" + StringUtils.trimToEmpty(orderInfo.clientName));
        ((TextView) findViewById(R.id.order_accept_addr)).setText("预约地点：" + StringUtils.trimToEmpty(orderInfo.fromPlace));
        ((TextView) findViewById(R.id.order_accept_phone)).setText("联系电话：" + StringUtils.trimToEmpty(orderInfo.clientPhone));
        findViewById(R.id.start_btn).setOnClickListener(this);
        findViewById(R.id.order_accept_call).setOnClickListener(this);
        findViewById(R.id.start_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_accept_call:
                Utils.call(this, orderInfo.clientPhone);
                break;
            case R.id.start_cancel: {
                // Cancellation opens on top without finishing this screen, so backing out of it
                // returns here.
                Intent intent = new Intent(this, OrderCancelActivity.class);
                intent.putExtra("orderID", orderID);
                startActivity(intent);
                break;
            }
            case R.id.start_btn: {
                // Arrival is stamped with the device clock and both status fields are set to 2.
                // The order is persisted before the wait screen loads it by id, so that screen
                // sees the new state.
                orderInfo.arriveBookTime = System.currentTimeMillis();
                orderInfo.subStatus = 2;
                orderInfo.status = 2;
                orderInfo.update();
                Intent intent = new Intent(this, OrderWaitActivity.class);
                intent.putExtra("orderID", orderID);
                startActivity(intent);
                // The accept screen underneath is closed as well, so Back from waiting cannot
                // reach the earlier steps.
                AppManager.getAppManager().finishActivity(OrderAcceptActivity.class);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
