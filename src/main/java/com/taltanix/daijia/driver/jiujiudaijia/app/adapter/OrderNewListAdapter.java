/*
 * Binds a list of orders to rows showing number, time, client, company, pickup place, type and
 * memo, each row with accept, refuse and transfer buttons. The host hands in orders through
 * setOrderInfos and a listener through setListener. Each button click passes that row's order id
 * to the listener, or does nothing while none is set. The driver record and the settings record
 * are read at construction and again on each setOrderInfos, and getView uses them to decide
 * whether the transfer area is shown.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.CompanyInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 *   新单接收
 */
public class OrderNewListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before any data arrives; setOrderInfos may swap in the
     * caller's own list.
     */
    private List<OrderInfo> orderInfos = new LinkedList<>();
    private LayoutInflater inflater;
    private OrderNewListener listener;
    /**
     * Cached driver and settings records; getView reads workCar and the two transfer flags from
     * them for every row.
     */
    private DriverInfo driverInfo;
    private SettingInfo settingInfo;
    public OrderNewListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        driverInfo = DriverInfo.findByID(DriverApp.getInstance().getDriverId());
        settingInfo = SettingInfo.findOne();
    }

    /**
     * Null or empty input clears the held list in place; otherwise the given list is kept by
     * reference, not copied, so a later clear on empty input empties that same list. No observers
     * are notified here.
     */
    public void setOrderInfos(List<OrderInfo> orderInfos) {
        if (Utils.isCollectionEmpty(orderInfos)) {
            this.orderInfos.clear();
        } else {
            this.orderInfos = orderInfos;
        }
        // Reloaded on each refresh so transfer visibility follows the latest driver and settings
        // records rather than those read at construction.
        driverInfo = DriverInfo.findByID(DriverApp.getInstance().getDriverId());
        settingInfo = SettingInfo.findOne();
    }

    public void setListener(OrderNewListener listener) {
        this.listener = listener;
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
        // Row ids are positions, so they change whenever the list is replaced.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its
        // ViewHolder back through the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.order_new_item, null);
            holder.orderNumber = (TextView) view.findViewById(R.id.order_new_ordernum);
            holder.bookTime = (TextView) view.findViewById(R.id.order_new_time);
            holder.consumer = (TextView) view.findViewById(R.id.order_new_consumer);
            holder.bookAddr = (TextView) view.findViewById(R.id.order_new_address);
            holder.bookType = (TextView) view.findViewById(R.id.order_new_ordertype);
            holder.company = (TextView) view.findViewById(R.id.order_new_company);
            holder.memo = (TextView) view.findViewById(R.id.order_new_memo);
            holder.accept = (Button) view.findViewById(R.id.order_new_accept);
            holder.refuse = (Button) view.findViewById(R.id.order_new_refuse);
            holder.turn = (Button) view.findViewById(R.id.order_new_turn);
            holder.orderturn = (RelativeLayout) view.findViewById(R.id.orderturn);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every text is set again on each call because a recycled row still shows the previous
        // order's values.
        final OrderInfo order = orderInfos.get(i);
        holder.orderNumber.setText(StringUtils.trimToEmpty(order.orderNumber));
        String datetime = TimeUtil.getTime("MM-dd HH:mm", order.serverTime);
        holder.bookTime.setText(datetime);
        holder.consumer.setText("客户姓名 ："+ StringUtils.trimToEmpty(order.clientName));
        // With no company matching order.companyID, only the bare label is set, so a recycled row
        // never keeps another order's company.
        CompanyInfo companyInfo = CompanyInfo.findByID(order.companyID);
        if (companyInfo != null){
            holder.company.setText("所属公司："+ StringUtils.trimToEmpty(companyInfo.abbreviation));
        }else{
            holder.company.setText("所属公司：");
        }
        holder.bookAddr.setText("预约地点 ："+ StringUtils.trimToEmpty(order.fromPlace));
        // Type text is the trimmed orderType followed by whatever StringUtils.getOrderType returns
        // for orderCarType.
        String type = StringUtils.trimToEmpty(order.orderType)+ StringUtils.getOrderType(order.orderCarType);
        holder.bookType.setText("订单类型  ："+type);
        holder.memo.setText("订单备注 ：" + StringUtils.trimToEmpty(order.memo));

        // Listeners are rebound on every call so the captured order belongs to this position, not
        // to the one the recycled row showed before.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doAccept(order.id);
                }
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doRefuse(order.id);
                }
            }
        });
        // Work-car drivers follow allowWorkCarZhuandan and other drivers allowDriverZhuandan; for
        // example workCar true with allowWorkCarZhuandan false sets the transfer area to GONE, so
        // it takes no space in the row.
        if(driverInfo.workCar){
            if (settingInfo.allowWorkCarZhuandan){
                holder.orderturn.setVisibility(View.VISIBLE);
            }else {
                holder.orderturn.setVisibility(View.GONE);
            }
        }else {
            if (settingInfo.allowDriverZhuandan){
                holder.orderturn.setVisibility(View.VISIBLE);
            }else {
                holder.orderturn.setVisibility(View.GONE);
            }
        }

        holder.turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doTurn(order.id);
                }
            }
        });
        return view;
    }

     class ViewHolder {
        TextView orderNumber;
        TextView bookTime;
        TextView consumer;
        TextView bookAddr;
        TextView bookType;
        TextView company;
        TextView memo;
        Button accept;
        Button refuse;
        Button turn;
        RelativeLayout orderturn;
    }

    /**
     * Implemented by the host; each method receives the id of the order whose row button was
     * clicked.
     */
    public interface OrderNewListener {
        void doAccept(Long orderId);

        void doRefuse(Long orderId);

        void doTurn(Long orderId);
    }
}
