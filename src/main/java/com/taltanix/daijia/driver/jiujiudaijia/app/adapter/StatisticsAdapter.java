/*
 * Lists orders for statistics. Each row shows the order number, the amount in yuan, a month-day
 * time and the pickup place. The row's views are looked up once per inflated view and kept in a
 * ViewHolder tag, so recycled rows skip findViewById.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.NumberUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;

import java.util.LinkedList;
import java.util.List;

/**
 *统计适配器
 */
public class StatisticsAdapter extends BaseAdapter {

    /**
     * Starts empty so the list can be drawn before setOrders is called. setOrders then replaces it
     * with the caller's own list.
     */
    private List<OrderInfo> orders = new LinkedList<>();
    private LayoutInflater inflater;

    public StatisticsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored without a check. It must not be null, because getCount reads its size
     * directly.
     */
    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
    }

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
        // The position doubles as the ID, so IDs shift whenever the list changes.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means a fresh row. Otherwise the holder comes from the tag, which
        // works only because every view passed back was made by this method.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.statistics_item, null);
            holder.id = (TextView) convertView.findViewById(R.id.work_id);
            holder.gold = (TextView) convertView.findViewById(R.id.work_gold);
            holder.time = (TextView) convertView.findViewById(R.id.statistics_item_time);
            holder.add = (TextView) convertView.findViewById(R.id.statistics_item_add);
            // getTag reads this holder back when the row is reused. Without it getTag would return
            // null, and the setText calls below would fail.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderInfo order = orders.get(i);
        holder.id.setText(StringUtils.trimToEmpty(order.orderNumber));
        // The amount goes through NumberUtils.format before "元" is appended.
        holder.gold.setText(NumberUtils.format(order.realCash) + "元");
        // Month and day only, with no year, unlike the report list.
        holder.time.setText(TimeUtil.getTime("MM-dd HH:mm", order.serverTime));
        // The same four views are set on every bind, so a recycled row shows only the current
        // order's values.
        holder.add.setText(StringUtils.trimToEmpty(order.fromPlace));

        return convertView;
    }

    /**
     * Caches the row's TextViews. It is filled once when the row is inflated and travels with the
     * view as its tag.
     */
    static final class ViewHolder {
        TextView id;
        TextView phone;
        TextView gold;
        TextView time;
        TextView add;
    }

}
