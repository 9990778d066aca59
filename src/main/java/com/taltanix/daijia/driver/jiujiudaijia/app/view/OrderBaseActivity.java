package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;

/**
 * 订单界面基类：从intent取orderID并加载订单；推送把订单收回或销掉后关闭界面
 */
public class OrderBaseActivity extends BaseActivity {

    public static final String ACTION_ORDER_CANCEL = "com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_ORDER_CANCEL";
    public static final String PAOTUI_ACTION_ORDER_CANCEL = "com.taltanix.daijia.driver.jiujiudaijia.app.view.PAOTUI_ACTION_ORDER_CANCEL";

    protected Long orderID;

    protected OrderInfo orderInfo;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!OrderInfo.exists(orderID) && PaoTuiOrder.findByID(orderID) == null) {
                ToastUtil.showMessage(OrderBaseActivity.this, "订单已被取消");
                mApp.setOrderExecute(false);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderID = getIntent().getLongExtra("orderID", 0);
        orderInfo = OrderInfo.findByID(orderID);
        IntentFilter filter = new IntentFilter(ACTION_ORDER_CANCEL);
        filter.addAction(PAOTUI_ACTION_ORDER_CANCEL);
        registerReceiver(cancelReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }
}
