/*
 * Keeps wait-time records keyed by order number in DbHelp's finish_order_wait_time table. insert
 * works as an upsert: it looks for rows with the order number and either rewrites them through
 * update or adds a new row. The content-value mapping leaves out optional fields that are missing,
 * so inserts fall back to column defaults and updates keep the stored values.
 * getWaitTimeByOrderNumber reads the record with the newest createTime and reports a missing
 * isWait as "true".
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.entity.FinishOrderWaitTimeEntity;
import com.infinite.network.sender.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class FinishOrderWaitTimeDBService {
    private DbHelp dbHelp;

    public FinishOrderWaitTimeDBService(Context context) {

        dbHelp = new DbHelp(context);
    }

    public long insert(FinishOrderWaitTimeEntity entity) {
        long lastNumber = 0;
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        // The return value means different things in each branch: for an existing order it is the
        // number of rows updated, for example 1 for a single matching row; for a new order it is
        // the new row id, or -1 on failure.
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_wait_time where orderNumber=?", new String[]{entity.getOrderNumber()});
        if (cursor != null && cursor.getCount() > 0) {
            // update matches on orderNumber, so every row of this order is overwritten with the
            // same values.
            lastNumber = update(entity);
        } else {
            ContentValues cv = orderFinishWaitTimeToContentValue(entity);

            lastNumber = sqLiteDatabase.insert("finish_order_wait_time", null, cv);
        }
        closeCursor(cursor);
        closeDB(sqLiteDatabase);
        return lastNumber;
    }

    public long update(FinishOrderWaitTimeEntity entity) {
        long lastNumber = 0;
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        ContentValues cv = orderFinishWaitTimeToContentValue(entity);
        lastNumber = sqLiteDatabase
                .update("finish_order_wait_time", cv, "orderNumber=?", new String[]{entity.getOrderNumber()});
        closeDB(sqLiteDatabase);
        return lastNumber;
    }

    private ContentValues orderFinishWaitTimeToContentValue(FinishOrderWaitTimeEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("orderNumber", entity.getOrderNumber());
        cv.put("createTime", entity.getCreateTime());
        cv.put("waitStartTime", entity.getWaitStartTime());
        cv.put("waitTime", entity.getWaitTime());
        // Fields that ValidateUtil.isNull reports as missing are left out rather than written as
        // null. On insert the column default then applies ('true' for isWait, 'false' for isPause,
        // null for the two wait-time fields); on update the stored value stays.
        if (!ValidateUtil.isNull(entity.getWaitTimeTo())) {
            cv.put("waitTimeTo", entity.getWaitTimeTo());
        }
        if (!ValidateUtil.isNull(entity.getTempWaitTimeTo())) {
            cv.put("tempWaitTimeTo", entity.getTempWaitTimeTo());
        }
        if (!ValidateUtil.isNull(entity.getIsWait())) {
            cv.put("isWait", entity.getIsWait());
        }
        if (!ValidateUtil.isNull(entity.getIsPause())) {
            cv.put("isPause", entity.getIsPause());
        }


        return cv;
    }

    /**
     * Issues one delete per row read by getAll, keyed by its order number. Any exception is
     * printed and not rethrown, so callers cannot tell whether rows remain, and the close call is
     * skipped in that case.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
            List<FinishOrderWaitTimeEntity> waitTimeList = getAll();
            if (waitTimeList.size() > 0) {
                for (FinishOrderWaitTimeEntity waitTimeEntity : waitTimeList) {
                    if (!ValidateUtil.isNull(waitTimeEntity)) {
                        sqLiteDatabase.delete("finish_order_wait_time", "orderNumber=?",
                                new String[]{waitTimeEntity.getOrderNumber().toString()});

                    }
                }
            }
            closeDB(sqLiteDatabase);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public void closeCursor(Cursor cursor) {
        cursor.close();
    }

    public void closeDB(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.close();
    }

    /**
     * Returns the rows of one order with the newest createTime first, or an empty list when none
     * match.
     */
    public List<FinishOrderWaitTimeEntity> getAllByOrderNumber(String orderNumber) {
        List<FinishOrderWaitTimeEntity> waitTimeList = new ArrayList<FinishOrderWaitTimeEntity>();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();

        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_wait_time where orderNumber= ? order by createTime desc ", new String[]{orderNumber});
        while (cursor.moveToNext()) {
            waitTimeList.add(cursorToOrderFinishWaitTimeEntity(cursor));
        }
        closeCursor(cursor);
        return waitTimeList;

    }

    public List<FinishOrderWaitTimeEntity> getAll() {
        List<FinishOrderWaitTimeEntity> waitTimeList = new ArrayList<FinishOrderWaitTimeEntity>();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_wait_time", null);
        while (cursor.moveToNext()) {
            waitTimeList.add(cursorToOrderFinishWaitTimeEntity(cursor));
        }
        closeCursor(cursor);
        return waitTimeList;

    }

    // 查看对应订单等待时间
    public FinishOrderWaitTimeEntity getWaitTimeByOrderNumber(String orderNumber) {
        // Starts as an empty entity, so an unknown order still returns a non-null object; its
        // isWait is then missing, so the check below sets it to "true" as well.
        FinishOrderWaitTimeEntity entity = new FinishOrderWaitTimeEntity();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_wait_time where orderNumber= ? order by createTime desc ", new String[]{orderNumber});
        if (cursor.moveToFirst()) {
            entity = cursorToOrderFinishWaitTimeEntity(cursor);
        }
        closeCursor(cursor);
        if (entity != null) {
            // A missing isWait is read as "true", the same value the column default gives a new
            // row.
            if (ValidateUtil.isNull(entity.getIsWait())) {
                entity.setIsWait("true");
            }

        }
        return entity;
    }


    /**
     * Column values are copied as the stored strings; _id is not read.
     */
    private FinishOrderWaitTimeEntity cursorToOrderFinishWaitTimeEntity(Cursor cursor) {
        FinishOrderWaitTimeEntity entity = new FinishOrderWaitTimeEntity();

        entity.setOrderNumber(cursor.getString(cursor.getColumnIndex("orderNumber")));
        entity.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        entity.setWaitStartTime(cursor.getString(cursor.getColumnIndex("waitStartTime")));
        entity.setWaitTime(cursor.getString(cursor.getColumnIndex("waitTime")));
        entity.setWaitTimeTo(cursor.getString(cursor.getColumnIndex("waitTimeTo")));
        entity.setIsWait(cursor.getString(cursor.getColumnIndex("isWait")));
        entity.setIsPause(cursor.getString(cursor.getColumnIndex("isPause")));
        entity.setTempWaitTimeTo(cursor.getString(cursor.getColumnIndex("tempWaitTimeTo")));

        return entity;
    }
}
