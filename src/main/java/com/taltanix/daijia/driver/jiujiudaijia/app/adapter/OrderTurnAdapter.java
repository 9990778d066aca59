/*
 * Lists candidate drivers for handing an order over, one row per DriverInfo with realname and
 * username, age, jialing, distance and a round photo. Photos load through a Volley ImageLoader
 * over one static request queue, decoded to at most 50dp square and cropped round by
 * Utils.toRoundBitmap. A placeholder shows when a driver has no photo, the load fails or no bitmap
 * is ready yet. Each row's button hands the clicked view and that driver's id to the
 * OrderTurnListener set through setListener.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.BitmapCache;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.ScreenUtil;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * 订单转单
 */
public class OrderTurnAdapter extends BaseAdapter {
    private List<DriverInfo> driverInfos = new LinkedList<>();
    private LayoutInflater inflater;
    private OrderTurnListener listener;
    private ImageLoader imageLoader;
    /**
     * Pixel size of 50dp on this screen, used as both maximum width and height when Volley decodes
     * a photo.
     */
    private int pix;
    /**
     * Static, so it outlives any one adapter; it is built from the application context so it holds
     * no reference to an activity.
     */
    private static RequestQueue requestQueue;

    public OrderTurnAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        pix = ScreenUtil.dip2px(context, 50);
        // All adapters share one request queue, built once, with BitmapCache as the image cache
        // for each loader.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Each adapter gets its own loader and BitmapCache, while all their requests run on the
        // shared queue.
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    public void setListener(OrderTurnListener listener) {
        this.listener = listener;
    }

    /**
     * Only null clears; an empty list is kept by reference like any other, and later appends go
     * into it.
     */
    public void setDriverInfos(List<DriverInfo> driverInfos) {
        if (driverInfos == null) {
            this.driverInfos.clear();
        } else {
            this.driverInfos = driverInfos;
        }
    }

    /**
     * A null argument makes addAll throw.
     */
    public void addDriverInfos(List<DriverInfo> driverInfos) {
        this.driverInfos.addAll(driverInfos);
    }

    @Override
    public int getCount() {
        return driverInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return driverInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_turn_item, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.turn_driver_photo);
            holder.name = (TextView) convertView.findViewById(R.id.turn_driver_name);
            holder.age = (TextView) convertView.findViewById(R.id.turn_driver_age);
            holder.driving = (TextView) convertView.findViewById(R.id.turn_driver_driving);
            holder.distance = (TextView) convertView.findViewById(R.id.turn_driver_distance);
            holder.button = (Button) convertView.findViewById(R.id.turn_order_sure);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DriverInfo driverInfo = driverInfos.get(position);
        // Realname is trimmed and username follows in parentheses as is, so realname " A " with
        // username "a01" shows "A(a01)".
        holder.name.setText(StringUtils.trimToEmpty(driverInfo.realname) + "(" + driverInfo.username + ")");
        holder.age.setText("年龄:" + StringUtils.trimToEmpty(driverInfo.age));
        holder.driving.setText("驾龄:" + StringUtils.trimToEmpty(driverInfo.jialing));
        // Distance text is placed unchanged between the label and a KM suffix.
        holder.distance.setText("距离" + StringUtils.trimToEmpty(driverInfo.distance) + "KM");

        // A recycled row drops the photo request of the driver it showed before.
        if (holder.request != null) {
            holder.request.cancelRequest();
        }
        // A blank photo name skips the network and shows the default picture.
        if (StringUtils.isBlank(driverInfo.photo)) {
            holder.photo.setImageResource(R.drawable.photo_of_customer);
        } else {
            // URL is the server base, then /upload/driver/, then the stored file name.
            String url = App.me().getServer() + "/upload/driver/" + driverInfo.photo;

            // The returned container is kept in the holder so the next bind of this row can cancel
            // it.
            holder.request = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.photo.setImageResource(R.drawable.photo_of_customer);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        bitmap = Utils.toRoundBitmap(bitmap);
                        holder.photo.setImageBitmap(bitmap);
                    } else {
                        holder.photo.setImageResource(R.drawable.photo_of_customer);
                    }
                }
            }, pix, pix);
        }

        // Passes the clicked view together with the driver id.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.doTurn(view, driverInfo.id);
                }
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        ImageView photo;
        TextView name;
        TextView age;
        TextView driving;
        TextView distance;
        Button button;
        /**
         * Last photo request made for this row, or null before any was made.
         */
        ImageLoader.ImageContainer request;
    }

    public interface OrderTurnListener {
        void doTurn(View view, Long driverId);
    }
}
