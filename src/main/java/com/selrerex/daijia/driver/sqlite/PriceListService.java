/*
 * Keeps price rows in table_price. save inserts a list row by row; getPrice picks the row whose
 * hour range covers a given hour for one company; deleteAll clears the table. Reads go through a
 * cursor that cursorToPriceList maps to PriceListEntity, and writes go through
 * priceListToContentValue. get and getPrice return a fresh empty entity instead of null when
 * nothing matches, so callers must check its fields, not null.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.entity.PriceListEntity;
import com.infinite.network.sender.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: PriceListService
 * @Description: 价格表数据操作
 */
public class PriceListService {
	private DbHelp dbHelp;

	public PriceListService(Context context) {
		dbHelp = new DbHelp(context);
	}

	/**
	 * 
	 * @Title: save
	 * @Description:保存
	 * @param list
	 * @return void
	 */
	public void save(List<PriceListEntity> list) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();

		for (PriceListEntity priceList : list) {
			ContentValues cv = priceListToContentValue(priceList);
			// Each row keeps the _id given by its entity and no existing row is checked first, so
			// deleteAll is the way to clear old rows before saving a new list.
			db.insert("table_price", null, cv);
		}
		closeDB(db);
	}
	
	/**
	 * 
	 * @Title: deleteAll 
	 * @Description:删除所有 
	 * @return void
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbHelp.getWritableDatabase();

		// Runs the full-table query once to test for rows and again to iterate; each row is then
		// re-read by _id and deleted singly, so an empty table only opens and closes the database.
		if (getAll().size() > 0) {
			for (PriceListEntity priceList : getAll()) {
				PriceListEntity entity = get(priceList.getId());
				if (!ValidateUtil.isNull(entity)) {
					db.delete("table_price",
							  "_id=?", new String[] { entity.getId().toString() });
				}
			}
		}
		closeDB(db);
	}
	
	/**
	 * 
	 * @Title: get
	 * @Description:获得 
	 * @param id
	 * @return PriceListEntity
	 */
	public PriceListEntity get(Integer id) {
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		
		PriceListEntity entity = new PriceListEntity();

		Cursor cursor = db.rawQuery("select * from table_price where _id=?", new String[] { id.toString() });
		if (cursor.moveToFirst()) {
			entity = cursorToPriceList(cursor);
		}
		closeCursor(cursor);
		return entity;
	}
	
	/**
	 * 
	 * @Title: getPrice
	 * @Description:获取时间段的价格 
	 * @param hour
	 * @param companyId
	 * @return PriceListEntity
	 */
	public PriceListEntity getPrice(Integer hour,String companyId) {
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		
		PriceListEntity entity = new PriceListEntity();

		// Hour ranges are half-open. With hour 8, a row with StartTime 7 and EndTime 9 matches, a
		// row with EndTime 8 does not, and a row with StartTime 8 does. The hour is bound as text,
		// and only the first matching row is used.
		Cursor cursor = db.rawQuery("select * from table_price where StartTime<= ? and EndTime >? and CompanyId=?", new String[] { hour.toString(),hour.toString(),companyId });
		if (cursor.moveToFirst()) {
			entity = cursorToPriceList(cursor);
		}
		closeCursor(cursor);
		return entity;
	}

	/**
	 * Returns every row of table_price, or an empty list when the table is empty; the cursor is
	 * closed only after the list is filled.
	 */
	public List<PriceListEntity> getAll() {
		List<PriceListEntity> priceLists = new ArrayList<PriceListEntity>();

		SQLiteDatabase db = dbHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from table_price",
				null);
		while (cursor.moveToNext()) {
			priceLists.add(cursorToPriceList(cursor));
		}
		closeCursor(cursor);
		return priceLists;
	}

	/**
	 * 
	 * @Title: cursorToPriceList
	 * @Description: cursor转实体类
	 * @param cursor
	 * @return PriceListEntity
	 */
	private PriceListEntity cursorToPriceList(Cursor cursor) {
		PriceListEntity entity = new PriceListEntity();

		entity.setId(cursor
				.getInt(cursor.getColumnIndex("_id")));
		// CompanyId is written by priceListToContentValue but not copied back here, so entities
		// built from a cursor do not carry the stored company.
		entity.setAddPrice(cursor.getString(cursor
				.getColumnIndex("AddPrice")));
		entity.setEndTime(cursor.getString(cursor
				.getColumnIndex("EndTime")));
		entity.setMileage(cursor.getString(cursor
				.getColumnIndex("Mileage")));
		entity.setStartTime(cursor.getString(cursor
				.getColumnIndex("StartTime")));
		entity.setPrice(cursor.getString(cursor
				.getColumnIndex("Price")));
		entity.setAddMileage(cursor.getString(cursor
				.getColumnIndex("AddMileage")));
		return entity;
	}
	
	
	/**
	 * 
	 * @Title: priceListToContentValue
	 * @Description: 实体类转ContentValue
	 * @param priceList
	 * @return ContentValues
	 */
	private ContentValues priceListToContentValue(PriceListEntity priceList) {
		ContentValues cv = new ContentValues();
		cv.put("_id", priceList.getId());
		cv.put("AddPrice", priceList.getAddPrice());
		cv.put("EndTime", priceList.getEndTime());
		cv.put("Mileage", priceList.getMileage());
		cv.put("Price", priceList.getPrice());
		cv.put("StartTime", priceList.getStartTime());
		cv.put("CompanyId", priceList.getCompanyId());
		cv.put("AddMileage", priceList.getAddMileage());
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
}
