/*
 * Stores a whole driver record as one JSON text next to its id in t_driverinfo, using the shared
 * Gson. Both save paths build the same id-plus-json row. findByID parses that JSON back into a new
 * object, so a field's value comes back only if it was present when the record was saved.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

/**
 * 司机，整条记录以json存于 t_driverinfo
 */
public class DriverInfo {
    public long id;
    public String username;         //工号
    public String realname;         //姓名
    public String photo;            //头像
    public String age;              //年龄
    public String jialing;          //驾龄
    public String distance;         //距离（公里）
    /**
     * 0 means offline; every other value means online.
     */
    public int status;              //0 离线，其他为在线
    public double virtual;          //余额
    public boolean workCar;         //工作车权限
    public String driverJobType;    //工作类型

    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        // Gson writes every non-transient field of this object, so a new field is stored without
        // any change to the table.
        cv.put("json", GsonProvider.getInstance().toJson(this));
        return cv;
    }

    public boolean update() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // True only when exactly one row matched the id. A driver that is not yet stored gives
        // false and is not inserted.
        return db.update("t_driverinfo", toContentValues(), "id = ?", new String[]{String.valueOf(id)}) == 1;
    }

    public boolean saveOrUpdate() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // insertWithOnConflict returns -1 on failure, so true means the row was written.
        return db.insertWithOnConflict("t_driverinfo", null, toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static DriverInfo findByID(long id) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.rawQuery("select json from t_driverinfo where id = ?", new String[]{String.valueOf(id)});
        try {
            // Null when no row has this id.
            return cursor.moveToNext() ? GsonProvider.getInstance().fromJson(cursor.getString(0), DriverInfo.class) : null;
        } finally {
            cursor.close();
        }
    }
}
