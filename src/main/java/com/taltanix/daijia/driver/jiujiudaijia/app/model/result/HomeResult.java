/*
 * Home screen payload: the driver, settings, statistics, and orders split into new, in-progress
 * and finished lists. It does not extend BaseResult, so it carries no code or message of its own.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.StatisticsInfo;

import java.util.List;

public class HomeResult {

	public DriverInfo driver;
	
	public List<OrderInfo> newTasks;
	
	public List<OrderInfo> excuteTasks;
	
	public List<OrderInfo> finishTasks;
	
	public SettingInfo setting;
	
	public StatisticsInfo statistics;
}
