/*
 * Gives AppProvider a SQLite database in one file and lays out its schema; SQLiteOpenHelper runs
 * onCreate only when that file does not yet exist, so the statements below never touch a database
 * that is already there.
 */
package com.briledex.speedbooster.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind AppProvider and creates its three tables. AppProvider's upserts insert
 * VALUES by position, so each table keeps its column order: _id first, then name and package.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "booster.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes _id the rowid, so a row inserted without _id gets a fresh id
        // from SQLite.
        db.execSQL("CREATE TABLE " + AppTable.TABLE_NAME + " ("
                + AppTable._ID + " INTEGER PRIMARY KEY, "
                + AppTable.COLUMN_APP_NAME + " TEXT, "
                + AppTable.COLUMN_APP_PACKAGE + " TEXT, "
                + AppTable.COLUMN_APP_UID + " INTEGER);");
        db.execSQL("CREATE TABLE " + PreInAppTable.TABLE_NAME + " ("
                + PreInAppTable._ID + " INTEGER PRIMARY KEY, "
                + PreInAppTable.COLUMN_APP_NAME + " TEXT, "
                + PreInAppTable.COLUMN_APP_PACKAGE + " TEXT, "
                + PreInAppTable.COLUMN_APP_UID + " INTEGER, "
                + PreInAppTable.COLUMN_APP_ENABLE + " INTEGER);");
        // Games keep app_state in the fourth column, where the other tables keep app_uid.
        db.execSQL("CREATE TABLE " + GameTable.TABLE_NAME + " ("
                + GameTable._ID + " INTEGER PRIMARY KEY, "
                + GameTable.COLUMN_APP_NAME + " TEXT, "
                + GameTable.COLUMN_APP_PACKAGE + " TEXT, "
                + GameTable.COLUMN_APP_STATE + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
