/*
 * Keeps cached content strings in the bphcccache table, keyed by cacheid, with the save time
 * stored as text. Each call opens its own database through DatabaseHelper and closes it in
 * finally, so no connection is held between calls. insert and update do not fall back on each
 * other: a caller looks the id up with find, then uses insert for a new id and update for an
 * existing one. Errors are logged and swallowed; find reports them as null.
 */
package com.lorvonia.cardforbphc.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvonia.cardforbphc.bean.CacheBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BphcDB {

    /**
     * Used only to build the helper.
     */
    private Context mContext;
    private DatabaseHelper dbHelper;

    public BphcDB(Context context) {
        this.mContext = context;
        dbHelper = new DatabaseHelper(mContext);
    }

    /**
     * 添加缓存记录
     */
    public void insert(String cacheid, String content) {
        SQLiteDatabase db = null;
        try {
            // The same pattern writes cachetime here and parses it in find, giving a 19-character
            // value that fits the VARCHAR(20) column.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("cacheid", cacheid);
            cv.put("cachecontent", content);
            cv.put("cachetime",
                    sdf.format(new Date()));
            // cacheid is the primary key, so inserting an existing id fails. SQLiteDatabase.insert
            // then returns -1 instead of throwing, and since the result is ignored, the old row
            // stays unchanged.
            db.insert("bphcccache", null, cv);
        } catch (Exception e) {
            Log.d("info", e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * 根据cacheid修改对应的缓存记录
     */
    public void update(String cacheid, String content) {
        SQLiteDatabase db = null;
        try {
            String where = "cacheid=?";
            String[] whereValue = { cacheid };
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("cachecontent", content);
            cv.put("cachetime",
                    sdf.format(new Date()));
            // An id with no row matches nothing and nothing is inserted, so update alone never
            // creates a cache entry.
            db.update("bphcccache", cv, where, whereValue);
        } catch (Exception e) {
            Log.d("info", e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * 根据cacheid查找对应的缓存记录
     */
    public CacheBean find(String cacheid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Set to null both when no row matches and when any step fails, so a null result does not
        // tell the caller which happened.
        CacheBean cache = new CacheBean();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            db = dbHelper.getReadableDatabase();
            cursor = db.query("bphcccache", new String[] {
                            "cacheid",
                            "cachecontent",
                            "cachetime" },
                    "cacheid=?", new String[] {
                            cacheid }, null, null, null);
            // Only the first row is read; the primary key allows at most one.
            if (cursor.moveToFirst()) {
                cache.setCacheContent(cursor.getString(cursor.getColumnIndex("cachecontent")));
                // A cachetime that is not in the writer's format makes parse throw, and the catch
                // turns the whole lookup into null.
                Date date = sdf.parse(cursor.getString(cursor.getColumnIndex("cachetime")));
                cache.setCacheDate(date);
                cache.setCacheId(cursor.getString(cursor.getColumnIndex("cacheid")));
            } else {
                cache = null;
            }
        } catch (Exception e) {
            Log.d("info", e.getMessage());
            cache = null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return cache;
    }

}
