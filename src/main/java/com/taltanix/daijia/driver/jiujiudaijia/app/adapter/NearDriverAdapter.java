/*
 * Lists nearby drivers from a private copy of the given list. Each row shows the name with the
 * user name in parentheses, the distance text, and a free or busy label.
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
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近司机列表
 */
public class NearDriverAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<DriverResult> drivers = new ArrayList<DriverResult>();

    public NearDriverAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 复制一份，调用者之后改动列表不影响这里
     */
    public void setDrivers(List<DriverResult> list) {
        // Clearing first makes each call replace the rows instead of adding to them. The caller
        // still has to notify the list view.
        drivers.clear();
        drivers.addAll(list);
    }

    @Override
    public int getCount() {
        return drivers.size();
    }

    @Override
    public Object getItem(int i) {
        return drivers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs change whenever setDrivers replaces the rows.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A recycled row is reused as it is, and all three texts are set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.item_near_driver, null);
        }
        // The parentheses are always written after the name, whatever the user name holds. Only
        // status 0 shows as free; any other value, including unknown ones, shows as busy.
        DriverResult d = drivers.get(i);
        ((TextView) view.findViewById(R.id.near_driver_nickname)).setText(StringUtils.trimToEmpty(d.driverName)
                + "(" + StringUtils.trimToEmpty(d.driverUserName) + ")");
        ((TextView) view.findViewById(R.id.near_driver_distances)).setText(StringUtils.trimToEmpty(d.driverDistance));
        ((TextView) view.findViewById(R.id.near_driver_statue)).setText(d.driverStatus == 0 ? "空闲" : "忙碌");
        return view;
    }
}
