/*
 * A created recharge order: recharge type, amount, order id and creation time.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

/**
 * 创建充值信息返回
 */

public class RechargeResult {

    public Integer rechargeType;
    public double money;
    public String orderId;
    public long created;

}
