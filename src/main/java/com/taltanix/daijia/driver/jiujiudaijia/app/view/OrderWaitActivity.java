/*
 * Shows an order at the pickup point and counts waiting time until the driver starts the trip.
 * Plain orders use OrderWaitPresenter; errand orders, flagged by the "paotui" extra, use
 * PaoTuiOrderWaitPresenter. Each presenter is built with this activity as its IOrderWaitView,
 * whose methods here build the views, show the order details and display the wait time. Pause and
 * resume are forwarded only after an order was shown. The bottom button starts the trip: plain
 * orders continue to OrderTargetActivity, errand orders save a starting checkpoint and go to
 * OrderTheMeterActivity.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiCheckPoint;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.IOrderWaitView;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.OrderWaitPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.PaoTuiOrderWaitPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ToastUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

import java.util.Locale;

/**
 * 候客：到达后计等候时间，出发后去填目的地
 */
public class OrderWaitActivity extends OrderBaseActivity implements IOrderWaitView, View.OnClickListener {

    private OrderWaitPresenter presenter;
    private PaoTuiOrderWaitPresenter paoTuiPresenter;
    /**
     * Set by showInfo(PaoTuiOrder) and replaced by a fresh read in startErrand.
     */
    private PaoTuiOrder paoTuiOrder;
    private TextView waitTime;
    /**
     * Customer phone from whichever showInfo ran last; the call button dials it.
     */
    private String phone;

    /**
     * 订单存在时presenter才有订单可计时
     */
    private boolean hasOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("paotui", false)) {
            // Only one presenter is created and the other stays null. The null checks in the
            // lifecycle and click handlers use that to choose the mode.
            paoTuiPresenter = new PaoTuiOrderWaitPresenter(this, this, orderID);
            paoTuiPresenter.init();
        } else {
            presenter = new OrderWaitPresenter(this, this, orderID);
            presenter.init();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.order_wait_activity);
        waitTime = (TextView) findViewById(R.id.order_wait_time);
        findViewById(R.id.order_wait_call).setOnClickListener(this);
        findViewById(R.id.cancle_order_wait).setOnClickListener(this);
        findViewById(R.id.wait_bottom_btn).setOnClickListener(this);
    }

    @Override
    public void showInfo(OrderInfo order) {
        // Records that an order was shown, which turns on forwarding of onResume and onPause.
        hasOrder = true;
        phone = order.clientPhone;
        ((TextView) findViewById(R.id.order_wait_ordernum)).setText("工单号：" + StringUtils.trimToEmpty(order.orderNumber));
        ((TextView) findViewById(R.id.order_wait_consumer)).setText("客户姓名：" + StringUtils.trimToEmpty(order.clientName));
        ((TextView) findViewById(R.id.order_wait_addr)).setText("预约地点：" + StringUtils.trimToEmpty(order.fromPlace));
        ((TextView) findViewById(R.id.order_wait_phone)).setText("联系电话：" + StringUtils.trimToEmpty(order.clientPhone));
        ((TextView) findViewById(R.id.order_wait_memo)).setText(StringUtils.trimToEmpty(order.memo));
    }

    @Override
    public void showInfo(PaoTuiOrder order) {
        hasOrder = true;
        paoTuiOrder = order;
        phone = order.passengerPhone;
        ((TextView) findViewById(R.id.order_wait_ordernum)).setText("订单号：" + StringUtils.trimToEmpty(order.orderNo));
        ((TextView) findViewById(R.id.order_wait_consumer)).setText("客户姓名：" + StringUtils.trimToEmpty(order.passengerName));
        ((TextView) findViewById(R.id.order_wait_addr)).setText("取货地点：" + StringUtils.trimToEmpty(order.deliverAddress));
        ((TextView) findViewById(R.id.order_wait_phone)).setText("联系电话：" + StringUtils.trimToEmpty(order.passengerPhone));
        ((TextView) findViewById(R.id.order_wait_memo)).setText(StringUtils.trimToEmpty(order.content));
        // Errand orders get no cancel button on this screen.
        findViewById(R.id.cancle_order_wait).setVisibility(View.GONE);
    }

    @Override
    public void showWaitView() {
        waitTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWaitTime(final long time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Splits seconds into minutes and seconds, e.g. 125 gives "02:05", and minutes
                // above 99 print with more digits. runOnUiThread lets this be called from any
                // thread.
                waitTime.setText(String.format(Locale.CHINA, "%02d:%02d", time / 60, time % 60));
            }
        });
    }

    @Override
    public void showOrderNotExists() {
        ToastUtil.showMessage(this, "订单不存在");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The errand presenter is checked first; otherwise the plain presenter is the only one
        // created.
        if (paoTuiPresenter != null && hasOrder) {
            paoTuiPresenter.onResume();
        } else if (hasOrder) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (paoTuiPresenter != null && hasOrder) {
            paoTuiPresenter.onPause();
        } else if (hasOrder) {
            presenter.onPause();
        }
        super.onPause();
    }

    /**
     * 跑腿出发：记下时间，订单进入执行中，在当前位置放下跑腿点开始累计里程，然后进入计价
     */
    private void startErrand() {
        // startDrive runs before the reload, so the status set below is written onto the order as
        // stored after it.
        paoTuiPresenter.startDrive();
        paoTuiOrder = PaoTuiOrder.findByID(orderID);
        paoTuiOrder.status = 3;
        paoTuiOrder.update();
        // If no location is known, no starting checkpoint is saved.
        Location loc = mApp.getLastKnownLocation();
        if (loc != null) {
            PaoTuiCheckPoint point = new PaoTuiCheckPoint();
            // Checkpoints are keyed by the order id, the same id PaoTuiCheckPoint.delete receives
            // when the errand finishes.
            point.id = orderID;
            point.checkLat = loc.getLatitude();
            point.checkLng = loc.getLongitude();
            point.checkTime = loc.getTime();
            point.save();
        }
        Intent intent = new Intent(this, OrderTheMeterActivity.class);
        intent.putExtra("orderID", orderID);
        // This extra puts the meter into errand mode.
        intent.putExtra("paotui", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_wait_call:
                Utils.call(this, phone);
                break;
            case R.id.cancle_order_wait: {
                Intent intent = new Intent(this, OrderCancelActivity.class);
                intent.putExtra("orderID", orderID);
                startActivity(intent);
                break;
            }
            case R.id.wait_bottom_btn: {
                // Errand orders branch to startErrand and never touch the plain presenter, which
                // is null in that mode.
                if (paoTuiPresenter != null) {
                    startErrand();
                    break;
                }
                presenter.startDrive();
                Intent intent = new Intent(this, OrderTargetActivity.class);
                intent.putExtra("orderID", orderID);
                startActivity(intent);
                // Finishing keeps Back from returning to the wait screen once the trip has
                // started.
                finish();
                break;
            }
            default:
                break;
        }
    }
}
