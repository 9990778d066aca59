/*
 * Maps a company's id and short name to a row of t_companyinfo. saveOrUpdate inserts or replaces
 * the row, and findByID reads one row back or returns null when there is none.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

/**
 * 公司
 */
public class CompanyInfo {
    public long id;
    public String abbreviation;     //简称

    public void saveOrUpdate() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("abbreviation", abbreviation);
        // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts this one, so
        // if id is the table's key, saving the same id twice leaves one row.
        db.insertWithOnConflict("t_companyinfo", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static CompanyInfo findByID(long id) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.rawQuery("select id, abbreviation from t_companyinfo where id = ?", new String[]{String.valueOf(id)});
        try {
            // An unknown id gives null rather than an empty object, and the finally block closes
            // the cursor on both paths.
            if (!cursor.moveToNext()) {
                return null;
            }
            CompanyInfo info = new CompanyInfo();
            info.id = cursor.getLong(0);
            info.abbreviation = cursor.getString(1);
            return info;
        } finally {
            cursor.close();
        }
    }
}
