/*
 * Reads SQLite's changes() count for the given connection with a one-value query and narrows the
 * long result to int.
 */
package com.briledex.speedbooster.data.utils;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class DataUtils {

    /**
     * How many rows the last INSERT, UPDATE or DELETE on this database changed.
     */
    public static int changes(SQLiteDatabase db) {
        return (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
    }
}
