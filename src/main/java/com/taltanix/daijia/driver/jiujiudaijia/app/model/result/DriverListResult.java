/*
 * Response carrying a list of DriverInfo entries under data, alongside the inherited code and
 * message.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;

import java.util.List;

/**
 * 司机列表
 */

public class DriverListResult extends BaseResult {

    public List<DriverInfo> data;

}
