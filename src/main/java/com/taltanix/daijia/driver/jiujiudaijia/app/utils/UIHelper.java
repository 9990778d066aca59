/*
 * Opens OrderTheMeterActivity for an order, passing its ID as the long extra "orderID". No
 * NEW_TASK flag is set, so the context must be an Activity.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.content.Context;
import android.content.Intent;

import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderTheMeterActivity;

/**
 * 界面跳转
 */
public class UIHelper {

    /**
     * 打开订单的计价界面
     */
    public static void redirectToMeter(Context context, long orderId) {
        Intent intent = new Intent(context, OrderTheMeterActivity.class);
        intent.putExtra("orderID", orderId);
        context.startActivity(intent);
    }
}
