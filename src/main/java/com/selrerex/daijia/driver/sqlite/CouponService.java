/*
 * Stores time-banded price rows in the table_price table of the shared DbHelp database and reads
 * them back as PriceListEntity objects. save inserts a list row by row, getPrice picks the band
 * that covers a given time, and get, getAll and deleteAll work through the _id key. Each method
 * opens its own handle from dbHelp, and the two writing methods close it when they finish.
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

public class CouponService {
	private DbHelp dbHelp;

	public CouponService(Context context) {
		dbHelp = new DbHelp(context);
	}

	/**
	 * Rows are inserted one at a time outside a transaction; SQLiteDatabase.insert returns -1
	 * instead of throwing when a row fails, for example on a duplicate _id, and that result is not
	 * checked, so the remaining rows are still attempted.
	 */
	public void save(List<PriceListEntity> priceLists) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		for (PriceListEntity priceList : priceLists) {
			ContentValues cv = priceListToContentValue(priceList);
			sqLiteDatabase.insert("table_price", null, cv);
		}
		closeDB(sqLiteDatabase);
	}

	public void deleteAll() {
		SQLiteDatabase sqLiteDatabase = dbHelp.getWritableDatabase();
		// Rows are removed one by one by the _id read through getAll; an empty table goes straight
		// to closing the handle.
		List<PriceListEntity> priceLists = getAll();
		if (priceLists.size() > 0) {
			for (PriceListEntity priceList : priceLists) {
				PriceListEntity entity = get(priceList.getId());
				if (!ValidateUtil.isNull(entity)) {
					sqLiteDatabase.delete("table_price", "_id=?", new String[] { entity.getId().toString() });
				}
			}
		}
		closeDB(sqLiteDatabase);
	}

	/**
	 * An unknown id yields a fresh empty PriceListEntity, not null; a null id throws
	 * NullPointerException at toString.
	 */
	public PriceListEntity get(Integer id) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		PriceListEntity entity = new PriceListEntity();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from table_price where _id=?", new String[] { id.toString() });
		if (cursor.moveToFirst()) {

			entity = cursorToPriceList(cursor);
		}

		closeCursor(cursor);
		return entity;
	}

	public PriceListEntity getPrice(Integer time) {
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		PriceListEntity entity = new PriceListEntity();
		// The band is half-open, StartTime <= time < EndTime. Both columns have integer affinity,
		// so the bound strings are compared as numbers: with time 14, a row from 8 to 18 matches,
		// while a row ending at 14 does not. With overlapping bands the first row returned wins;
		// no match gives an empty entity.
		Cursor cursor = sqLiteDatabase.rawQuery("select * from table_price where StartTime<= ? and EndTime >?", new String[] {time.toString(), time.toString() });
		if (cursor.moveToFirst()) {
			entity = cursorToPriceList(cursor);
		}
		closeCursor(cursor);
		return entity;
	}

	public List<PriceListEntity> getAll() {
		List<PriceListEntity> priceLists = new ArrayList<PriceListEntity>();
		SQLiteDatabase sqLiteDatabase = dbHelp.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from table_price", null);
		while (cursor.moveToNext()) {
			priceLists.add(cursorToPriceList(cursor));
		}
		closeCursor(cursor);
		return priceLists;

	}

	private PriceListEntity cursorToPriceList(Cursor cursor) {
		PriceListEntity entity = new PriceListEntity();

		entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		entity.setAddPrice(cursor.getString(cursor.getColumnIndex("AddPrice")));
		entity.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
		entity.setMileage(cursor.getString(cursor.getColumnIndex("Mileage")));
		entity.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
		entity.setPrice(cursor.getString(cursor.getColumnIndex("Price")));

		return entity;
	}

	/**
	 * CompanyId and AddMileage are not filled, so inserted rows leave them null; a null id lets
	 * SQLite assign the next _id.
	 */
	private ContentValues priceListToContentValue(PriceListEntity priceList) {
		ContentValues cv = new ContentValues();
		cv.put("_id", priceList.getId());
		cv.put("AddPrice", priceList.getAddPrice());
		cv.put("EndTime", priceList.getEndTime());
		cv.put("Mileage", priceList.getMileage());
		cv.put("Price", priceList.getPrice());
		cv.put("StartTime", priceList.getStartTime());
		return cv;
	}

	public void closeCursor(Cursor cursor) {
		cursor.close();
	}

	public void closeDB(SQLiteDatabase sqLiteDatabase) {

		sqLiteDatabase.close();
	}

}
