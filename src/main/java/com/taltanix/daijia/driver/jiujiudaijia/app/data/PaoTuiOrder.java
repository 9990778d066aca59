/*
 * Holds one errand order and moves it between an Android Parcel, rows of the t_paotuiorderinfo
 * SQLite table keyed by order_id, and JSON passed to saveJson. Every database method opens the
 * database through SqliteHelper and then writes one of three things: a full row, the basic order
 * columns only, or a narrow set of fee, timing or location columns. saveOrUpdate and
 * saveOrUpdateBasic call exists first to choose between insert and update. All row reads go
 * through cursorToOrderInfo, and the task lists and counts filter by employId and status. saveJson
 * also numbers and stores the order's price entries and per-distance price entries, and
 * deletePaoTuiPriceDistancePrice removes those entries again together with the extension info.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;
import com.google.gson.JsonElement;
import com.litesuits.android.log.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单
 */
public class PaoTuiOrder implements Parcelable {
    public String orderNo;  //订单号
    public String passengerPhone;  //乘客电话
    public String deliverAddress; //发货地点
    public long passengerId;
    public String employPhone; //骑手手机号
    public long employId; //骑手id
    public String content;  //服务内容
    public double shouldPay;  //应收金额
    public String title;
    public double distance; //柜台距离乘客距离（单位/千米） 不保存
    public String distanceStr;    //  不保存 显示用
    public double deliverLat;
    public double deliverLng;
    public String employName; //骑手姓名
    public String passengerName;
    public long deliverTime;
    public boolean review;  //订单评价
    public double realCash; //实收金额
    /**
     * Key for every database lookup. It is stored in the order_id column and bound as a string in
     * each where clause, so every update and delete method acts on whichever row carries this id,
     * while orderNo is only stored and read back.
     */
    public long orderId;
    public int status;  //订单状态
    /**
     * Neither this field nor memoStr is written to the parcel or to the database, so both come
     * back at their defaults after either round trip.
     */
    public int orderForm;       //销单类型
    public long serverTime;
    public String memoStr;      //备注
    public double mileage;//行驶距离（千米）
    public int waitedTime;//候客时间（单位：秒）
    public int travelTime;//行程时间(单位:秒)
    public String payType;//支付方式
    //db要保存的数据
    public double qbFee;    //起步价
    public double waitFee;  //候客费
    public double disFee;   //里程费
    public long outsetTime;
    public int midWaitStartTime;    //中途等待时间
    public double travalTimeCost;   //行驶时间费
    public long finishTime;   //完成时间
    public double drivingLng;//上一次行驶经纬度
    public double drivingLat;
    public long drivingTime;//上一次时间
    /**
     * Stored in the column named fixPrice, not under the field's own name, and read back as true
     * only when that column holds 1.
     */
    public boolean errandFixPrice;//时候是固定价格
    /**
     * Only saveJson uses this list, giving each entry a fresh priceId and this order's id before
     * saving it. The list is not parceled, not stored in this table and not filled by
     * cursorToOrderInfo.
     */
    public List<PaoTuiPriceInfo> chargeStartTimes;
    public long timerTapTime;
    public long midtimerTapTime;
    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a field added to one method must be added at the same position in the other, or
     * every later value lands in the wrong field.
     */
    public static final Creator<PaoTuiOrder> CREATOR = new Creator<PaoTuiOrder>() {

        public PaoTuiOrder createFromParcel(Parcel source) {
            PaoTuiOrder orderInfo = new PaoTuiOrder();
            orderInfo.passengerPhone = source.readString();           //passengerPhone
            orderInfo.status = source.readInt();                        //status
            orderInfo.deliverAddress = source.readString();
            orderInfo.passengerId = source.readLong();    //passengerId
            orderInfo.employPhone = source.readString();    //employPhone
            orderInfo.employId = source.readLong();     //employId
            orderInfo.content = source.readString();
            orderInfo.shouldPay = source.readDouble();
            orderInfo.title = source.readString();
            orderInfo.orderNo = source.readString();        //orderNo
            orderInfo.employName = source.readString();
            orderInfo.passengerName = source.readString();
            orderInfo.deliverLat = source.readDouble(); //latitude
            orderInfo.deliverTime = source.readLong();
            // Booleans travel as an int, 1 for true and 0 for false, and any value other than 1
            // reads back as false.
            orderInfo.review = source.readInt() == 1 ? true : false;
            orderInfo.orderId = source.readLong();
            orderInfo.deliverLng = source.readDouble();
            orderInfo.serverTime = source.readLong();
            orderInfo.realCash = source.readDouble();
            orderInfo.mileage = source.readDouble();
            orderInfo.waitedTime = source.readInt();
            orderInfo.travelTime = source.readInt();
            orderInfo.payType = source.readString();//支付方式
            orderInfo.finishTime = source.readLong();  //完成时间
            orderInfo.outsetTime = source.readLong();//出发时间
            orderInfo.qbFee = source.readDouble();  //起步价
            orderInfo.waitFee = source.readDouble();  //候客费
            orderInfo.disFee = source.readDouble();   //里程费
            orderInfo.errandFixPrice = source.readInt() == 1 ? true : false;//时候是固定价格
            orderInfo.travalTimeCost = source.readDouble();  //行驶时间费
            orderInfo.timerTapTime = source.readLong();
            orderInfo.midtimerTapTime = source.readLong();
            orderInfo.midWaitStartTime = source.readInt();//中途等待时间
            orderInfo.drivingLng = source.readDouble();
            orderInfo.drivingLat = source.readDouble();
            orderInfo.drivingTime = source.readLong();
            return orderInfo;
        }

        public PaoTuiOrder[] newArray(int size) {
            return new PaoTuiOrder[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel step for step. distance, distanceStr,
        // orderForm, memoStr and chargeStartTimes are not written, so a copy rebuilt from the
        // parcel has them at their defaults.
        dest.writeString(passengerPhone);
        dest.writeInt(status);
        dest.writeString(deliverAddress);
        dest.writeLong(passengerId);
        dest.writeString(employPhone);
        dest.writeLong(employId);
        dest.writeString(content);
        dest.writeDouble(shouldPay);
        dest.writeString(title);
        dest.writeString(orderNo);
        dest.writeString(employName);
        dest.writeString(passengerName);
        dest.writeDouble(deliverLat);
        dest.writeLong(deliverTime);
        dest.writeInt(review ? 1 : 0);
        dest.writeLong(orderId);
        dest.writeDouble(deliverLng);
        dest.writeLong(serverTime);
        dest.writeDouble(realCash);
        dest.writeDouble(mileage);
        dest.writeInt(waitedTime);
        dest.writeInt(travelTime);
        dest.writeString(payType);
        dest.writeLong(finishTime);
        dest.writeLong(outsetTime);
        dest.writeDouble(qbFee);
        dest.writeDouble(waitFee);
        dest.writeDouble(disFee);
        dest.writeInt(errandFixPrice ? 1 : 0);
        dest.writeDouble(travalTimeCost);
        dest.writeLong(timerTapTime);
        dest.writeLong(midtimerTapTime);
        dest.writeInt(midWaitStartTime);
        dest.writeDouble(drivingLng);
        dest.writeDouble(drivingLat);
        dest.writeLong(drivingTime);
    }

    /**
     * Inserts a new row holding every stored column, without first checking for an existing row;
     * saveOrUpdate does that check. It returns false only when insert reports -1.
     */
    public boolean save() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("passengerPhone", passengerPhone);
        contentValues.put("status", status);
        contentValues.put("deliverAddress", deliverAddress);
        contentValues.put("passengerId", passengerId);
        contentValues.put("employPhone", employPhone);
        contentValues.put("employId", employId);
        contentValues.put("content", content);
        contentValues.put("shouldPay", shouldPay);
        contentValues.put("title", title);
        contentValues.put("orderNo", orderNo);
        contentValues.put("employName", employName);
        contentValues.put("passengerName", passengerName);
        contentValues.put("deliverLat", deliverLat);
        contentValues.put("deliverTime", deliverTime);
        // ContentValues stores booleans as 1 or 0, which cursorToOrderInfo relies on when it
        // compares the column with 1.
        contentValues.put("review", review);
        contentValues.put("deliverLng", deliverLng);
        contentValues.put("waitedTime", waitedTime);
        contentValues.put("travelTime", travelTime);
        contentValues.put("payType", payType);
        contentValues.put("finishTime", finishTime);
        contentValues.put("outsetTime", outsetTime);
        contentValues.put("qbFee", qbFee);
        contentValues.put("waitFee", waitFee);
        contentValues.put("disFee", disFee);
        contentValues.put("fixPrice", errandFixPrice);
        contentValues.put("travalTimeCost", travalTimeCost);
        contentValues.put("timerTapTime", timerTapTime);
        contentValues.put("midtimerTapTime", midtimerTapTime);
        contentValues.put("midWaitStartTime", midWaitStartTime);
        contentValues.put("serverTime", serverTime);
        contentValues.put("realCash", realCash);
        contentValues.put("mileage", mileage);
        contentValues.put("drivingLng", drivingLng);
        contentValues.put("drivingLat", drivingLat);
        contentValues.put("drivingTime", drivingTime);
        return db.insert("t_paotuiorderinfo", null, contentValues) == -1 ? false : true;
    }

    /**
     * count(*) always yields exactly one row, even when nothing matches, so the loop runs once.
     * The result is true whenever that count is 1 or more.
     */
    public static boolean exists(Long orderId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        boolean result = false;
        Cursor cursor = db.rawQuery("select count(*) from t_paotuiorderinfo where order_id = ? ",
                new String[]{String.valueOf(orderId)});
        try {
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                result = count > 0 ? true : false;
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the cursor's current row without moving the cursor. Every column named here must be in
     * the result, because getColumnIndex gives -1 for a missing one, so callers query with select
     * *. Fields that are not stored stay at their defaults.
     */
    private static PaoTuiOrder cursorToOrderInfo(Cursor cursor) {
        PaoTuiOrder orderInfo = new PaoTuiOrder();
        orderInfo.orderId = cursor.getLong(cursor.getColumnIndex("order_id"));
        orderInfo.passengerPhone = cursor.getString(cursor.getColumnIndex("passengerPhone"));
        orderInfo.deliverAddress = cursor.getString(cursor.getColumnIndex("deliverAddress"));
        orderInfo.passengerId = cursor.getLong(cursor.getColumnIndex("passengerId"));
        orderInfo.employPhone = cursor.getString(cursor.getColumnIndex("employPhone"));
        orderInfo.employId = cursor.getLong(cursor.getColumnIndex("employId"));
        orderInfo.content = cursor.getString(cursor.getColumnIndex("content"));
        orderInfo.shouldPay = cursor.getDouble(cursor.getColumnIndex("shouldPay"));
        orderInfo.title = cursor.getString(cursor.getColumnIndex("title"));
        orderInfo.serverTime = cursor.getLong(cursor.getColumnIndex("serverTime"));
        orderInfo.orderNo = cursor.getString(cursor.getColumnIndex("orderNo"));
        orderInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
        orderInfo.employName = cursor.getString(cursor.getColumnIndex("employName"));
        orderInfo.passengerName = cursor.getString(cursor.getColumnIndex("passengerName"));
        orderInfo.deliverLat = cursor.getDouble(cursor.getColumnIndex("deliverLat"));
        orderInfo.deliverTime = cursor.getLong(cursor.getColumnIndex("deliverTime"));
        // The review and fixPrice columns hold the 1 or 0 written from booleans, so the comparison
        // with 1 restores the flag.
        orderInfo.review = (cursor.getInt(cursor.getColumnIndex("review")) == 1) ? true : false;
        orderInfo.deliverLng = cursor.getDouble(cursor.getColumnIndex("deliverLng"));
        orderInfo.waitedTime = cursor.getInt(cursor.getColumnIndex("waitedTime"));
        orderInfo.mileage = cursor.getDouble(cursor.getColumnIndex("mileage"));
        orderInfo.travelTime = cursor.getInt(cursor.getColumnIndex("travelTime"));
        orderInfo.payType = cursor.getString(cursor.getColumnIndex("payType"));
        orderInfo.finishTime = cursor.getLong(cursor.getColumnIndex("finishTime"));
        orderInfo.outsetTime = cursor.getLong(cursor.getColumnIndex("outsetTime"));
        orderInfo.timerTapTime = cursor.getLong(cursor.getColumnIndex("timerTapTime"));
        orderInfo.midtimerTapTime = cursor.getLong(cursor.getColumnIndex("midtimerTapTime"));
        orderInfo.midWaitStartTime = cursor.getInt(cursor.getColumnIndex("midWaitStartTime"));

        orderInfo.qbFee = cursor.getDouble(cursor.getColumnIndex("qbFee"));
        orderInfo.waitFee = cursor.getDouble(cursor.getColumnIndex("waitFee"));
        orderInfo.disFee = cursor.getDouble(cursor.getColumnIndex("disFee"));
        orderInfo.travalTimeCost = cursor.getDouble(cursor.getColumnIndex("travalTimeCost"));
        orderInfo.realCash = cursor.getDouble(cursor.getColumnIndex("realCash"));
        orderInfo.errandFixPrice = (cursor.getInt(cursor.getColumnIndex("fixPrice")) == 1) ? true : false;
        orderInfo.drivingLng = cursor.getDouble(cursor.getColumnIndex("drivingLng"));
        orderInfo.drivingLat = cursor.getDouble(cursor.getColumnIndex("drivingLat"));
        orderInfo.drivingTime = cursor.getLong(cursor.getColumnIndex("drivingTime"));
        return orderInfo;
    }

    /**
     * Returns the first row with this order_id, or null when there is none.
     */
    public static PaoTuiOrder findByID(Long orderId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        PaoTuiOrder orderInfo = null;
        Cursor cursor = db.rawQuery("select * from t_paotuiorderinfo where order_id = ? ", new String[]{String.valueOf(orderId)});
        try {
            if (cursor.moveToNext()) {
                orderInfo = cursorToOrderInfo(cursor);
            }
        } finally {
            cursor.close();
        }
        return orderInfo;
    }

    /**
     * Rewrites every stored column of the row with this orderId, including order_id with its own
     * value. It returns true only when exactly one row changed. If the order was never saved, no
     * row matches, nothing is inserted and the result is false.
     */
    public boolean update() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("passengerPhone", passengerPhone);
        contentValues.put("status", status);
        contentValues.put("deliverAddress", deliverAddress);
        contentValues.put("passengerId", passengerId);
        contentValues.put("employPhone", employPhone);
        contentValues.put("employId", employId);
        contentValues.put("content", content);
        contentValues.put("shouldPay", shouldPay);
        contentValues.put("title", title);
        contentValues.put("orderNo", orderNo);
        contentValues.put("employName", employName);
        contentValues.put("passengerName", passengerName);
        contentValues.put("deliverLat", deliverLat);
        contentValues.put("deliverTime", deliverTime);
        contentValues.put("review", review);
        contentValues.put("deliverLng", deliverLng);
        contentValues.put("waitedTime", waitedTime);
        contentValues.put("travelTime", travelTime);
        contentValues.put("payType", payType);
        contentValues.put("finishTime", finishTime);
        contentValues.put("outsetTime", outsetTime);
        contentValues.put("qbFee", qbFee);
        contentValues.put("waitFee", waitFee);
        contentValues.put("disFee", disFee);
        contentValues.put("fixPrice", errandFixPrice);
        contentValues.put("travalTimeCost", travalTimeCost);
        contentValues.put("timerTapTime", timerTapTime);
        contentValues.put("midtimerTapTime", midtimerTapTime);
        contentValues.put("midWaitStartTime", midWaitStartTime);
        contentValues.put("serverTime", serverTime);
        contentValues.put("realCash", realCash);
        contentValues.put("mileage", mileage);
        contentValues.put("drivingLng", drivingLng);
        contentValues.put("drivingLat", drivingLat);
        contentValues.put("drivingTime", drivingTime);
        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;


    }

    //更新费
    public boolean updateFee() {
        // Writes only the four fee columns from this object's fields, so realCash, shouldPay and
        // every other column keep their stored values. Returns true when exactly one row matched.
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("qbFee", qbFee);
        contentValues.put("waitFee", waitFee);
        contentValues.put("disFee", disFee);
        contentValues.put("travalTimeCost", travalTimeCost);

        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;


    }

    /**
     * Writes the start time, waited time, mid-wait value and timerTapTime from the fields.
     * travelTime is not written here; the static overloads below handle it.
     */
    public boolean updateTime() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("outsetTime", outsetTime);
        contentValues.put("waitedTime", waitedTime);
        contentValues.put("midWaitStartTime", midWaitStartTime);
        contentValues.put("timerTapTime", timerTapTime);

        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;
    }


    /**
     * Takes the values as arguments instead of fields, so no PaoTuiOrder in memory changes.
     * allDistance goes into the mileage column, and the given point and time become the stored
     * last driving position. Nothing is returned, so a missing row goes unnoticed.
     */
    public static void updateDistance(double allDistance, double latitude, double longitude, long drivingTime, long orderId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mileage", allDistance);
        contentValues.put("drivingLng", longitude);
        contentValues.put("drivingLat", latitude);
        contentValues.put("drivingTime", drivingTime);
        db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)});
    }

    /**
     * Writes the same mileage and last driving point as updateDistance, but from this object's
     * fields, together with three of the fees. travalTimeCost is left out here, unlike in
     * updateFee.
     */
    public boolean updateLoc() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mileage", mileage);
        contentValues.put("drivingLng", drivingLng);
        contentValues.put("drivingLat", drivingLat);
        contentValues.put("drivingTime", drivingTime);
        contentValues.put("qbFee", qbFee);
        contentValues.put("waitFee", waitFee);
        contentValues.put("disFee", disFee);
        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;


    }

    /**
     * Writes the mileage column alone. Returns true when exactly one row has this orderId.
     */
    public boolean updateMileage() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mileage", mileage);
        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;


    }

    //更新本地数据库中行驶时间
    public static boolean updateTime(long travelTime, long orderId) {
        // Writes only the travelTime column from the argument. cursorToOrderInfo later reads that
        // column with getInt into an int field.
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("travelTime", travelTime);
        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;
    }

    /**
     * Overload chosen by its three arguments. It writes the travel time together with its fee in
     * one update, so the two columns change together.
     */
    public static boolean updateTime(int travelTime, double travalTimeCost, long orderId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("travelTime", travelTime);
        contentValues.put("travalTimeCost", travalTimeCost);
        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;
    }

    /**
     * Example: if a row with this orderId already exists, exists returns true and the whole row is
     * rewritten by update; otherwise save inserts it.
     */
    public boolean saveOrUpdate() {
        if (exists(orderId)) {
            return update();
        } else {
            return save();
        }
    }

    /**
     * Same choice as saveOrUpdate, but only the basic order columns are written.
     */
    public boolean saveOrUpdateBasic() {
        if (exists(orderId)) {
            return updateBasic();
        } else {
            return saveBasic();
        }
    }

    /**
     * Inserts only the seventeen basic columns covering the people, the delivery point, content,
     * amount due and review. The fee, timing, mileage and driving columns are not set by this
     * insert.
     */
    private boolean saveBasic() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("passengerPhone", passengerPhone);
        contentValues.put("status", status);
        contentValues.put("deliverAddress", deliverAddress);
        contentValues.put("passengerId", passengerId);
        contentValues.put("employPhone", employPhone);
        contentValues.put("employId", employId);
        contentValues.put("content", content);
        contentValues.put("shouldPay", shouldPay);
        contentValues.put("title", title);
        contentValues.put("orderNo", orderNo);
        contentValues.put("employName", employName);
        contentValues.put("passengerName", passengerName);
        contentValues.put("deliverLat", deliverLat);
        contentValues.put("deliverTime", deliverTime);
        contentValues.put("review", review);
        contentValues.put("deliverLng", deliverLng);

        return db.insert("t_paotuiorderinfo", null, contentValues) == -1 ? false : true;

    }

    /**
     * Rewrites only the basic columns, so fees, timing, mileage and the last driving point already
     * on the row keep their values. For example, a row with mileage 3.2 still holds 3.2 after this
     * call.
     */
    private boolean updateBasic() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("order_id", orderId);
        contentValues.put("passengerPhone", passengerPhone);
        contentValues.put("status", status);
        contentValues.put("deliverAddress", deliverAddress);
        contentValues.put("passengerId", passengerId);
        contentValues.put("employPhone", employPhone);
        contentValues.put("employId", employId);
        contentValues.put("content", content);
        contentValues.put("shouldPay", shouldPay);
        contentValues.put("title", title);
        contentValues.put("orderNo", orderNo);
        contentValues.put("employName", employName);
        contentValues.put("passengerName", passengerName);
        contentValues.put("deliverLat", deliverLat);
        contentValues.put("deliverTime", deliverTime);
        contentValues.put("review", review);
        contentValues.put("deliverLng", deliverLng);
        return db.update("t_paotuiorderinfo", contentValues,
                "order_id = ?",
                new String[]{String.valueOf(orderId)}) == 1 ? true : false;

    }

    /**
     * Removes only the order row; price, distance-price and extension rows are left for
     * deletePaoTuiPriceDistancePrice. Returns true only when exactly one row was deleted.
     */
    public boolean delete() {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        return db.delete("t_paotuiorderinfo", "order_id = ?", new String[]{String.valueOf(orderId)}) == 1 ? true : false;
    }

    /**
     * 通过json存储订单
     */
    public static long saveJson(JsonElement json) {
        // Stays 0 if anything throws before it is assigned, even when the order row was already
        // written by then.
        long orderId = 0;
        try {
            PaoTuiOrder orderInfo = GsonProvider.getInstance().fromJson(json, PaoTuiOrder.class);
            // Overwrites any start time and mileage the JSON carried. Each call therefore starts
            // the clock at the current time and the distance at zero, and for an order already
            // stored saveOrUpdate writes these reset values over the row.
            orderInfo.outsetTime = System.currentTimeMillis();//出发时间
            orderInfo.mileage = 0;
            // The boolean result is ignored. A failed insert or update does not stop the price
            // entries from being saved or the id from being returned.
            orderInfo.saveOrUpdate();
            List<PaoTuiPriceInfo> chargeStartTimes = orderInfo.chargeStartTimes;
            if (chargeStartTimes != null) {
                for (PaoTuiPriceInfo info : chargeStartTimes) {
                    //总价记录
                    long allPriceMaxID = 0;
                    // The new priceId is the largest priceId among all stored price entries plus
                    // one; for example, stored ids 3 and 7 give 8, and an empty table gives 1. The
                    // scan is repeated for every entry in the list.
                    List<PaoTuiPriceInfo> allPriceInfo = PaoTuiPriceInfo.queryAll();
                    Iterator<PaoTuiPriceInfo> it = allPriceInfo.iterator();
                    while (it.hasNext()) {
                        PaoTuiPriceInfo stored = it.next();
                        if (stored.priceId > allPriceMaxID) {
                            allPriceMaxID = stored.priceId;
                        }
                    }
                    info.priceId = allPriceMaxID + 1;
                    // Links the entry to this order; deletePaoTuiPriceDistancePrice later finds
                    // the entry by this id.
                    info.orderId = orderInfo.orderId;
                    info.save();

                    //离站公里数费用记录
                    long distanceID = 0;
                    // Finds the largest stored distanceId, starting from 0, once for each price
                    // entry, before that entry's distance rows are numbered.
                    List<PaoTuiDistancePriceInfo> allDistancePrice = PaoTuiDistancePriceInfo.queryAll();
                    Iterator<PaoTuiDistancePriceInfo> ite = allDistancePrice.iterator();
                    while (ite.hasNext()) {
                        PaoTuiDistancePriceInfo stored = ite.next();
                        if (stored.distanceId > distanceID) {
                            distanceID = stored.distanceId;
                        }
                    }

                    List<PaoTuiDistancePriceInfo> chargeStartDistances = info.chargeStartDistances;
                    if (chargeStartDistances != null) {
                        for (int i = 0; i < chargeStartDistances.size(); i++) {
                            PaoTuiDistancePriceInfo distancePrice = chargeStartDistances.get(i);
                            // Ties each distance row to the priceId just given to its price entry;
                            // deletePaoTuiPriceDistancePrice matches on that id when it deletes.
                            distancePrice.priceID = info.priceId;
                            // Ids continue from the stored maximum by list position. For example,
                            // a maximum of 5 and three entries give ids 6, 7 and 8, all
                            // consecutive because the maximum is taken once before this loop.
                            distancePrice.distanceId = distanceID + i + 1;
                            distancePrice.save();
                        }
                    }
                }
            }
            orderId = orderInfo.orderId;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("datadata", "saveJson exception---" + e.toString());
        }
        return orderId;
    }

    /**
     * Returns the status 1 rows for this employId, oldest created value first, or an empty list
     * when there are none.
     */
    public static List<PaoTuiOrder> queryNewTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        PaoTuiOrder orderInfo;
        Cursor cursor = db.rawQuery("select * from t_paotuiorderinfo where employId = ? and status = 1 order by created asc", new String[]{String.valueOf(driverId)});
        List<PaoTuiOrder> transactionInfos = new LinkedList<PaoTuiOrder>();
        try {
            while (cursor.moveToNext()) {
                orderInfo = cursorToOrderInfo(cursor);
                transactionInfos.add(orderInfo);
            }
        } finally {
            cursor.close();
        }
        return transactionInfos;
    }

    /**
     * 查询已完成任务列表
     */
    public static List<PaoTuiOrder> queryFinishTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        PaoTuiOrder orderInfo;
        // Same shape as queryNewTask but filtered on status 4; countFinishTask counts exactly
        // these rows.
        Cursor cursor = db.rawQuery("select * from t_paotuiorderinfo where employId = ? and status = 4 order by created asc", new String[]{String.valueOf(driverId)});
        List<PaoTuiOrder> transactionInfos = new LinkedList<PaoTuiOrder>();
        try {
            while (cursor.moveToNext()) {
                orderInfo = cursorToOrderInfo(cursor);
                transactionInfos.add(orderInfo);
            }
        } finally {
            cursor.close();
        }
        return transactionInfos;
    }

    //    查询进行中任务列表
    public static List<PaoTuiOrder> findExecuteTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        PaoTuiOrder orderInfo;
        // Returns status 3 rows in the same created order; countExecuteTask counts the same rows.
        Cursor cursor = db.rawQuery("select * from t_paotuiorderinfo where employId = ? and status = 3 order by created asc", new String[]{String.valueOf(driverId)});
        List<PaoTuiOrder> transactionInfos = new LinkedList<PaoTuiOrder>();
        try {
            while (cursor.moveToNext()) {
                orderInfo = cursorToOrderInfo(cursor);
                transactionInfos.add(orderInfo);
            }
        } finally {
            cursor.close();
        }
        return transactionInfos;
    }

    /**
     * Counts statuses 1, 2 and 3 together, so status 4 rows, which queryFinishTask lists, are not
     * included. count(*) returns a single row, and the int count is widened to long on return.
     */
    public static long countAllTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from t_paotuiorderinfo where employId = ? and ( status = 1 or status = 2 or status = 3)", new String[]{String.valueOf(driverId)});
        try {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the status 1 rows that queryNewTask lists.
     */
    public static long countNewTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from t_paotuiorderinfo where employId = ? and status = 1", new String[]{String.valueOf(driverId)});
        try {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the same status 3 rows that findExecuteTask returns for this employId.
     */
    public static long countExecuteTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from t_paotuiorderinfo where employId = ? and status = 3", new String[]{String.valueOf(driverId)});
        try {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the same status 4 rows that queryFinishTask returns for this employId.
     */
    public static long countFinishTask(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from t_paotuiorderinfo where employId = ? and status = 4", new String[]{String.valueOf(driverId)});
        try {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Deletes only this employId's status 1 rows; rows with any other status stay in the table.
     */
    public static void deleteByDriverID(long driverId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();

        db.delete("t_paotuiorderinfo", "employId = ? and status = 1", new String[]{String.valueOf(driverId)});
    }

    /**
     * Deletes by id like delete, but static and without reporting how many rows went.
     */
    public static void deleteByID(long id) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        db.delete("t_paotuiorderinfo", "order_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Writes only the waitedTime column; the long argument is stored as given and read back into
     * the int field.
     */
    public static void updateWaitTime(long waitTime, Long orderId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("waitedTime", waitTime);
        db.update("t_paotuiorderinfo", contentValues, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * The argument goes into the midWaitStartTime column, the same column that updateTime writes
     * from the field.
     */
    public static void updateMiddleWaitTime(long midWaitTime, Long orderId) {
        SqliteHelper sqliteHelper = SqliteHelper.getInstance();
        SQLiteDatabase db = sqliteHelper.openSqliteDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("midWaitStartTime", midWaitTime);
        db.update("t_paotuiorderinfo", contentValues, "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    //删除订单的计价、里程计价和扩展信息
    public static void deletePaoTuiPriceDistancePrice(long orderID) {
        // The priceIds are read here before the price entries are deleted at the end; deleting
        // those entries first would leave no ids with which to find their distance rows. An empty
        // list skips the loop, and the order row itself is not removed.
        List<PaoTuiPriceInfo> priceInfos = PaoTuiPriceInfo.queryByOrderId(orderID);

        for (PaoTuiPriceInfo info : priceInfos) {
            PaoTuiDistancePriceInfo.deleteByPriceID(info.priceId);
        }
        PaoTuiOrderExtInfo.delete(orderID);
        PaoTuiPriceInfo.deleteByOrderID(orderID);
    }
}
