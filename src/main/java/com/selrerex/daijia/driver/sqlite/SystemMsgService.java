/*
 * Keeps system messages in the systemMsg table and tracks each one's state through its Ispush
 * column. save upserts incoming messages keyed by SystemMsgID, and update sets Ispush to "1" on
 * one row chosen by local _id. The list queries split messages by their Ispush value, newest Date
 * first. Deletion goes row by row through get, which returns an empty entity instead of null when
 * no row matches. All reads map cursors with cursorToSystemMsg, and all writes use
 * systemMsgToContentValue, which carries no _id, so updates never change a row's local id.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrerex.daijia.driver.entity.SystemMsgEntity;
import com.infinite.network.sender.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SystemMsgService
 * @Description: 系统消息表数据操作
 */
public class SystemMsgService {
	private DbHelp dbHelp;

	public SystemMsgService(Context context) {
		dbHelp = new DbHelp(context);
	}

	/**
	 * 
	 * @Title: save
	 * @Description:保存，消息ID已存在时按消息ID更新
	 * @param list
	 * @return boolean
	 */
	public boolean save(List<SystemMsgEntity> list) {
		// Becomes true once any message is written. An empty list therefore returns false, and an
		// exception thrown after the first message still returns true.
		boolean isSuccess = false;
		try {
			SQLiteDatabase db = dbHelp.getWritableDatabase();

			for (SystemMsgEntity systemMsg : list) {

				// A message is matched and an existing row updated by SystemMsgID, so a message
				// with the same title and another SystemMsgID is inserted as a new row.
				Cursor cursor = db
						.rawQuery(
								"select * from systemMsg where SystemMsgID=?",
								new String[] { systemMsg.getSystemMsgID() });

				if (!cursor.moveToFirst()) {
					ContentValues cv = systemMsgToContentValue(systemMsg);
					// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that
					// value is stored back on the caller's entity.
					systemMsg.setId((int) db.insert("systemMsg",
							null, cv));
					isSuccess = true;
				} else {
					ContentValues cv = systemMsgToContentValue(systemMsg);
					db.update("systemMsg", cv,
							"SystemMsgID=?", new String[] { systemMsg.getSystemMsgID() });
					isSuccess = true;
				}
			}

			closeDB(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 
	 * @Title: update
	 * @Description:修改状态
	 * @param id
	 * @return void
	 */
	public void update(Integer id) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();
		SystemMsgEntity entity = get(id);
		// Once this is set, getAllNewMsg, which excludes Ispush "1", no longer lists the message,
		// while getAllMsg() still does because it excludes only "0".
		entity.setIspush("1");
		ContentValues cv = systemMsgToContentValue(entity);// 获取修改后的数据
		if(entity.getIsRead()!=null&&!entity.getIsRead().equals("0")) {
			db.update("systemMsg", cv,
					"_id=?", new String[] { entity.getId().toString() });
		}else
		db.update("systemMsg", cv,
				"_id=?", new String[] { entity.getId().toString() });
		closeDB(db);
	}

	/**
	 * 
	 * @Title: delete
	 * @Description:删除指定的消息
	 * @param list
	 * @return void
	 */
	public void delete(List<SystemMsgEntity> list) {
		SQLiteDatabase db = dbHelp.getWritableDatabase();

		for (SystemMsgEntity systemMsg : list) {
			// Rows are matched by local _id, not SystemMsgID, so the entities passed in must come
			// from this table's queries.
			SystemMsgEntity entity = get(systemMsg.getId());

			if (!ValidateUtil.isNull(entity)) {
				db.delete("systemMsg",
						"_id=?",
						new String[] { entity.getId().toString() });
			}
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

		if (getAllMsg().size() > 0) {
			for (SystemMsgEntity systemMsg : getAllMsg()) {
				SystemMsgEntity entity = get(systemMsg.getId());

				if (!ValidateUtil.isNull(entity)) {
					db.delete("systemMsg",
							"_id=?",
							new String[] { entity.getId().toString() });
				}
			}
		}
		closeDB(db);
	}

	/**
	 * 
	 * @Title: get
	 * @Description:获取
	 * @param id
	 * @return SystemMsgEntity
	 */
	public SystemMsgEntity get(Integer id) {
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		SystemMsgEntity entity = new SystemMsgEntity();

		// With no matching _id, the fresh entity created above is returned with its fields as the
		// entity's constructor leaves them.
		Cursor cursor = db.rawQuery("select * from systemMsg where _id=?", new String[] { id.toString() });
		if (cursor.moveToFirst()) {
			entity = cursorToSystemMsg(cursor);
		}
		closeCursor(cursor);
		return entity;
	}

	public List<SystemMsgEntity> getAllMsg() {
		List<SystemMsgEntity> systemMsgList = new ArrayList<SystemMsgEntity>();
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		// Rows whose Ispush is NULL satisfy neither != nor = in SQL, so they appear in none of the
		// three list queries.
		Cursor cursor = db.rawQuery("select * from systemMsg where Ispush != ?  order by Date desc",new String[] { "0" });
		while (cursor.moveToNext()) {
			systemMsgList.add(cursorToSystemMsg(cursor));
		}
		closeCursor(cursor);
		return systemMsgList;
	}
	
	public List<SystemMsgEntity> getAllMsg(String flag) {
		List<SystemMsgEntity> systemMsgList = new ArrayList<SystemMsgEntity>();
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		// Exact match on flag; for example, "1" returns only messages already marked by update.
		Cursor cursor = db.rawQuery("select * from systemMsg where Ispush = ?  order by Date desc",new String[] { flag });
		while (cursor.moveToNext()) {
			systemMsgList.add(cursorToSystemMsg(cursor));
		}
		return systemMsgList;
	}
	
	public List<SystemMsgEntity> getAllNewMsg() {
		List<SystemMsgEntity> systemMsgList = new ArrayList<SystemMsgEntity>();

		SQLiteDatabase db = dbHelp.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from systemMsg where Ispush != ?  order by Date desc",new String[] { "1" });
		while (cursor.moveToNext()) {
			systemMsgList.add(cursorToSystemMsg(cursor));
		}
		return systemMsgList;
	}

	public void saves() {
		List<SystemMsgEntity> list = new ArrayList<SystemMsgEntity>();
		// Seeds rows only when getAllMsg() finds nothing: ten entities titled with a fixed prefix
		// plus index 0 to 9, sharing one content string and having no SystemMsgID. Otherwise list
		// stays empty and the loop below inserts nothing.
		if (getAllMsg().size() <= 0) {
			for (int i = 0; i < 10; i++) {
				SystemMsgEntity systemMsgEntity = new SystemMsgEntity();
				systemMsgEntity.setTitle("nima" + i);
				systemMsgEntity.setContent("dsadjsjadas");
				list.add(systemMsgEntity);
			}
		}

		SQLiteDatabase db = dbHelp.getWritableDatabase();

		for (SystemMsgEntity systemMsg : list) {
			ContentValues cv = systemMsgToContentValue(systemMsg);
			db.insert("systemMsg", null, cv);
		}
		closeDB(db);
	}

	private SystemMsgEntity cursorToSystemMsg(Cursor cursor) {
		SystemMsgEntity entity = new SystemMsgEntity();
		
		entity.setId(cursor
				.getInt(cursor.getColumnIndex("_id")));
		entity.setSystemMsgID(cursor.getString(cursor
				.getColumnIndex("SystemMsgID")));
		entity.setTitle(cursor.getString(cursor
				.getColumnIndex("Title")));
		entity.setContent(cursor.getString(cursor
				.getColumnIndex("Content")));
		entity.setIspush(cursor.getString(cursor
				.getColumnIndex("Ispush")));
		entity.setDate(cursor.getString(cursor
				.getColumnIndex("Date")));
		return entity;
	}

	private ContentValues systemMsgToContentValue(SystemMsgEntity systemMsg) {
		ContentValues cv = new ContentValues();
		cv.put("SystemMsgID", systemMsg.getSystemMsgID());
		cv.put("Ispush", systemMsg.getIspush());
		cv.put("Title", systemMsg.getTitle());
		cv.put("Content", systemMsg.getContent());
		cv.put("Date", systemMsg.getDate());
		return cv;
	}

	public void closeCursor(Cursor cursor) {
		cursor.close();
	}

	/** 关闭数据库连接 **/
	public void closeDB(SQLiteDatabase db) {
		// A null db is reported by printing the NullPointerException, so closeDB(null) does not
		// throw.
		try {
			db.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
