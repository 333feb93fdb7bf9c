/*
 * SQLiteOpenHelper for a caller-named database file that holds one finish_order_distance table at
 * version 1; unlike the table of the same name that DbHelp creates, this one has no createTime
 * column.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinishOrderDistanceDBHelp extends SQLiteOpenHelper {
    private static final String SQL = "create table finish_order_distance (_id INTEGER PRIMARY KEY AUTOINCREMENT , orderNumber VARCHAR, lat VARCHAR, lon VARCHAR, distance VARCHAR)";
    private static final int VERSION = 1;

    public FinishOrderDistanceDBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public FinishOrderDistanceDBHelp(Context context, String name) {
        this(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL);
    }

    /**
     * Empty, so raising the version passed in leaves the stored schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
