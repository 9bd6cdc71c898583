/*
 * Owns a SQLite file with one table, tracks, which holds DBInfo rows keyed by a text id. It
 * exposes insert, delete and limited select through a singleton. init must be called before
 * getInstance, and only the first Context is used. Every data method is synchronized on the one
 * instance, so inserts, deletes and reads from different threads run one at a time.
 */
package com.dalvevan.beluga.analytics.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalvevan.beluga.util.LogHelper;

import java.util.List;
import java.util.Locale;

public class TrackDbHelper extends SQLiteOpenHelper {

    private static final String TAG = TrackDbHelper.class.getSimpleName();

    private static final String DBName = "ztrack.db";

    private static final String DBTableName = "tracks";

    private static final int DBVersion = 1;

    private static final String CreateTableSQL = "CREATE TABLE IF NOT EXISTS " + DBTableName
            + " (" + DBInfo._ID + " TEXT PRIMARY KEY, "
            + DBInfo.TYPE + " TEXT, "
            + DBInfo.CONTENT + " TEXT, "
            + DBInfo.RECORD_TIME + " TEXT "
            + ");";
    private static TrackDbHelper instance;

    private TrackDbHelper(Context context) {
        super(context, DBName, null, DBVersion);
        // Opening the writable database here runs onCreate for a fresh file and re-runs the IF NOT
        // EXISTS statement on an existing one. Either way the table is present before the first
        // insert.
        getWritableDatabase().execSQL(CreateTableSQL);
        LogHelper.d(TAG, "ZTrackDbHelper ...");
    }

    public static TrackDbHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Instance should be initialzed first");
        }

        return instance;
    }

    public static void init(Context context) {
        LogHelper.d(TAG, "init ..");
        if (instance == null) {
            instance = new TrackDbHelper(context);
        }
    }

    public synchronized int delete(String id) {
        int eraw = 0;
        if (!TextUtils.isEmpty(id)) {
            LogHelper.d(TAG, "delete , id : " + id);
            SQLiteDatabase database = getWritableDatabase();
            // The root Locale keeps String.format output independent of the device locale. The id
            // is bound as a parameter rather than pasted into the SQL.
            String whereClause = String.format(
                    new Locale("", ""),
                    "%s=? AND %s is not null", DBInfo._ID, DBInfo._ID);
            String whereArgs[] = new String[]{id};
            eraw = database.delete(DBTableName, whereClause, whereArgs);
        }
        return eraw;
    }


    /**
     * Stops at the first failing row: the exception is logged and the remaining ids are not
     * deleted. A null list also ends up in this catch.
     */
    public synchronized void delete(List<DBInfo> dbInfoList) {

        try {
            for (DBInfo dbInfo : dbInfoList) {
                delete(dbInfo.getId());
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
            e.printStackTrace();
        }

    }


    public synchronized boolean insert(ContentValues values) {
        boolean s = false;
        LogHelper.d(TAG, "insert ....");
        // A null or empty ContentValues is ignored and reports false. SQLiteDatabase.insert
        // returns -1 on failure, including a duplicate primary key, and that becomes false.
        if (values != null && values.size() > 0) {
            SQLiteDatabase database = getWritableDatabase();
            long r = database.insert(DBTableName, null, values);
            LogHelper.d(TAG, "effect row : " + r);
            s = r != -1;
        }
        return s;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CreateTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DBTableName);
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns at most count rows, passed as the LIMIT clause with no ORDER BY. The caller must
     * close the cursor.
     */
    public synchronized Cursor selectAll(int count) {
        SQLiteDatabase database = getReadableDatabase();
        return database.query(DBTableName, null, null, null, null, null, null, Integer.toString(count));
    }
}
