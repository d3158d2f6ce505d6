/*
 * Defines the apps table's name, columns, content URIs and MIME types, and converts between
 * AppInfo and the rows the provider stores. createValuesForRecord builds the values that
 * AppProvider's insert and update need for this table. The cursor getters read one column of the
 * current row by name and feed getAppInfoByCursor and getJunkChildByCursor.
 */
package com.briledex.speedbooster.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.briledex.speedbooster.BoosterConfig;
import com.briledex.speedbooster.model.AppInfo;
import com.briledex.speedbooster.ui.feature.junk.model.JunkChild;

public class AppTable implements BaseColumns {

    private static final String PACKAGE_NAME = "com.briledex.speedbooster";

    public static final String TABLE_NAME = "apps";
    public static final String CONTENT_NAME = "apps";

    /**
     * Built from PACKAGE_NAME, not the authority. For example:
     * vnd.android.cursor.dir/vnd.com.briledex.speedbooster.apps.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + PACKAGE_NAME + "." + CONTENT_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + PACKAGE_NAME + "." + CONTENT_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + AppTable.CONTENT_NAME);
    /**
     * Same value as CONTENT_URI; ContentUris.withAppendedId adds the row id to it, giving
     * .../apps/5.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + AppTable.CONTENT_NAME);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + AppTable.CONTENT_NAME + "/#");

    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_APP_PACKAGE = "app_package_name";
    public static final String COLUMN_APP_UID = "app_uid";

    /**
     * Fills the name, package and uid that AppProvider reads on insert and in the package-keyed
     * upsert; a null name or package is still rejected on insert.
     */
    public static ContentValues createValuesForRecord(AppInfo item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_NAME, item.appName);
        values.put(COLUMN_APP_PACKAGE, item.packageName);
        values.put(COLUMN_APP_UID, item.uId);
        return values;
    }

    public static long getId(Cursor cursor) {
        // Each getter finds its column by name, and getColumnIndex returns -1 when the column is
        // absent, so the cursor's projection must include that column.
        return cursor.getLong(cursor.getColumnIndex(AppTable._ID));
    }

    public static String getAppName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME));
    }

    public static String getPackageName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_APP_PACKAGE));
    }

    public static int getAppUid(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COLUMN_APP_UID));
    }

    public AppTable() {

    }

    /**
     * Copies name, package and uid from the cursor's current row; the _id is not copied.
     */
    public static AppInfo getAppInfoByCursor(Cursor cursor) {
        AppInfo appInfo = new AppInfo();
        appInfo.appName = getAppName(cursor);
        appInfo.packageName = getPackageName(cursor);
        appInfo.uId = getAppUid(cursor);
        return appInfo;
    }

    /**
     * Reads only name and package, so the uid column need not be in the projection for this
     * conversion.
     */
    public static JunkChild getJunkChildByCursor(Cursor cursor) {
        JunkChild junkChild = new JunkChild();
        junkChild.appName = getAppName(cursor);
        junkChild.packageName = getPackageName(cursor);
        return junkChild;
    }
}
