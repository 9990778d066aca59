/*
 * Response listing WorkcarItemInfo entries under data; IWaitingDriverView.showList takes it whole.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model.result;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.WorkcarItemInfo;

import java.util.List;

/**
 * 直接调用接口所获取到的类
 */

public class WorkcarListResult extends BaseResult {

    public List<WorkcarItemInfo> data;

}
