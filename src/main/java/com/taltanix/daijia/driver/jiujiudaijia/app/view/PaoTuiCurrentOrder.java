/*
 * Lists the driver's local errand orders, executing ones first and new ones after, and opens the
 * next step for the order tapped. load rereads both queries into a shared list on every resume and
 * whenever the cancel broadcast arrives, and OrderAdapter renders that list. The static instance
 * points to the live screen from its creation until its own destruction.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前跑腿订单：本地的新任务与执行中的任务，点一单进入它的下一步（新任务去取货等候，执行中的去计价）
 */
public class PaoTuiCurrentOrder extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Cleared in onDestroy only when it still points to this screen, so a newer screen's reference
     * survives an older one being destroyed.
     */
    public static PaoTuiCurrentOrder instance;

    private final List<PaoTuiOrder> orders = new ArrayList<PaoTuiOrder>();
    private final OrderAdapter adapter = new OrderAdapter();

    /**
     * 跑腿订单被收回或销掉后重读列表
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.paotui_current_order);
        ListView list = (ListView) findViewById(R.id.current_paotui_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Registered in onCreate and unregistered in onDestroy, so the list also refreshes while
        // the screen is in the background.
        registerReceiver(cancelReceiver, new IntentFilter(OrderBaseActivity.PAOTUI_ACTION_ORDER_CANCEL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        long driverId = mApp.getDriverId();
        // The list is cleared and refilled, never merged, so an order removed from storage
        // disappears. An order returned by both queries would appear twice.
        orders.clear();
        orders.addAll(PaoTuiOrder.findExecuteTask(driverId));
        orders.addAll(PaoTuiOrder.queryNewTask(driverId));
        adapter.notifyDataSetChanged();
        // The empty-state view shows only when both queries return nothing.
        findViewById(R.id.no_my_order).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cancelReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaoTuiOrder order = orders.get(position);
        // Status 3 means the errand is executing and opens the meter; any other status starts at
        // the wait screen. Both screens need the "paotui" extra.
        Intent intent = new Intent(this, order.status == 3 ? OrderTheMeterActivity.class : OrderWaitActivity.class);
        intent.putExtra("orderID", order.orderId);
        intent.putExtra("paotui", true);
        startActivity(intent);
    }

    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return orders.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A row is inflated only when there is no recycled view. The fields are looked up and
            // set on every call, so a recycled row shows the new order.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_paotui_order, null);
            }
            PaoTuiOrder o = orders.get(i);
            ((TextView) view.findViewById(R.id.txt_paotui_number)).setText(StringUtils.trimToEmpty(o.orderNo));
            ((TextView) view.findViewById(R.id.txt_paotui_title)).setText((o.status == 3 ? "[执行中] " : "[新任务] ") + StringUtils.trimToEmpty(o.title));
            ((TextView) view.findViewById(R.id.txt_paotui_content)).setText(StringUtils.trimToEmpty(o.content));
            ((TextView) view.findViewById(R.id.txt_paotui_deliverAddress)).setText(StringUtils.trimToEmpty(o.deliverAddress));
            ((TextView) view.findViewById(R.id.txt_paotui_time)).setText(TimeUtil.getTime("MM-dd HH:mm", o.deliverTime));
            ((TextView) view.findViewById(R.id.txt_paotui_shouldpay)).setText(NumberUtils.format(o.shouldPay) + "元");
            return view;
        }
    }
}
