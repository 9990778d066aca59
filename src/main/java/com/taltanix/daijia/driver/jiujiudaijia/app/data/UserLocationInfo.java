package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

/**
 * 订单的行驶轨迹点
 */
public class UserLocationInfo {

    public static void deleteByOrderID(long orderId) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        db.delete("t_userlocationinfo", "orderId = ?", new String[]{String.valueOf(orderId)});
    }
}
