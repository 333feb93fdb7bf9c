/*
 * Persists finished-order records in the order_finish table and reads them back per order number.
 * Each public call gets its own connection from DbHelp. insert maps an OrderFinishEntity to
 * ContentValues and writes one row. getAllByOrderNumber walks a cursor row by row, turning each
 * row back into an entity. Both mapping helpers use the same five column names, so a column added
 * to one must be added to the other.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.entity.OrderFinishEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: LocationDBService
 * @Description: 订单完成表数据操作
 */
public class LocationDBService {
	/**
	 * Helper created once per service instance; each method asks it for a database instead of
	 * holding one open between calls.
	 */
	private DbHelp dbHelp;

	public LocationDBService(Context context) {
		dbHelp = new DbHelp(context);
	}

	/**
	 * 
	 * @Title: insert
	 * @Description:插入数据库
	 * @param orderFinish
	 * @return void
	 */
	public void insert(OrderFinishEntity orderFinish) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();

		ContentValues values = orderFinishToContentValue(orderFinish);
		// The null column hack argument is null, so values must hold at least one column; all five
		// are always put, even when a getter returns null.
		db.insert("order_finish", null, values);

		closeDB(db);
	}

	/**
	 * 
	 * @Title: orderFinishToContentValue
	 * @Description: 实体类转ContentValue
	 * @param orderFinish
	 * @return ContentValues
	 */
	private ContentValues orderFinishToContentValue(OrderFinishEntity orderFinish) {
		ContentValues cv = new ContentValues();

		cv.put("orderNumber", orderFinish.getOrderNumber());
		cv.put("startDate", orderFinish.getStartDate());
		cv.put("endDate", orderFinish.getEndDate());
		cv.put("waitDate", orderFinish.getWaitDate());
		cv.put("mileage", orderFinish.getMileage());
		return cv;
	}

	/**
	 *
	 * @Title: closeCursor
	 * @Description: 关闭游标
	 * @param cursor
	 * @return void
	 */
	public void closeCursor(Cursor cursor) {
		cursor.close();
	}

	/** 关闭数据库连接 **/
	public void closeDB(SQLiteDatabase db) {
		db.close();
	}
	
	/**
	 * 
	 * @Title: getAllByOrderNumber
	 * @Description: 按订单号查询全部，按开始时间降序
	 * @param orderNumber
	 * @return List<OrderFinishEntity>
	 */
	public List<OrderFinishEntity> getAllByOrderNumber(String orderNumber){
		 List<OrderFinishEntity> orderFinishList = new ArrayList<OrderFinishEntity>();
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from order_finish where orderNumber= ? order by startDate desc ",
					new String[] { orderNumber });
		 
		 // An order with no rows yields an empty list, never null; rows arrive newest startDate
		 // first, as sorted by the query above.
		 while (cursor.moveToNext()) {
			 orderFinishList.add(cursorToOrderFinishEntity(cursor));
		  }
		 closeCursor(cursor);
		return orderFinishList;
	}

	/**
	 * 
	 * @Title: cursorToOrderFinishEntity
	 * @Description: cursor转实体类
	 * @param cursor
	 * @return OrderFinishEntity
	 */
	private OrderFinishEntity cursorToOrderFinishEntity(Cursor cursor) {
		OrderFinishEntity entity=new OrderFinishEntity();
		entity.setOrderNumber(cursor.getString(cursor
				.getColumnIndex("orderNumber")));
		entity.setStartDate(cursor.getString(cursor
				.getColumnIndex("startDate")));
		entity.setEndDate(cursor.getString(cursor
				.getColumnIndex("endDate")));
		entity.setWaitDate(cursor.getString(cursor
				.getColumnIndex("waitDate")));
		entity.setMileage(cursor.getString(cursor
				.getColumnIndex("mileage")));
		return entity;
	}
}
