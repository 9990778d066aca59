/*
 * Stores an errand order's pricing per departure time slot in t_paotuipriceinfo: starting fee and
 * distance, free wait minutes, and per-minute wait and travel-time fees. Distance tiers belong to
 * a slot through priceId and are kept by PaoTuiDistancePriceInfo, not here. queryAll and
 * queryByOrderId share a name-based column mapper, so select * works.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 跑腿订单按出发时段的计价：起步价、起步里程、免费候客分钟、候客费与行驶时间费（每分钟）
 */
public class PaoTuiPriceInfo {
    public long priceId;
    public long orderId;
    /**
     * Compared as text. With zero-padded values, order by startTime still sorts by time, for
     * example 08:00 before 18:30, while 8:00 would sort after 18:30.
     */
    public String startTime;                //时段开始 HH:mm
    public double qbFee;                    //起步价
    public double qbDistance;               //起步里程（公里）
    public int freeWaitMinutes;             //免费候客分钟
    public double waitFeePerMinute;         //候客费/分钟
    public double travelTimeFeePerMinute;   //行驶时间费/分钟
    /**
     * 只在解析json时有值，各项另存为里程计价记录
     */
    public List<PaoTuiDistancePriceInfo> chargeStartDistances;

    /**
     * Writes only the slot's own columns. chargeStartDistances is not saved, and each tier needs
     * its own save.
     */
    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put("priceId", priceId);
        cv.put("orderId", orderId);
        cv.put("startTime", startTime);
        cv.put("qbFee", qbFee);
        cv.put("qbDistance", qbDistance);
        cv.put("freeWaitMinutes", freeWaitMinutes);
        cv.put("waitFeePerMinute", waitFeePerMinute);
        cv.put("travelTimeFeePerMinute", travelTimeFeePerMinute);
        return db().insert("t_paotuipriceinfo", null, cv) != -1;
    }

    /**
     * No ordering: slots of all orders come back in whatever order SQLite yields them.
     */
    public static List<PaoTuiPriceInfo> queryAll() {
        return query("select * from t_paotuipriceinfo", null);
    }

    /**
     * 订单的计价，按时段先后排列
     */
    public static List<PaoTuiPriceInfo> queryByOrderId(long orderId) {
        return query("select * from t_paotuipriceinfo where orderId = ? order by startTime", new String[]{String.valueOf(orderId)});
    }

    /**
     * Leaves the slots' distance tiers in place; those are removed separately by priceID.
     */
    public static void deleteByOrderID(long orderId) {
        db().delete("t_paotuipriceinfo", "orderId = ?", new String[]{String.valueOf(orderId)});
    }

    private static List<PaoTuiPriceInfo> query(String sql, String[] args) {
        List<PaoTuiPriceInfo> list = new LinkedList<PaoTuiPriceInfo>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                PaoTuiPriceInfo p = new PaoTuiPriceInfo();
                // Columns are read by name, so extra or reordered columns from select * do no
                // harm.
                p.priceId = c.getLong(c.getColumnIndex("priceId"));
                p.orderId = c.getLong(c.getColumnIndex("orderId"));
                p.startTime = c.getString(c.getColumnIndex("startTime"));
                p.qbFee = c.getDouble(c.getColumnIndex("qbFee"));
                p.qbDistance = c.getDouble(c.getColumnIndex("qbDistance"));
                p.freeWaitMinutes = c.getInt(c.getColumnIndex("freeWaitMinutes"));
                p.waitFeePerMinute = c.getDouble(c.getColumnIndex("waitFeePerMinute"));
                p.travelTimeFeePerMinute = c.getDouble(c.getColumnIndex("travelTimeFeePerMinute"));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static SQLiteDatabase db() {
        return SqliteHelper.getInstance().openSqliteDatabase();
    }
}
