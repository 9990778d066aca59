package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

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
        return db.insert("t_locationinfo", null, cv) != -1;
    }
}
