/*
 * Opens the single SQLite file "driver" that the service classes in this package share and defines
 * its schema. onCreate builds seven tables for system messages, price bands, wait prices, payment
 * and coupon data, finished orders, their wait times and their distance samples. onUpgrade drops
 * all of them and calls onCreate again, so a version change empties every table instead of
 * migrating the rows.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelp extends SQLiteOpenHelper {

    private static final String DB_NAME = "driver";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file; raising it triggers
     * onUpgrade, which recreates all tables empty.
     */
    private static final int VERSION = 11;

    public DbHelp(Context context) {
        super(context, DB_NAME, null, VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder systemMsg = new StringBuilder();
        systemMsg.append("CREATE TABLE systemMsg(");
        systemMsg.append("_id integer primary key autoincrement,");
        systemMsg.append("SystemMsgID TEXT,");
        systemMsg.append("Title TEXT,");
        systemMsg.append("Ispush TEXT,");
        systemMsg.append("Content TEXT,");
        systemMsg.append("Date TEXT");
        systemMsg.append(")");

        StringBuilder sbPrice = new StringBuilder();
        sbPrice.append("CREATE TABLE table_price(");
        sbPrice.append("_id integer primary key autoincrement,");
        sbPrice.append("AddPrice TEXT,");
        // StartTime and EndTime are integer-affinity columns, so CouponService.getPrice compares
        // them numerically even though it binds strings.
        sbPrice.append("StartTime integer,");
        sbPrice.append("Price TEXT,");
        sbPrice.append("Mileage TEXT,");
        sbPrice.append("CompanyId TEXT,");
        sbPrice.append("AddMileage TEXT,");
        sbPrice.append("EndTime integer");
        sbPrice.append(")");


        // 等待价格
        StringBuilder sbWaitPrice = new StringBuilder();
        sbWaitPrice.append("CREATE TABLE waitPrice(");
        sbWaitPrice.append("_id integer primary key autoincrement,");
        sbWaitPrice.append("AddPrice TEXT,");
        sbWaitPrice.append("Time integer,");
        sbWaitPrice.append("Price TEXT,");
        sbWaitPrice.append("CompanyID TEXT,");
        sbWaitPrice.append("AddTime TEXT");
        sbWaitPrice.append(")");


        // 支付方式以及优惠券详情

        StringBuilder sbPayTypeAndCoupon = new StringBuilder();


        sbPayTypeAndCoupon.append("CREATE TABLE couponAndPayType(");
        sbPayTypeAndCoupon.append("_id integer primary key autoincrement,");
        sbPayTypeAndCoupon.append("CouponFee TEXT,");
        sbPayTypeAndCoupon.append("CouponNumber TEXT,");
        sbPayTypeAndCoupon.append("SourceName TEXT,");
        sbPayTypeAndCoupon.append("PayTypeID TEXT,");
        sbPayTypeAndCoupon.append("TypeName TEXT");
        sbPayTypeAndCoupon.append(")");


        // 已完成订单

        StringBuilder sbfinishOrder = new StringBuilder();

        sbfinishOrder.append("CREATE TABLE order_finish(");
        sbfinishOrder.append("_id integer primary key autoincrement,");
        sbfinishOrder.append("orderNumber TEXT,");
        sbfinishOrder.append("startDate TEXT,");
        sbfinishOrder.append("endDate TEXT,");
        sbfinishOrder.append("waitDate TEXT,");
        sbfinishOrder.append("mileage TEXT");
        sbfinishOrder.append(")");


        // 等待时间

        StringBuilder sbWaitTime = new StringBuilder();


        sbWaitTime.append("CREATE TABLE finish_order_wait_time(");
        sbWaitTime.append("_id integer primary key autoincrement,");
        sbWaitTime.append("orderNumber TEXT,");
        sbWaitTime.append("waitStartTime TEXT,");
        sbWaitTime.append("createTime TEXT,");
        sbWaitTime.append("waitTimeTo TEXT,");
        sbWaitTime.append("tempWaitTimeTo TEXT,");
        // These defaults matter because FinishOrderWaitTimeDBService leaves isWait and isPause out
        // when the entity value is missing, so a fresh row gets the text 'true' and 'false'.
        sbWaitTime.append("isWait TEXT default 'true',");
        sbWaitTime.append("isPause TEXT default 'false',");
        sbWaitTime.append("waitTime TEXT");
        sbWaitTime.append(")");


        StringBuilder sbDistance = new StringBuilder();
        sbDistance.append("CREATE TABLE finish_order_distance(");
        sbDistance.append("_id integer primary key autoincrement,");
        sbDistance.append("orderNumber TEXT,");
        sbDistance.append("lat TEXT,");
        sbDistance.append("lon TEXT,");
        // createTime is filled by FinishOrderDistanceDBService with the insert time in
        // milliseconds and is used to order samples newest first.
        sbDistance.append("createTime TEXT,");
        sbDistance.append("distance TEXT");
        sbDistance.append(")");


        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure in any of these seven
        // statements leaves no partial schema behind.
        db.execSQL(systemMsg.toString());
        db.execSQL(sbWaitPrice.toString());
        db.execSQL(sbPayTypeAndCoupon.toString());
        db.execSQL(sbPrice.toString());
        db.execSQL(sbfinishOrder.toString());
        db.execSQL(sbWaitTime.toString());

        db.execSQL(sbDistance.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both version arguments are ignored; every listed table is dropped whatever the old
        // version was, and IF EXISTS keeps this working when a table was never created.
        deleteTable(db, "systemMsg");
        deleteTable(db, "table_price");
        deleteTable(db, "couponAndPayType");
        deleteTable(db, "waitPrice");

        deleteTable(db, "finish_order_wait_time");
        deleteTable(db, "order_finish");
        deleteTable(db, "finish_order_distance");
        onCreate(db);

    }

    /**
     * The name is concatenated into the statement unquoted, so it has to be a valid table
     * identifier.
     */
    public void deleteTable(SQLiteDatabase db, String name) {
        db.execSQL("DROP TABLE IF EXISTS " + name);

    }
}
