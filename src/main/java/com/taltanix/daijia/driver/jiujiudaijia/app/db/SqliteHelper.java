/*
 * Owns the local SQLite database file and its schema. getInstance hands out one helper per
 * DriverApp instance, and every data class opens the database through openSqliteDatabase. On first
 * open the framework calls onCreate, which runs each create statement in TABLES. onUpgrade does
 * nothing, so the schema stays as it was created on first install.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;

/**
 * 本地数据库
 */
public class SqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "driver.db";
    /**
     * Only a higher number makes the framework call onUpgrade, which is empty here, so a changed
     * TABLES entry never reaches an existing database file.
     */
    private static final int DB_VERSION = 1;

    /**
     * Run once, in order, when the file is created. Only t_driverinfo and t_companyinfo declare a
     * primary key; every other table accepts duplicate rows, so the data classes' save methods
     * always add rows there. t_orderinfo and t_paotuiorderinfo also get a created column that is
     * filled with the insert time by default.
     */
    private static final String[] TABLES = {
            "create table t_orderinfo (order_id integer, orderNumber text, clientName text, clientPhone text,"
                    + " companyID integer, fromPlace text, toPlace text, memo text, orderType text, orderCarType integer,"
                    + " serverTime integer, arriveBookTime integer, timerTapTime integer, outsetTime integer,"
                    + " finishTime integer, status integer, subStatus integer, driverId integer, shouldCash real,"
                    + " realCash real, qbFee real, waitFee real, disFee real, mileage real, waitedTime integer,"
                    + " travelTime integer, midWaitStartTime integer, payType text,"
                    + " qbPrice real, qbDistance real, kmPrice real, freeWaitTime integer, waitPrice real,"
                    + " created timestamp default current_timestamp)",
            "create table t_orderextinfo (order_id integer, waitSeconds integer, waitSecondsPauseTime integer,"
                    + " travelSecondsPauseTime integer)",
            "create table t_paotuiorderinfo (order_id integer, passengerPhone text, status integer,"
                    + " deliverAddress text, passengerId integer, employPhone text, employId integer, content text,"
                    + " shouldPay real, title text, orderNo text, employName text, passengerName text, deliverLat real,"
                    + " deliverTime integer, review integer, deliverLng real, waitedTime integer, travelTime integer,"
                    + " payType text, finishTime integer, outsetTime integer, qbFee real, waitFee real, disFee real,"
                    + " fixPrice integer, travalTimeCost real, timerTapTime integer, midtimerTapTime integer,"
                    + " midWaitStartTime integer, serverTime integer, realCash real, mileage real, drivingLng real,"
                    + " drivingLat real, drivingTime integer, created timestamp default current_timestamp)",
            "create table t_paotuiorderextinfo (order_id integer, waitSeconds integer, waitSecondsPauseTime integer,"
                    + " travelSeconds integer, travelSecondsPauseTime integer)",
            "create table t_paotuipriceinfo (priceId integer, orderId integer, startTime text, qbFee real,"
                    + " qbDistance real, freeWaitMinutes integer, waitFeePerMinute real, travelTimeFeePerMinute real)",
            "create table t_paotuidistancepriceinfo (distanceId integer, priceID integer, distance real, price real)",
            "create table t_paotuicheckpoint (id integer, checkLat real, checkLng real, checkTime integer, isCheck integer)",
            "create table t_driverinfo (id integer primary key, json text)",
            "create table t_settinginfo (json text)",
            "create table t_companyinfo (id integer primary key, abbreviation text)",
            "create table t_noticeinfo (id integer, driverId integer, title text, created integer, isRead integer)",
            "create table t_locationinfo (driverID integer, latitude real, longitude real, accuracy real, bearing real,"
                    + " speed real, provider text, locationTime integer)",
            "create table t_userlocationinfo (orderId integer, latitude real, longitude real, locationTime integer)",
    };

    /**
     * Shared by all callers, and replaced in getInstance when the application object changes.
     */
    private static SqliteHelper instance;

    private final DriverApp app;

    private SqliteHelper(DriverApp app) {
        super(app, DB_NAME, null, DB_VERSION);
        this.app = app;
    }

    /**
     * 每个Application一个实例
     */
    public static synchronized SqliteHelper getInstance() {
        // Compares references: if DriverApp.getInstance() returns a different object, a new helper
        // bound to it replaces the old one. synchronized keeps two threads from building two
        // helpers at once.
        if (instance == null || instance.app != DriverApp.getInstance()) {
            instance = new SqliteHelper(DriverApp.getInstance());
        }
        return instance;
    }

    public SQLiteDatabase openSqliteDatabase() {
        // getWritableDatabase opens or creates the file on first use and returns the same open
        // database on later calls.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
