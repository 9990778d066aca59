/*
 * Maps a chauffeur order to and from one row of t_orderinfo, keyed by order_id, and computes its
 * fare from the pricing fields that come with it. toContentValues and cursorToOrderInfo are the
 * two column mappings that every write and read goes through. saveOrUpdate picks insert or update
 * by first asking exists. saveJson is the entry point for server data: it parses the order with
 * the shared Gson, stores it, then stores the attached company. computeFee only changes fields in
 * memory, so a save or update is needed afterwards to keep the amounts.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.litesuits.android.log.Log;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.db.SqliteHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 代驾订单，存于 t_orderinfo，以 order_id 为键
 */
public class OrderInfo {
    public long id;
    public String orderNumber;      //工单号
    public String clientName;       //客户姓名
    public String clientPhone;      //客户电话
    public long companyID;          //所属公司
    public String fromPlace;        //预约地点
    public String toPlace;          //目的地
    public String memo;             //备注
    public String orderType;        //订单类型
    public int orderCarType;        //车型
    public long serverTime;         //预约时间
    public long arriveBookTime;     //到达预约地时间
    public long timerTapTime;       //开始等候时间
    public long outsetTime;         //出发时间
    public long finishTime;         //完成时间
    public int status;
    public int subStatus;
    public long driverId;
    public double shouldCash;       //应收
    public double realCash;         //实收
    public double qbFee;            //起步价
    public double waitFee;          //候客费
    public double disFee;           //里程费
    /**
     * In kilometres, the same unit as qbDistance, which computeFee subtracts from it.
     */
    public double mileage;          //行驶里程（公里）
    /**
     * In minutes; computeFee compares it directly with freeWaitTime, which is also in minutes.
     */
    public int waitedTime;          //候客时间（分钟）
    public int travelTime;          //行驶时间（分钟）
    public int midWaitStartTime;    //中途等待时间
    public String payType;          //支付方式
    //计价规则，随订单由服务器下发
    public double qbPrice;          //起步价
    public double qbDistance;       //起步里程（公里）
    public double kmPrice;          //超出起步里程后每公里价格
    public int freeWaitTime;        //免费等候分钟
    public double waitPrice;        //超出免费等候后每分钟价格
    /**
     * 服务器随订单下发的公司，不单独存于本表
     */
    public CompanyInfo company;

    /**
     * Lists every stored column except company. A new field must also be added here, in
     * cursorToOrderInfo and in the t_orderinfo create statement, or it is not written.
     */
    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("order_id", id);
        cv.put("orderNumber", orderNumber);
        cv.put("clientName", clientName);
        cv.put("clientPhone", clientPhone);
        cv.put("companyID", companyID);
        cv.put("fromPlace", fromPlace);
        cv.put("toPlace", toPlace);
        cv.put("memo", memo);
        cv.put("orderType", orderType);
        cv.put("orderCarType", orderCarType);
        cv.put("serverTime", serverTime);
        cv.put("arriveBookTime", arriveBookTime);
        cv.put("timerTapTime", timerTapTime);
        cv.put("outsetTime", outsetTime);
        cv.put("finishTime", finishTime);
        cv.put("status", status);
        cv.put("subStatus", subStatus);
        cv.put("driverId", driverId);
        cv.put("shouldCash", shouldCash);
        cv.put("realCash", realCash);
        cv.put("qbFee", qbFee);
        cv.put("waitFee", waitFee);
        cv.put("disFee", disFee);
        cv.put("mileage", mileage);
        cv.put("waitedTime", waitedTime);
        cv.put("travelTime", travelTime);
        cv.put("midWaitStartTime", midWaitStartTime);
        cv.put("payType", payType);
        cv.put("qbPrice", qbPrice);
        cv.put("qbDistance", qbDistance);
        cv.put("kmPrice", kmPrice);
        cv.put("freeWaitTime", freeWaitTime);
        cv.put("waitPrice", waitPrice);
        return cv;
    }

    /**
     * Reads columns by name, so it works with select * whatever the column order; the created
     * column is in the row but is not read. A name missing from the row gives index -1 and the
     * getter call fails, so the three column lists must agree.
     */
    private static OrderInfo cursorToOrderInfo(Cursor c) {
        OrderInfo o = new OrderInfo();
        o.id = c.getLong(c.getColumnIndex("order_id"));
        o.orderNumber = c.getString(c.getColumnIndex("orderNumber"));
        o.clientName = c.getString(c.getColumnIndex("clientName"));
        o.clientPhone = c.getString(c.getColumnIndex("clientPhone"));
        o.companyID = c.getLong(c.getColumnIndex("companyID"));
        o.fromPlace = c.getString(c.getColumnIndex("fromPlace"));
        o.toPlace = c.getString(c.getColumnIndex("toPlace"));
        o.memo = c.getString(c.getColumnIndex("memo"));
        o.orderType = c.getString(c.getColumnIndex("orderType"));
        o.orderCarType = c.getInt(c.getColumnIndex("orderCarType"));
        o.serverTime = c.getLong(c.getColumnIndex("serverTime"));
        o.arriveBookTime = c.getLong(c.getColumnIndex("arriveBookTime"));
        o.timerTapTime = c.getLong(c.getColumnIndex("timerTapTime"));
        o.outsetTime = c.getLong(c.getColumnIndex("outsetTime"));
        o.finishTime = c.getLong(c.getColumnIndex("finishTime"));
        o.status = c.getInt(c.getColumnIndex("status"));
        o.subStatus = c.getInt(c.getColumnIndex("subStatus"));
        o.driverId = c.getLong(c.getColumnIndex("driverId"));
        o.shouldCash = c.getDouble(c.getColumnIndex("shouldCash"));
        o.realCash = c.getDouble(c.getColumnIndex("realCash"));
        o.qbFee = c.getDouble(c.getColumnIndex("qbFee"));
        o.waitFee = c.getDouble(c.getColumnIndex("waitFee"));
        o.disFee = c.getDouble(c.getColumnIndex("disFee"));
        o.mileage = c.getDouble(c.getColumnIndex("mileage"));
        o.waitedTime = c.getInt(c.getColumnIndex("waitedTime"));
        o.travelTime = c.getInt(c.getColumnIndex("travelTime"));
        o.midWaitStartTime = c.getInt(c.getColumnIndex("midWaitStartTime"));
        o.payType = c.getString(c.getColumnIndex("payType"));
        o.qbPrice = c.getDouble(c.getColumnIndex("qbPrice"));
        o.qbDistance = c.getDouble(c.getColumnIndex("qbDistance"));
        o.kmPrice = c.getDouble(c.getColumnIndex("kmPrice"));
        o.freeWaitTime = c.getInt(c.getColumnIndex("freeWaitTime"));
        o.waitPrice = c.getDouble(c.getColumnIndex("waitPrice"));
        return o;
    }

    private static SQLiteDatabase db() {
        return SqliteHelper.getInstance().openSqliteDatabase();
    }

    /**
     * Inserts without checking for an existing row. Since order_id is not a key, callers that may
     * see the same order again should use saveOrUpdate.
     */
    public boolean save() {
        return db().insert("t_orderinfo", null, toContentValues()) != -1;
    }

    /**
     * 只有恰好一行被更新时返回true
     */
    public boolean update() {
        return db().update("t_orderinfo", toContentValues(), "order_id = ?", new String[]{String.valueOf(id)}) == 1;
    }

    /**
     * Example: id 42 with a stored row goes to update, which rewrites every column; an unknown id
     * goes to save and adds a new row.
     */
    public boolean saveOrUpdate() {
        return exists(id) ? update() : save();
    }

    /**
     * Returns true only when exactly one row was removed; if duplicates existed, all of them are
     * deleted yet false is returned.
     */
    public boolean delete() {
        return db().delete("t_orderinfo", "order_id = ?", new String[]{String.valueOf(id)}) == 1;
    }

    public static boolean exists(Long orderId) {
        Cursor cursor = db().rawQuery("select count(*) from t_orderinfo where order_id = ?", new String[]{String.valueOf(orderId)});
        try {
            // count(*) always yields one row, so the result depends on the count being above zero.
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 没有时返回null
     */
    public static OrderInfo findByID(Long orderId) {
        Cursor cursor = db().rawQuery("select * from t_orderinfo where order_id = ?", new String[]{String.valueOf(orderId)});
        try {
            // With several rows for the id, the first one the cursor returns is used.
            return cursor.moveToNext() ? cursorToOrderInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 司机某一状态的订单，按预约时间排列
     */
    public static List<OrderInfo> queryByStatus(long driverId, int status) {
        // Ascending by serverTime, so the earliest booking comes first.
        Cursor cursor = db().rawQuery("select * from t_orderinfo where driverId = ? and status = ? order by serverTime",
                new String[]{String.valueOf(driverId), String.valueOf(status)});
        List<OrderInfo> list = new LinkedList<OrderInfo>();
        try {
            while (cursor.moveToNext()) {
                list.add(cursorToOrderInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 按计价规则算出起步价、里程费、候客费与应收：
     * 起步价 + 超出起步里程的公里数 × 每公里价格 + 超出免费等候的分钟数 × 每分钟价格
     */
    public void computeFee() {
        // Example: qbPrice 39, qbDistance 10, kmPrice 3 and mileage 12.5 give disFee 7.5;
        // waitedTime 25, freeWaitTime 10 and waitPrice 1 give waitFee 15; shouldCash is 39 + 7.5 +
        // 15 = 61.5. Math.max keeps short trips and short waits at zero instead of negative.
        // realCash is left untouched.
        qbFee = qbPrice;
        disFee = Math.max(0, mileage - qbDistance) * kmPrice;
        waitFee = Math.max(0, waitedTime - freeWaitTime) * waitPrice;
        shouldCash = qbFee + disFee + waitFee;
    }

    /**
     * 通过json存储订单（及其公司），返回订单ID，失败返回0
     */
    public static long saveJson(JsonElement json) {
        try {
            // Gson fills fields by name, including the nested company. Anything the json lacks
            // keeps its Java default, such as 0 for id.
            OrderInfo orderInfo = GsonProvider.getInstance().fromJson(json, OrderInfo.class);
            // The boolean result is not checked, so the id is returned whenever no exception is
            // thrown.
            orderInfo.saveOrUpdate();
            if (orderInfo.company != null) {
                orderInfo.company.saveOrUpdate();
            }
            return orderInfo.id;
        } catch (Exception e) {
            Log.e("datadata", "saveJson exception---" + e.toString());
            return 0;
        }
    }
}
