package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.WorkcarListResult;

/**
 * 排队司机
 */

public interface IWaitingDriverView {

    public void initView();

    public void stopRefresh();

    public void showList(WorkcarListResult data);//这里所使用的所包装的类型 为 直接从接口调用后 获取到的数据类型

    public void showLoading(String msg);

    public void hideLoading();

    public void startNav(double latitude, double longitude);
}
