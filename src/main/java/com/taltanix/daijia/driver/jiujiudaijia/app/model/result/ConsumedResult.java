/*
 * One consumption record: creation time, amount and transaction type.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

/**
 * 消费记录
 */
public class ConsumedResult {

    public long created;

    public double money;

    public String type; //交易类型

}
