/*
 * SQLiteOpenHelper for a caller-named database file whose single finish_order_wait_time table has
 * only orderNumber, start_time and wait_time, a different layout from the table DbHelp creates
 * under the same name.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinishOrderWaitTimeDBHelp extends SQLiteOpenHelper {
    private static final String SQL = "create table finish_order_wait_time (_id INTEGER PRIMARY KEY AUTOINCREMENT , orderNumber VARCHAR, start_time VARCHAR, wait_time VARCHAR)";
    private static final int VERSION = 1;

    public FinishOrderWaitTimeDBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public FinishOrderWaitTimeDBHelp(Context context, String name) {
        this(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL);
    }

    /**
     * Empty, so a higher version number leaves the existing table untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
