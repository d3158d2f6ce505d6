/*
 * Collects the names the provider and its callers share for the prein_apps table: table and column
 * names, content URIs, and the directory and item MIME types the provider reports.
 */
package com.briledex.speedbooster.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.briledex.speedbooster.BoosterConfig;

/**
 * Names, URIs and MIME types for the prein_apps table of pre-installed apps.
 */
public class PreInAppTable implements BaseColumns {

    private static final String PACKAGE_NAME = "com.briledex.speedbooster";

    public static final String TABLE_NAME = "prein_apps";
    public static final String CONTENT_NAME = "prein_apps";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + PACKAGE_NAME + "." + CONTENT_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd." + PACKAGE_NAME + "." + CONTENT_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + PreInAppTable.CONTENT_NAME);
    /**
     * Same URI as CONTENT_URI; appending a row id to it, as ContentUris.withAppendedId does, gives
     * the item URI.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/" + PreInAppTable.CONTENT_NAME);

    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_APP_PACKAGE = "app_package_name";
    public static final String COLUMN_APP_UID = "app_uid";
    /**
     * Stored as an integer, 1 or 0 in the tests.
     */
    public static final String COLUMN_APP_ENABLE = "app_enable";
}
