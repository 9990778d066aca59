/*
 * Keeps the company settings as a single json row in t_settinginfo. save replaces whatever is
 * stored, and findOne parses it back or falls back to defaults.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

/**
 * 公司设置，只存一条（json）
 */
public class SettingInfo {
    public boolean allowDriverCancel;       //允许司机销单
    public boolean allowDriverZhuandan;     //允许司机转单
    public boolean allowWorkCar;            //允许叫工作车
    public boolean allowWorkCarZhuandan;    //工作车允许转单
    public boolean mustMemberInfo;          //结算时必须填客户信息

    public void save() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // Clears all rows first, so the table holds at most one json entry afterwards.
        db.delete("t_settinginfo", null, null);
        ContentValues cv = new ContentValues();
        cv.put("json", GsonProvider.getInstance().toJson(this));
        db.insert("t_settinginfo", null, cv);
    }

    /**
     * 没有保存过时返回默认设置
     */
    public static SettingInfo findOne() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.rawQuery("select json from t_settinginfo", null);
        try {
            // Without a row, new SettingInfo() leaves every flag false. Flags missing from the
            // stored json are also false after parsing.
            return cursor.moveToNext() ? GsonProvider.getInstance().fromJson(cursor.getString(0), SettingInfo.class) : new SettingInfo();
        } finally {
            cursor.close();
        }
    }
}
