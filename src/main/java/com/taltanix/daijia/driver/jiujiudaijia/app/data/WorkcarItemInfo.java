package com.taltanix.daijia.driver.jiujiudaijia.app.data;

/**
 * 等待工作车接送的司机
 */
public class WorkcarItemInfo {
    public long id;
}
