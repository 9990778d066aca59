/*
 * One nearby-driver entry as sent by the server, Serializable with a fixed serialVersionUID so its
 * serialized form stays stable.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import java.io.Serializable;

/**
 * 司机
 */

public class DriverResult implements Serializable {

    private static final long serialVersionUID = 3802049567248720050L;

	public String driverDistance; //司机距离
	public Long driverId; //司机ID
	public String driverHead; //司机头像
	/**
	 * Boxed, so a missing coordinate stays null rather than becoming 0.
	 */
	public Double driverLat; //司机纬度
	public Double driverLng; //司机经度
	public int driverJialing; //司机驾龄
	public double driverMeter;
	public String driverName; //司机名称
	public double driverStar; //司机星级
	public int driverStatus; //司机状态
	public int driverTimes;
	public String driverUserName;
}
