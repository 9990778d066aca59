/*
 * Stores the distance tiers of one errand time-slot price in t_paotuidistancepriceinfo, linked to
 * the slot by priceID. save adds one tier. queryAll and queryByPriceId read through the shared
 * query mapper, and deleteByPriceID clears all tiers of a slot.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 里程计价：超过 distance 公里后每公里 price 元，属于一条时段计价（priceID）
 */
public class PaoTuiDistancePriceInfo {
    public long distanceId;
    public long priceID;
    public double distance;
    public double price;

    /**
     * Inserts without a duplicate check, since the table has no key.
     */
    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put("distanceId", distanceId);
        cv.put("priceID", priceID);
        cv.put("distance", distance);
        cv.put("price", price);
        return db().insert("t_paotuidistancepriceinfo", null, cv) != -1;
    }

    public static List<PaoTuiDistancePriceInfo> queryAll() {
        return query("select distanceId, priceID, distance, price from t_paotuidistancepriceinfo", null);
    }

    /**
     * 一条时段计价的里程计价，按起算公里数排列
     */
    public static List<PaoTuiDistancePriceInfo> queryByPriceId(long priceId) {
        // Ascending distance, so with tiers at 5 and 10 km the 5 km tier comes first.
        return query("select distanceId, priceID, distance, price from t_paotuidistancepriceinfo where priceID = ?"
                + " order by distance", new String[]{String.valueOf(priceId)});
    }

    /**
     * Reads columns by position, so every caller's select must list distanceId, priceID, distance,
     * price in this order.
     */
    private static List<PaoTuiDistancePriceInfo> query(String sql, String[] args) {
        List<PaoTuiDistancePriceInfo> list = new LinkedList<PaoTuiDistancePriceInfo>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                PaoTuiDistancePriceInfo d = new PaoTuiDistancePriceInfo();
                d.distanceId = c.getLong(0);
                d.priceID = c.getLong(1);
                d.distance = c.getDouble(2);
                d.price = c.getDouble(3);
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Removes all tiers of the slot at once. The slot row itself lives in t_paotuipriceinfo and is
     * not touched.
     */
    public static void deleteByPriceID(long priceId) {
        db().delete("t_paotuidistancepriceinfo", "priceID = ?", new String[]{String.valueOf(priceId)});
    }

    private static SQLiteDatabase db() {
        return SqliteHelper.getInstance().openSqliteDatabase();
    }
}
