/*
 * Plain holder for one rebate entry: a date value, a memo text and an amount.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

/**
 * 返利记录
 */
public class MyMemoInfo {
    public long date;
    public String memo;
    public double money;
}
