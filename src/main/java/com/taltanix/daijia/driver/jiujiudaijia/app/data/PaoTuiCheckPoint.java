/*
 * Keeps, in t_paotuicheckpoint, the last position counted toward an errand order's distance,
 * together with the time it was recorded. Rows are added with save, listed oldest first by
 * findAll, moved forward by updateLocation and removed per id by delete. Every method opens the
 * shared writable database itself.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 跑腿点：行驶中的跑腿订单（id 即订单ID）上一次计入里程的位置；isCheck 为0时累计里程
 */
public class PaoTuiCheckPoint {
    public long id;
    public double checkLat;
    public double checkLng;
    public long checkTime;
    public int isCheck;

    public boolean save() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("checkLat", checkLat);
        cv.put("checkLng", checkLng);
        cv.put("checkTime", checkTime);
        cv.put("isCheck", isCheck);
        return db.insert("t_paotuicheckpoint", null, cv) != -1;
    }

    /**
     * Removes every row with this id, not just one.
     */
    public static void delete(long id) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        db.delete("t_paotuicheckpoint", "id = ?", new String[]{String.valueOf(id)});
    }

    public static List<PaoTuiCheckPoint> findAll() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        List<PaoTuiCheckPoint> list = new LinkedList<PaoTuiCheckPoint>();
        // No filter: the points of all orders come back together, ordered by checkTime ascending.
        Cursor c = db.rawQuery("select id, checkLat, checkLng, checkTime, isCheck from t_paotuicheckpoint order by checkTime", null);
        try {
            while (c.moveToNext()) {
                PaoTuiCheckPoint p = new PaoTuiCheckPoint();
                p.id = c.getLong(0);
                p.checkLat = c.getDouble(1);
                p.checkLng = c.getDouble(2);
                p.checkTime = c.getLong(3);
                p.isCheck = c.getInt(4);
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 把停在 (lat, lng) 的跑腿点移到 (nowLat, nowLng)
     */
    public void updateLocation(double nowLat, double nowLng, double lat, double lng) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("checkLat", nowLat);
        cv.put("checkLng", nowLng);
        // The database gets the current time, but the checkTime field keeps its old value.
        cv.put("checkTime", System.currentTimeMillis());
        // Matches only when the stored coordinates equal lat and lng as bound text. If they do not
        // match, no row changes, yet the in-memory fields below are still moved.
        db.update("t_paotuicheckpoint", cv, "id = ? and checkLat = ? and checkLng = ?",
                new String[]{String.valueOf(id), String.valueOf(lat), String.valueOf(lng)});
        checkLat = nowLat;
        checkLng = nowLng;
    }
}
