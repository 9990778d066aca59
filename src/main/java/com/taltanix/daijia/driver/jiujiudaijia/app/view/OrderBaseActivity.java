package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.os.Bundle;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;

/**
 * 订单界面基类：从intent取orderID并加载订单
 */
public class OrderBaseActivity extends BaseActivity {

    protected Long orderID;

    protected OrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderID = getIntent().getLongExtra("orderID", 0);
        orderInfo = OrderInfo.findByID(orderID);
    }
}
