/*
 * Plain holder for one driver waiting for a work car, with contact details, position, request time
 * and a numeric progress state.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

/**
 * 等待工作车接送的司机
 */
public class WorkcarItemInfo {
    public long id;
    public String name;
    public String number;       //工号
    public String phone;
    public String address;
    public double latitude;
    public double longitude;
    public long requestTime;    //请求时间
    public int state;           //0 等待，1 去接，2 已上车，3 完成
}
