/*
 * Plain holder of a driver's finished order count and total income.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

/**
 * 司机的完成单统计
 */
public class StatisticsInfo {
    public int finishCount;     //完成单数
    public double totalCash;    //总收入
}
