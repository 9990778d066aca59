/*
 * Shows orders as rows with number, full date and time, pickup place and real cash, each with a
 * button that passes the row's order id to a ReportListener. Data arrives through setOrderInfos,
 * which replaces the list, or addOrderInfos, which appends to it; clicks do nothing until
 * setListener has been called.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class OrderReportAdapter extends BaseAdapter {
    private List<OrderInfo> orderInfos = new LinkedList<>();
    private LayoutInflater inflater;
    private ReportListener listener;

    public OrderReportAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input clears the held list in place; otherwise the caller's list is kept by
     * reference and later appends go into that same list.
     */
    public void setOrderInfos(List<OrderInfo> orderInfos) {
        if (Utils.isCollectionEmpty(orderInfos)) {
            this.orderInfos.clear();
        } else {
            this.orderInfos = orderInfos;
        }
    }

    /**
     * Appends to whichever list is held, including one handed in by setOrderInfos; a null argument
     * makes addAll throw.
     */
    public void addOrderInfos(List<OrderInfo> orderInfos) {
        this.orderInfos.addAll(orderInfos);
    }

    @Override
    public int getCount() {
        return orderInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return orderInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.em_unwork_item, null);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.un_work_id);
            holder.realCash = (TextView) convertView.findViewById(R.id.un_work_gold);
            holder.bookTime = (TextView) convertView.findViewById(R.id.un_work_item_time);
            holder.bookAddr = (TextView) convertView.findViewById(R.id.un_work_item_add);
            holder.createBtn = (Button) convertView.findViewById(R.id.un_work_item_create_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderInfo orderInfo = orderInfos.get(i);
        holder.orderNumber.setText(StringUtils.trimToEmpty(orderInfo.orderNumber));
        // Unlike the new-order list, the year is included in the formatted serverTime.
        String bookTime = TimeUtil.getTime("yyyy-MM-dd HH:mm", orderInfo.serverTime);
        holder.bookTime.setText(bookTime);
        holder.bookAddr.setText(StringUtils.trimToEmpty(orderInfo.fromPlace));
        // realCash is concatenated as it stands, so its string form decides the digits shown
        // before the yuan sign.
        holder.realCash.setText(orderInfo.realCash + "元");
        // Rebound on every call so a recycled row reports this position's order id.
        holder.createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doReport(orderInfo.id);
                }
            }
        });
        return convertView;
    }

    /**
     * Static so holders keep no reference to the adapter instance.
     */
    static final class ViewHolder {
        TextView orderNumber;
        TextView phone;
        TextView realCash;
        TextView bookTime;
        TextView bookAddr;
        Button createBtn;
    }

    public interface ReportListener {
        void doReport(Long orderId);
    }
}
