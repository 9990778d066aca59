/*
 * Stores per-order timing for an errand order in t_paotuiorderextinfo: wait and travel seconds,
 * each with its pause timestamp. save creates the row that the two update methods later change.
 * Each update writes a total and its pause time in one statement, so both values are set together.
 * findOne reads the row back and delete removes it.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

/**
 * 跑腿订单的计时信息：候客与行驶秒数及各自的暂停时刻
 */
public class PaoTuiOrderExtInfo {
    public Long orderId;
    public long waitSeconds;
    public long waitSecondsPauseTime;
    public long travelSeconds;
    public long travelSecondsPauseTime;

    /**
     * Always inserts. Since order_id is not a key, a second save for the same order adds a second
     * row.
     */
    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put("order_id", orderId);
        cv.put("waitSeconds", waitSeconds);
        cv.put("waitSecondsPauseTime", waitSecondsPauseTime);
        cv.put("travelSeconds", travelSeconds);
        cv.put("travelSecondsPauseTime", travelSecondsPauseTime);
        return db().insert("t_paotuiorderextinfo", null, cv) != -1;
    }

    public static PaoTuiOrderExtInfo findOne(Long orderId) {
        Cursor c = db().rawQuery("select waitSeconds, waitSecondsPauseTime, travelSeconds, travelSecondsPauseTime"
                + " from t_paotuiorderextinfo where order_id = ?", new String[]{String.valueOf(orderId)});
        try {
            // No row for the order gives null rather than a zeroed object.
            if (!c.moveToNext()) {
                return null;
            }
            PaoTuiOrderExtInfo info = new PaoTuiOrderExtInfo();
            info.orderId = orderId;
            info.waitSeconds = c.getLong(0);
            info.waitSecondsPauseTime = c.getLong(1);
            info.travelSeconds = c.getLong(2);
            info.travelSecondsPauseTime = c.getLong(3);
            return info;
        } finally {
            c.close();
        }
    }

    /**
     * Deletes every row for the order, duplicates included.
     */
    public static void delete(long orderId) {
        db().delete("t_paotuiorderextinfo", "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * Changes nothing if save was never called for this order, because the update does not create
     * a row.
     */
    public static void updateWaitSeconds(long waitSeconds, long pauseTime, Long orderId) {
        ContentValues cv = new ContentValues();
        cv.put("waitSeconds", waitSeconds);
        cv.put("waitSecondsPauseTime", pauseTime);
        db().update("t_paotuiorderextinfo", cv, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    public static void updateTravelSeconds(long travelSeconds, long pauseTime, Long orderId) {
        ContentValues cv = new ContentValues();
        cv.put("travelSeconds", travelSeconds);
        cv.put("travelSecondsPauseTime", pauseTime);
        db().update("t_paotuiorderextinfo", cv, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    private static SQLiteDatabase db() {
        return SqliteHelper.getInstance().openSqliteDatabase();
    }
}
