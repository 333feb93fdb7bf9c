/*
 * Records distance samples for finished orders in DbHelp's finish_order_distance table; each row
 * holds an order number, a position, a distance as text and the insert time. insert sets
 * createTime itself, and the readers use that value or a numeric cast of distance to choose rows.
 * They return either a list or a single latest or largest sample. Deletion works by order number,
 * and every call opens its own handle from dbHelp.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.entity.FinishOrderDistanceEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinishOrderDistanceDBService {
    private DbHelp dbHelp;

    public FinishOrderDistanceDBService(Context context) {

        dbHelp = new DbHelp(context);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; the initial 0 is overwritten
     * in both cases.
     */
    public long insert(FinishOrderDistanceEntity entity) {
        long lastNumber = 0;
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        ContentValues cv = orderFinishDistanceToContentValue(entity);
        lastNumber = sqLiteDatabase.insert("finish_order_distance", null, cv);
        closeDB(sqLiteDatabase);
        return lastNumber;
    }

    private ContentValues orderFinishDistanceToContentValue(FinishOrderDistanceEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put("orderNumber", entity.getOrderNumber());
        cv.put("lat", entity.getLat());
        cv.put("lon", entity.getLon());
        // createTime is the current epoch time in milliseconds as a decimal string. Because the
        // column is TEXT, the "order by createTime desc" queries compare these strings, which
        // follows time order as long as the strings have the same number of digits.
        cv.put("createTime", String.valueOf(new Date().getTime()));
        cv.put("distance", entity.getDistance());
        return cv;
    }


    // 删除所有已完成订单里程
    public void deleteAll() {
        // Issues one delete per row read by getAll, keyed by its order number, so once an order's
        // first delete has run, later calls for the same order match nothing. A row whose
        // orderNumber is null makes toString throw NullPointerException.
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        List<FinishOrderDistanceEntity> distanceList = getAll();
        if (distanceList.size() > 0) {
            for (FinishOrderDistanceEntity distanceEntity : distanceList) {
                sqLiteDatabase.delete("finish_order_distance", "orderNumber=?",
                        new String[]{distanceEntity.getOrderNumber().toString()});
            }
        }
        closeDB(sqLiteDatabase);
    }

    // 删除对应订单的里程
    public void deleteByOrderNumber(String orderNumber) {
        SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
        sqLiteDatabase.delete("finish_order_distance", "orderNumber=?", new String[]{orderNumber});
        closeDB(sqLiteDatabase);
    }

    public void closeCursor(Cursor cursor) {
        cursor.close();
    }

    public void closeDB(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.close();
    }

    // 查看对应订单下的所有已完成订单距离
    public List<FinishOrderDistanceEntity> getAllByOrderNumber(String orderNumber) {
        // Samples come back newest first; an unknown order gives an empty list.
        List<FinishOrderDistanceEntity> distanceList = new ArrayList<FinishOrderDistanceEntity>();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();

        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_distance where orderNumber= ? order by createTime desc ", new String[]{orderNumber});
        while (cursor.moveToNext()) {
            distanceList.add(cursorToOrderFinishDistanceEntity(cursor));
        }
        closeCursor(cursor);
        return distanceList;

    }

    // 查看所有已完成订单距离
    public List<FinishOrderDistanceEntity> getAll() {
        List<FinishOrderDistanceEntity> distanceList = new ArrayList<FinishOrderDistanceEntity>();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from finish_order_distance", null);
        while (cursor.moveToNext()) {
            distanceList.add(cursorToOrderFinishDistanceEntity(cursor));
        }
        closeCursor(cursor);
        return distanceList;

    }

    // 查看对应订单最大的里程 (distance is TEXT, so it is ordered as a number)
    public FinishOrderDistanceEntity getMaxDistanceByOrderNumber(String number) {
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        FinishOrderDistanceEntity entity = null;
        // Example: for samples "9.5" and "10.2", text ordering would put "9.5" first, while the
        // cast puts 10.2 first. This method returns null when the order has no rows, unlike the
        // lookups below.
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_distance where orderNumber=? order by cast(distance as real) desc",
                        new String[]{number});
        if (cursor.moveToFirst()) {
            entity = cursorToOrderFinishDistanceEntity(cursor);
        }
        closeCursor(cursor);

        return entity;

    }

    // 查看对应订单的最新里程
    public FinishOrderDistanceEntity getOrderDistanceByOrderNumber(String orderNumber) {
        // Starts as an empty entity, so callers get a non-null object with null fields when the
        // order has no samples.
        FinishOrderDistanceEntity entity = new FinishOrderDistanceEntity();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_distance where orderNumber= ? order by createTime desc ", new String[]{orderNumber});
        if (cursor.moveToFirst()) {
            entity = cursorToOrderFinishDistanceEntity(cursor);
        }
        closeCursor(cursor);
        return entity;
    }

    // 查看位置是否已经写入
    public FinishOrderDistanceEntity getOrderDistanceByLocation(String lat, String lng, String orderNumber) {
        FinishOrderDistanceEntity entity = new FinishOrderDistanceEntity();
        SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
        // lat and lon are matched as exact strings, so the same point written with different
        // digits counts as new; no match returns an empty entity.
        Cursor cursor = sqLiteDatabase
                .rawQuery("select * from finish_order_distance where lat= ? and lon=? and orderNumber=? order by createTime desc ",
                        new String[]{lat, lng, orderNumber});
        if (cursor.moveToFirst()) {

            entity = cursorToOrderFinishDistanceEntity(cursor);
        }
        closeCursor(cursor);
        closeDB(sqLiteDatabase);
        return entity;
    }

    /**
     * The _id column is not copied into the entity.
     */
    private FinishOrderDistanceEntity cursorToOrderFinishDistanceEntity(Cursor cursor) {
        FinishOrderDistanceEntity entity = new FinishOrderDistanceEntity();

        entity.setOrderNumber(cursor.getString(cursor.getColumnIndex("orderNumber")));
        entity.setLat(cursor.getString(cursor.getColumnIndex("lat")));
        entity.setLon(cursor.getString(cursor.getColumnIndex("lon")));
        entity.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        entity.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
        return entity;
    }
}
