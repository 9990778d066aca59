package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;

/**
 * 计费
 */

public interface IOrderTheMeterView {

    public void initView();

    public void showOrderNotExists();

    public void showTravelTime(long time);

    public void showOrderInfo(OrderInfo orderInfo);

    public void showOrderInfo(PaoTuiOrder paoTuiOrder);
}
