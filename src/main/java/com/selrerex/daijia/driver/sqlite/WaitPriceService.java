/*
 * Stores wait-time pricing rows in the waitPrice table and reads them back by local id, by
 * company, or all at once. save writes a list row by row through waitPriceToContentValue, and
 * every read maps its cursor through cursorToWaitPrice. deleteAll removes rows one at a time after
 * reading them through getAll and get. Single-row lookups return a fresh empty entity when nothing
 * matches, never null.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.entity.WaitPriceEntity;
import com.infinite.network.sender.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: WaitPriceService
 * @Description: 等待价格表数据操作
 */
public class WaitPriceService {
	private DbHelp dbHelp;

	public WaitPriceService(Context context) {
		dbHelp = new DbHelp(context);
	}

	/**
	 * 
	 * @Title: save
	 * @Description:保存
	 * @param list
	 * @return void
	 */
	public void save(List<WaitPriceEntity> list) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();

		for (WaitPriceEntity waitPrice : list) {
			ContentValues cv = waitPriceToContentValue(waitPrice);
			// Each row keeps the _id carried by its entity and no existing row is checked first,
			// so deleteAll is the way this class clears old rows.
			db.insert("waitPrice", null, cv);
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

		// getAll runs twice, once for the size test and once for the loop; an empty table skips
		// straight to closing the database.
		if (getAll().size() > 0) {
			for (WaitPriceEntity waitPrice : getAll()) {
				WaitPriceEntity entity = get(waitPrice.getId());
				if (!ValidateUtil.isNull(entity)) {
					db.delete("waitPrice",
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
	 * @return WaitPriceEntity
	 */
	public WaitPriceEntity get(Integer id) {
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		
		WaitPriceEntity entity = new WaitPriceEntity();

		Cursor cursor = db.rawQuery("select * from waitPrice where _id=?", new String[] { id.toString() });
		if (cursor.moveToFirst()) {
			entity = cursorToWaitPrice(cursor);
		}
		closeCursor(cursor);
		return entity;
	}
	
	/**
	 * 
	 * @Title: getWaitPrice
	 * @Description:按公司获取等待价格 
	 * @param companyId
	 * @return WaitPriceEntity
	 */
	public WaitPriceEntity getWaitPrice(String companyId) {
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		
		WaitPriceEntity entity = new WaitPriceEntity();

		// Takes the first of the company's rows.
		Cursor cursor = db.rawQuery("select * from waitPrice where CompanyID= ?", new String[] { companyId });
		// No order by is given, so which of several rows counts as first depends on SQLite's scan
		// order; with no rows, the empty entity created above is returned.
		if (cursor.moveToFirst()) {
			entity = cursorToWaitPrice(cursor);
		}
		closeCursor(cursor);
		return entity;
	}

	public List<WaitPriceEntity> getAll() {
		List<WaitPriceEntity> waitPrices = new ArrayList<WaitPriceEntity>();

		SQLiteDatabase db = dbHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from waitPrice",
				null);
		while (cursor.moveToNext()) {
			waitPrices.add(cursorToWaitPrice(cursor));
		}
		closeCursor(cursor);
		return waitPrices;
	}

	/**
	 * 
	 * @Title: cursorToWaitPrice
	 * @Description: cursor转实体类
	 * @param cursor
	 * @return WaitPriceEntity
	 */
	private WaitPriceEntity cursorToWaitPrice(Cursor cursor) {
		// CompanyID is saved by waitPriceToContentValue but not copied into entities here, so
		// entities read back do not hold the row's company id.
		WaitPriceEntity entity = new WaitPriceEntity();

		entity.setId(cursor
				.getInt(cursor.getColumnIndex("_id")));
		entity.setAddPrice(cursor.getString(cursor
				.getColumnIndex("AddPrice")));
		entity.setTime(cursor.getString(cursor
				.getColumnIndex("Time")));
		entity.setAddTime(cursor.getString(cursor
				.getColumnIndex("AddTime")));
		entity.setPrice(cursor.getString(cursor
				.getColumnIndex("Price")));
		return entity;
	}
	
	
	/**
	 * 
	 * @Title: waitPriceToContentValue
	 * @Description: 实体类转ContentValue
	 * @param waitPrice
	 * @return ContentValues
	 */
	private ContentValues waitPriceToContentValue(WaitPriceEntity waitPrice) {
		ContentValues cv = new ContentValues();
		// Puts the entity's id into _id as given, so the stored row id comes from the supplied
		// data.
		cv.put("_id", waitPrice.getId());
		cv.put("AddPrice", waitPrice.getAddPrice());
		cv.put("Time", waitPrice.getTime());
		cv.put("AddTime", waitPrice.getAddTime());
		cv.put("Price", waitPrice.getPrice());
		cv.put("CompanyID", waitPrice.getCompanyID());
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
