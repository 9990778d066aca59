package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;

/**
 * 候客
 */

public interface IOrderWaitView {

    public void initView();

    public void showInfo(PaoTuiOrder paoTuiOrder);

    public void showInfo(OrderInfo orderInfo);

    public void showWaitView();

    public void showWaitTime(long time);

    public void showOrderNotExists();
}
