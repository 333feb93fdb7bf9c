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
 * Reads and writes fare rows in table_price of the shared "driver" database opened through DbHelp.
 */
public class CouponService {
	private DbHelp dbHelp;

	public CouponService(Context context) {
		dbHelp = new DbHelp(context);
	}

	/**
	 * Each entity's own id is written as _id, so an id already in the table makes that insert
	 * return -1 instead of throwing, and the loop carries on with the rest.
	 */
	public void save(List<PriceListEntity> msgs) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		for (PriceListEntity systemMsgEntity : msgs) {
			ContentValues cv = systemMsgToContentValue(systemMsgEntity);
			sqLiteDatabase.insert("table_price", null, cv);
		}
		closeDB(sqLiteDatabase);
	}

	public void deleteAll() {
		SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		List<PriceListEntity> systemMsgList = getAllMsg();
		if (systemMsgList.size() > 0) {
			for (PriceListEntity systemMsg : systemMsgList) {
				PriceListEntity tMsg = get(systemMsg.getId());
				if (!ValidateUtil.isNull(tMsg)) {
					sqLiteDatabase.delete("table_price", "_id=?", new String[] { tMsg.getId().toString() });
				}
			}
		}
		closeDB(sqLiteDatabase);
	}

	/**
	 * Never returns null: when no row has this id, an empty PriceListEntity comes back.
	 */
	public PriceListEntity get(Integer id) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		PriceListEntity systemMsgEntity = new PriceListEntity();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from table_price where _id=?", new String[] { id.toString() });
		if (cursor.moveToFirst()) {

			systemMsgEntity = cursorToSystemMsg(cursor);
		}

		closeCursor(cursor);
		return systemMsgEntity;
	}

	/**
	 * Picks the first row whose half-open range StartTime <= time < EndTime holds the time. For
	 * example, 22 matches a 22..24 row but not a 20..22 row. With no match an empty entity is
	 * returned, not null.
	 */
	public PriceListEntity getPrice(Integer time) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		PriceListEntity systemMsgEntity = new PriceListEntity();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from table_price where StartTime<= ? and EndTime >?", new String[] {time.toString(), time.toString() });
		if (cursor.moveToFirst()) {
			systemMsgEntity = cursorToSystemMsg(cursor);
		}
		closeCursor(cursor);
		return systemMsgEntity;
	}

	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public List<PriceListEntity> getAllMsg() {
		List<PriceListEntity> systemMsgs = new ArrayList<PriceListEntity>();
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from table_price", null);
		while (cursor.moveToNext()) {
			systemMsgs.add(cursorToSystemMsg(cursor));
		}
		closeCursor(cursor);
		return systemMsgs;

	}

	/**
	 * Only these columns are mapped; CompanyId and AddMileage stay in the row but never reach the
	 * entity.
	 */
	private PriceListEntity cursorToSystemMsg(Cursor cursor) {
		PriceListEntity systemMsgEntity = new PriceListEntity();

		systemMsgEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		systemMsgEntity.setAddPrice(cursor.getString(cursor.getColumnIndex("AddPrice")));
		systemMsgEntity.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
		systemMsgEntity.setMileage(cursor.getString(cursor.getColumnIndex("Mileage")));
		systemMsgEntity.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
		systemMsgEntity.setPrice(cursor.getString(cursor.getColumnIndex("Price")));

		return systemMsgEntity;
	}

	/**
	 * _id is put explicitly, so the caller's id replaces the autoincrement value.
	 */
	private ContentValues systemMsgToContentValue(PriceListEntity systemMsgEntity) {
		ContentValues cv = new ContentValues();
		cv.put("_id", systemMsgEntity.getId());
		cv.put("AddPrice", systemMsgEntity.getAddPrice());
		cv.put("EndTime", systemMsgEntity.getEndTime());
		cv.put("Mileage", systemMsgEntity.getMileage());
		cv.put("Price", systemMsgEntity.getPrice());
		cv.put("StartTime", systemMsgEntity.getStartTime());
		return cv;
	}

	public void closeCursor(Cursor cursor) {
		cursor.close();
	}

	public void closeDB(SQLiteDatabase sqLiteDatabase) {

		sqLiteDatabase.close();
	}

}
