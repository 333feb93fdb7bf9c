/*
 * SQLiteOpenHelper for a caller-named database file with one location table of order number,
 * latitude, longitude and distance, all stored as VARCHAR text, created at version 1.
 */
package com.selrerex.daijia.driver.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDBHelp extends SQLiteOpenHelper {
    private static final String SQL = "create table location (_id INTEGER PRIMARY KEY AUTOINCREMENT , orderNumber VARCHAR, lat VARCHAR, lon VARCHAR, distance VARCHAR)";
    private static final int VERSION = 1;

    public LocationDBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public LocationDBHelp(Context context, String name) {
        this(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL);
    }

    /**
     * Empty, so a version increase keeps the table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
