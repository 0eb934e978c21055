/*
 * Opens bphc.db at schema version 1 and, when the file is first created, makes the single cache
 * table that BphcDB reads and writes.
 */
package com.lorvonia.cardforbphc.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "bphc.db";
    /**
     * onUpgrade is empty, so raising this number alters no existing table.
     */
    private static final int version = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 缓存表
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "bphcccache"
                + " ("
                + "cacheid"
                + " VARCHAR(32)  PRIMARY KEY NULL,"
                + "cachecontent"
                + " TEXT  NOT NULL,"
                + "cachetime"
                + " VARCHAR(20) NOT NULL);";
        // Runs only when the database file is first created, so later edits to this statement
        // never reach databases already installed.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
