/*
 * Buffers location fixes per driver in t_locationinfo until they are uploaded. save appends one
 * fix, findByDriver reads a driver's fixes oldest first, and deleteUpTo removes everything up to a
 * given time. A caller can therefore upload the list and then delete up to the last locationTime
 * it sent.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 缓存在本地、待上传的定位点
 */
public class LocationInfo {
    public long driverID;
    public double latitude;
    public double longitude;
    public float accuracy;
    public float bearing;
    public float speed;
    public String provider;
    public long locationTime;

    /**
     * 司机缓存的定位点，按时间先后
     */
    public static List<LocationInfo> findByDriver(long driverId) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        List<LocationInfo> list = new LinkedList<LocationInfo>();
        // select * combined with getColumnIndex makes the reads below independent of the table's
        // column order.
        Cursor c = db.rawQuery("select * from t_locationinfo where driverID = ? order by locationTime",
                new String[]{String.valueOf(driverId)});
        try {
            while (c.moveToNext()) {
                LocationInfo l = new LocationInfo();
                // driverID is taken from the argument rather than from the row, since the query
                // already filters on it.
                l.driverID = driverId;
                l.latitude = c.getDouble(c.getColumnIndex("latitude"));
                l.longitude = c.getDouble(c.getColumnIndex("longitude"));
                l.accuracy = c.getFloat(c.getColumnIndex("accuracy"));
                l.bearing = c.getFloat(c.getColumnIndex("bearing"));
                l.speed = c.getFloat(c.getColumnIndex("speed"));
                l.provider = c.getString(c.getColumnIndex("provider"));
                l.locationTime = c.getLong(c.getColumnIndex("locationTime"));
                list.add(l);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 删除已上传的点：司机不晚于 locationTime 的
     */
    public static void deleteUpTo(long driverId, long locationTime) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // The bound is inclusive, so a fix whose locationTime equals the cut-off is removed too.
        // Example: fixes at 100, 200 and 300 with a cut-off of 200 leave only the one at 300.
        db.delete("t_locationinfo", "driverID = ? and locationTime <= ?",
                new String[]{String.valueOf(driverId), String.valueOf(locationTime)});
    }

    public boolean save() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("driverID", driverID);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("accuracy", accuracy);
        cv.put("bearing", bearing);
        cv.put("speed", speed);
        cv.put("provider", provider);
        cv.put("locationTime", locationTime);
        // insert returns -1 on failure, so true means the fix was stored.
        return db.insert("t_locationinfo", null, cv) != -1;
    }
}
