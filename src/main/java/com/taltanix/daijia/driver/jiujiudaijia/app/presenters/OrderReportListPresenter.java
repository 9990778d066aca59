/*
 * Drives the pending-report list. Pull-to-refresh reloads the logged-in driver's locally stored
 * orders in status 3 into the activity's adapter, and tapping report opens OrderReportActivity for
 * that order. The whole list comes from one query, so loading more only ends the spinner.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Intent;

import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.OrderReportAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderReportActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderReportListActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

/**
 * 待报单列表：已结算（状态3）未报单的本地订单
 */
public class OrderReportListPresenter implements OrderReportAdapter.ReportListener, XListView.IXListViewListener {

    private final OrderReportListActivity activity;
    private final XListView listView;

    public OrderReportListPresenter(OrderReportListActivity activity, XListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void doReport(Long orderId) {
        // The order ID is passed as a Long under the extra "orderID".
        Intent intent = new Intent(activity, OrderReportActivity.class);
        intent.putExtra("orderID", orderId);
        activity.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Replaces the adapter's data entirely instead of appending to it; activity.adapter must
        // already exist.
        activity.adapter.setOrderInfos(OrderInfo.queryByStatus(DriverApp.getInstance().getDriverId(), 3));
        activity.adapter.notifyDataSetChanged();
        listView.stopRefresh();
        listView.setRefreshTime(TimeUtil.getTime("HH:mm", System.currentTimeMillis()));
    }

    @Override
    public void onLoadMore() {
        // There is never more to load, because onRefresh fetches all matching orders at once.
        listView.stopLoadMore();
    }
}
