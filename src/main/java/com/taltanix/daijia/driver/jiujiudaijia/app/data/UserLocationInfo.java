/*
 * Records an order's track points in t_userlocationinfo. save appends one point, findByOrderID
 * returns the points in time order, and deleteByOrderID clears them all at once.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 订单的行驶轨迹点，计价时记下，报单时随xml上传
 */
public class UserLocationInfo {
    public long orderId;
    public double latitude;
    public double longitude;
    public long locationTime;

    /**
     * Each call appends and no point is replaced, so the track grows with every location saved.
     */
    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put("orderId", orderId);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("locationTime", locationTime);
        return db().insert("t_userlocationinfo", null, cv) != -1;
    }

    /**
     * An order with no points gives an empty list, never null.
     */
    public static List<UserLocationInfo> findByOrderID(long orderId) {
        List<UserLocationInfo> list = new LinkedList<UserLocationInfo>();
        // Ascending locationTime gives the path from the first point to the last. orderId is not
        // selected and is set from the argument instead.
        Cursor c = db().rawQuery("select latitude, longitude, locationTime from t_userlocationinfo where orderId = ?"
                + " order by locationTime", new String[]{String.valueOf(orderId)});
        try {
            while (c.moveToNext()) {
                UserLocationInfo u = new UserLocationInfo();
                u.orderId = orderId;
                u.latitude = c.getDouble(0);
                u.longitude = c.getDouble(1);
                u.locationTime = c.getLong(2);
                list.add(u);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static void deleteByOrderID(long orderId) {
        // Removes the whole track of the order in one statement.
        db().delete("t_userlocationinfo", "orderId = ?", new String[]{String.valueOf(orderId)});
    }

    private static SQLiteDatabase db() {
        return SqliteHelper.getInstance().openSqliteDatabase();
    }
}
