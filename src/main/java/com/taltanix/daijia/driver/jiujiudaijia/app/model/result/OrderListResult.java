/*
 * Response listing OrderInfo entries under data; GrabListPresenter reads it to fill the grab list.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;

import java.util.List;

/**
 * 订单列表
 */

public class OrderListResult extends BaseResult {

    public List<OrderInfo> data;

}
