/*
 * Stores per-order timing for a chauffeur order in t_orderextinfo: the accumulated wait seconds
 * and the pause timestamps for waiting and travelling, so timers can resume after the screen is
 * left. A row must first be created with save, because the static update methods only change an
 * existing row and do nothing when none matches. findOne reads the row back and delete removes it,
 * all keyed by order_id through the shared writable database.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

/**
 * 代驾订单的计时信息：候客秒数与暂停时刻，跨界面暂停保存
 */
public class OrderExtInfo {
    public Long orderId;
    public long waitSeconds;
    public long waitSecondsPauseTime;
    public long travelSecondsPauseTime;

    /**
     * Always inserts: the table has no key, so saving twice for one order leaves two rows and
     * findOne returns just one of them. Returns false only when insert reports -1.
     */
    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put("order_id", orderId);
        cv.put("waitSeconds", waitSeconds);
        cv.put("waitSecondsPauseTime", waitSecondsPauseTime);
        cv.put("travelSecondsPauseTime", travelSecondsPauseTime);
        return db().insert("t_orderextinfo", null, cv) != -1;
    }

    public static OrderExtInfo findOne(Long orderId) {
        Cursor c = db().rawQuery("select waitSeconds, waitSecondsPauseTime, travelSecondsPauseTime from t_orderextinfo"
                + " where order_id = ?", new String[]{String.valueOf(orderId)});
        try {
            if (!c.moveToNext()) {
                return null;
            }
            OrderExtInfo info = new OrderExtInfo();
            info.orderId = orderId;
            info.waitSeconds = c.getLong(0);
            info.waitSecondsPauseTime = c.getLong(1);
            info.travelSecondsPauseTime = c.getLong(2);
            return info;
        } finally {
            c.close();
        }
    }

    public static void delete(Long orderId) {
        db().delete("t_orderextinfo", "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * Updates every row with this order_id. With no row present, nothing is written and no error
     * is raised.
     */
    public static void updateWaitSeconds(long waitSeconds, long pauseTime, Long orderId) {
        ContentValues cv = new ContentValues();
        cv.put("waitSeconds", waitSeconds);
        cv.put("waitSecondsPauseTime", pauseTime);
        db().update("t_orderextinfo", cv, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    public static void updateTravelSecondsPauseTime(long pauseTime, Long orderId) {
        ContentValues cv = new ContentValues();
        cv.put("travelSecondsPauseTime", pauseTime);
        db().update("t_orderextinfo", cv, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    private static SQLiteDatabase db() {
        return SqliteHelper.getInstance().openSqliteDatabase();
    }
}
