/*
 * Defines the games table's name, columns, content URIs and MIME types, and converts between
 * AppInfo and game rows. The two value builders differ only in whether they carry the state
 * column. getUriWithPackage builds the package URI that AppProvider's update matches to change one
 * game by package name. The cursor getters each read one column by name and feed
 * getAppInfoByCursor.
 */
package com.briledex.speedbooster.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.briledex.speedbooster.BoosterConfig;
import com.briledex.speedbooster.model.AppInfo;

public class GameTable implements BaseColumns {
    private static final String PACKAGE_NAME = "com.briledex.speedbooster";

    public static final String TABLE_NAME = "games";
    public static final String CONTENT_NAME = "games";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + PACKAGE_NAME + "." + CONTENT_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + PACKAGE_NAME + "." + CONTENT_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + GameTable.CONTENT_NAME);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + GameTable.CONTENT_NAME);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + GameTable.CONTENT_NAME + "/#");
    public static final Uri CONTENT_URI_STATE = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + GameTable.CONTENT_NAME + "/game/#");

    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_APP_PACKAGE = "app_package_name";
    public static final String COLUMN_APP_STATE = "app_state";

    /**
     * Carries state as well; on the games whole-table update path that state is ignored, because
     * the upsert keeps the stored one.
     */
    public static ContentValues createValuesForRecord(AppInfo item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_NAME, item.appName);
        values.put(COLUMN_APP_PACKAGE, item.packageName);
        values.put(COLUMN_APP_STATE, item.state);
        return values;
    }

    /**
     * Omits state, so a row written from these values never takes its state from them.
     */
    public static ContentValues createValuesForServiceRecord(AppInfo item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_NAME, item.appName);
        values.put(COLUMN_APP_PACKAGE, item.packageName);
        return values;
    }

    public static Uri getUriWithPackage(String packageName) {
        return Uri.parse(String.format(CONTENT_URI + "/package/%s", packageName));
    }

    public static long getId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(GameTable._ID));
    }

    public static String getAppName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME));
    }

    public static String getPackageName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_APP_PACKAGE));
    }

    public static int getGameState(Cursor cursor) {
        // Looked up by name like the other getters, so the cursor's projection must include
        // app_state.
        return cursor.getInt(cursor.getColumnIndex(COLUMN_APP_STATE));
    }

    public GameTable() {

    }

    /**
     * Copies name, package and state from the cursor's current row; the _id is not copied.
     */
    public static AppInfo getAppInfoByCursor(Cursor cursor) {
        AppInfo appInfo = new AppInfo();
        appInfo.appName = getAppName(cursor);
        appInfo.packageName = getPackageName(cursor);
        appInfo.state = getGameState(cursor);
        return appInfo;
    }

}
