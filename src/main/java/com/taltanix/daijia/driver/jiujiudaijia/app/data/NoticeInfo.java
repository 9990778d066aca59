/*
 * Stores notices per driver in t_noticeinfo with a local read flag, keyed by the pair of notice id
 * and driver id. save inserts a new row, update rewrites the row matching both ids, findOne reads
 * one row back, queryAll lists a driver's notices newest first, and countNotice counts the unread
 * ones. Every row read goes through cursorToNotice, and only a stored 1 is read back as true.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 公告，以公告ID和司机ID为键，本地记下是否已读
 */
public class NoticeInfo {
    public long id;
    public long driverId;
    public String title;
    public long created;
    public boolean isRead;

    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("driverId", driverId);
        cv.put("title", title);
        cv.put("created", created);
        // SQLite keeps this boolean as 1 or 0, which cursorToNotice's check for 1 and
        // countNotice's isRead = 0 filter both depend on.
        cv.put("isRead", isRead);
        return cv;
    }

    private static NoticeInfo cursorToNotice(Cursor c) {
        NoticeInfo n = new NoticeInfo();
        n.id = c.getLong(c.getColumnIndex("id"));
        n.driverId = c.getLong(c.getColumnIndex("driverId"));
        n.title = c.getString(c.getColumnIndex("title"));
        n.created = c.getLong(c.getColumnIndex("created"));
        // Only 1 reads as read; any other stored value counts as unread.
        n.isRead = c.getInt(c.getColumnIndex("isRead")) == 1;
        return n;
    }

    public boolean save() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // A plain insert, so -1 also comes back when the row clashes with one already stored under
        // a unique key. Notices that are already stored go through update.
        return db.insert("t_noticeinfo", null, toContentValues()) != -1;
    }

    public boolean update() {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        // Matches on both ids, so the same notice id stored under another driver is left
        // untouched. True only when exactly one row changed.
        return db.update("t_noticeinfo", toContentValues(), "id = ? and driverId = ?",
                new String[]{String.valueOf(id), String.valueOf(driverId)}) == 1;
    }

    public static NoticeInfo findOne(long id, long driverId) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.rawQuery("select * from t_noticeinfo where id = ? and driverId = ?",
                new String[]{String.valueOf(id), String.valueOf(driverId)});
        try {
            return cursor.moveToNext() ? cursorToNotice(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 司机的全部公告，最新的在前
     */
    public static List<NoticeInfo> queryAll(Long driverId) {
        // driverId is a boxed Long. String.valueOf on a null one gives "null", which matches no
        // stored driverId, so the result is an empty list.
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.rawQuery("select * from t_noticeinfo where driverId = ? order by created desc",
                new String[]{String.valueOf(driverId)});
        List<NoticeInfo> list = new LinkedList<NoticeInfo>();
        try {
            while (cursor.moveToNext()) {
                list.add(cursorToNotice(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 未读公告数
     */
    public static long countNotice(long driverId) {
        SQLiteDatabase db = SqliteHelper.getInstance().openSqliteDatabase();
        Cursor cursor = db.rawQuery("select count(*) from t_noticeinfo where driverId = ? and isRead = 0",
                new String[]{String.valueOf(driverId)});
        try {
            // count(*) always returns exactly one row, so the fallback to 0 is never used.
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
