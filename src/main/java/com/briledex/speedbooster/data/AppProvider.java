/*
 * Exposes three SQLite tables through a content provider, using one UriMatcher to map each
 * incoming URI to an integer code. Each of query, getType, insert, delete and update switches on
 * that code. The code picks the table, the allowed projection and any row filter taken from the
 * URI path, and codes a method has no case for throw IllegalArgumentException. Every operation
 * uses the single AppDatabase helper created in onCreate. Writes call notifyChange so cursors
 * returned by query refresh, and applyBatch runs a list of these calls inside one database
 * transaction.
 */
package com.briledex.speedbooster.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.briledex.speedbooster.BoosterConfig;
import com.briledex.speedbooster.data.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppProvider extends ContentProvider {

    public static final String AUTHORITY = BoosterConfig.PRVIDER_AUTHORITY;
    /**
     * Match codes returned by sUriMatcher; each public method handles its own subset of them in a
     * switch.
     */
    private static final int CODE_APPS = 1;
    private static final int CODE_APPS_ID = 2;
    private static final int CODE_APP_UNIQUE_ID = 3;
    private static final int CODE_PRE_APPS = 4;
    private static final int CODE_PRE_APPS_ID = 5;
    private static final int CODE_PRE_APPS_UNIQUE_ID = 6;
    private static final int CODE_PRE_APPS_PACKAGE = 7;
    private static final int CODE_GAME_APPS = 8;
    private static final int CODE_GAME_APPS_ID = 9;
    private static final int CODE_GAME_APPS_STATE = 10;
    private static final int CODE_GAME_APPS_PACKAGE = 11;

    /**
     * Built across several static blocks, which Java runs in textual order, so the block that
     * constructs it must stay before the blocks that add patterns.
     */
    private static final UriMatcher sUriMatcher;

    static {
        // NO_MATCH makes match return -1 for any URI not added below, which every switch sends to
        // its default branch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * uri: apps
         * code: 1
         * alias: /apps
         */
        sUriMatcher.addURI(AUTHORITY, AppTable.CONTENT_NAME, CODE_APPS);
        /**
         * uri: item
         * code: 2
         * alias: /apps/#
         */
        sUriMatcher.addURI(AUTHORITY, AppTable.CONTENT_NAME + "/#", CODE_APPS_ID);
        /**
         * uri: item/app/#
         * code : 3
         * alis : /apps/app/#
         */
        sUriMatcher.addURI(AUTHORITY, AppTable.CONTENT_NAME + "/app/#", CODE_APP_UNIQUE_ID);
    }

    /**
     * Identity map: a caller's projection may name only these keys, since SQLiteQueryBuilder
     * rejects other columns with IllegalArgumentException, and a null projection selects all of
     * the map's values.
     */
    private static final Map<String, String> sProjectionAppMap;

    static {
        // apps table projection
        sProjectionAppMap = new HashMap<>();
        sProjectionAppMap.put(AppTable._ID, AppTable._ID);
        sProjectionAppMap.put(AppTable.COLUMN_APP_NAME, AppTable.COLUMN_APP_NAME);
        sProjectionAppMap.put(AppTable.COLUMN_APP_PACKAGE, AppTable.COLUMN_APP_PACKAGE);
        sProjectionAppMap.put(AppTable.COLUMN_APP_UID, AppTable.COLUMN_APP_UID);
    }

    static {
        /**
         * uri: prein_apps
         * code: 4
         * alias: /prein_apps
         */
        sUriMatcher.addURI(AUTHORITY, PreInAppTable.CONTENT_NAME, CODE_PRE_APPS);
        /**
         * uri: item
         * code: 5
         * alias: /prein_apps/#
         */
        sUriMatcher.addURI(AUTHORITY, PreInAppTable.CONTENT_NAME + "/#", CODE_PRE_APPS_ID);
        /**
         * uri: item/app/#
         * code : 6
         * alis : /prein_apps/app/#
         */
        sUriMatcher.addURI(AUTHORITY, PreInAppTable.CONTENT_NAME + "/app/#", CODE_PRE_APPS_UNIQUE_ID);
        /**
         * uri: item/package/*
         * code : 7
         * alis : /prein_apps/package/*
         */
        sUriMatcher.addURI(AUTHORITY, PreInAppTable.CONTENT_NAME + "/package/*", CODE_PRE_APPS_PACKAGE);
    }

    /**
     * Same projection rule for PreInAppTable, with COLUMN_APP_ENABLE added.
     */
    private static final Map<String, String> sProjectionPreAppMap;

    static {
        // prein_apps table projection
        sProjectionPreAppMap = new HashMap<>();
        sProjectionPreAppMap.put(PreInAppTable._ID, PreInAppTable._ID);
        sProjectionPreAppMap.put(PreInAppTable.COLUMN_APP_NAME, PreInAppTable.COLUMN_APP_NAME);
        sProjectionPreAppMap.put(PreInAppTable.COLUMN_APP_PACKAGE, PreInAppTable.COLUMN_APP_PACKAGE);
        sProjectionPreAppMap.put(PreInAppTable.COLUMN_APP_UID, PreInAppTable.COLUMN_APP_UID);
        sProjectionPreAppMap.put(PreInAppTable.COLUMN_APP_ENABLE, PreInAppTable.COLUMN_APP_ENABLE);
    }

    static {
        /**
         * uri: games
         * code: 8
         * alias: /games
         */
        sUriMatcher.addURI(AUTHORITY, GameTable.CONTENT_NAME, CODE_GAME_APPS);
        /**
         * uri: game
         * code: 9
         * alias: /games/#
         */
        sUriMatcher.addURI(AUTHORITY, GameTable.CONTENT_NAME + "/#", CODE_GAME_APPS_ID);
        /**
         * uri: game
         * code: 10
         * alias: /games/game/#
         */
        sUriMatcher.addURI(AUTHORITY, GameTable.CONTENT_NAME + "/game/#", CODE_GAME_APPS_STATE);
        /**
         * uri: item/package/*
         * code : 11
         * alis : /games/package/*
         */
        sUriMatcher.addURI(AUTHORITY, GameTable.CONTENT_NAME + "/package/*", CODE_GAME_APPS_PACKAGE);
    }

    /**
     * Same projection rule for GameTable, including the state column that the /games/game/# filter
     * tests.
     */
    private static final Map<String, String> sProjectionGameMap;

    static {
        // games table projection
        sProjectionGameMap = new HashMap<>();
        sProjectionGameMap.put(GameTable._ID, GameTable._ID);
        sProjectionGameMap.put(GameTable.COLUMN_APP_NAME, GameTable.COLUMN_APP_NAME);
        sProjectionGameMap.put(GameTable.COLUMN_APP_PACKAGE, GameTable.COLUMN_APP_PACKAGE);
        sProjectionGameMap.put(GameTable.COLUMN_APP_STATE, GameTable.COLUMN_APP_STATE);
    }

    /**
     * Created once in onCreate and shared by every operation, so the transaction opened in
     * applyBatch covers the writes made by the batched calls.
     */
    private AppDatabase mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new AppDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The matched code sets the table, the projection map and, for item URIs, a WHERE term
        // from the path; the builder ANDs the caller's selection with that term.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case CODE_APPS:
                qb.setTables(AppTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionAppMap);
                break;
            case CODE_APPS_ID:
                qb.setTables(AppTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionAppMap);
                // The # wildcard matches only digits, so for /apps/7 segment 1 is "7" and the term
                // is "_id = 7".
                qb.appendWhere(AppTable._ID + " = " + uri.getPathSegments().get(1));
                break;
            case CODE_PRE_APPS:
                qb.setTables(PreInAppTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionPreAppMap);
                break;
            case CODE_PRE_APPS_ID:
                qb.setTables(PreInAppTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionPreAppMap);
                qb.appendWhere(PreInAppTable._ID + " = " + uri.getPathSegments().get(1));
                break;
            case CODE_GAME_APPS:
                qb.setTables(GameTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionGameMap);
                break;
            case CODE_GAME_APPS_ID:
                qb.setTables(GameTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionGameMap);
                qb.appendWhere(GameTable._ID + " = " + uri.getPathSegments().get(1));
                break;
            case CODE_GAME_APPS_STATE:
                qb.setTables(GameTable.TABLE_NAME);
                qb.setProjectionMap(sProjectionGameMap);
                // For /games/game/1 the segments are games, game, 1, so index 2 gives "app_state =
                // 1"; this filters by state, not by row id.
                qb.appendWhere(GameTable.COLUMN_APP_STATE + " = " + uri.getPathSegments().get(2));
                break;
            // Any code without a case above throws here, so no query runs.
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // No grouping or having is used; selectionArgs bind only the caller's ? placeholders,
        // because path values are written into the WHERE term directly.
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor observes this URI and its descendants, so a cursor from /apps refreshes when
        // insert notifies /apps/5.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a MIME type only for whole-table and numeric-id URIs; the type strings come from
        // each table class.
        switch (sUriMatcher.match(uri)) {
            case CODE_APPS:
                return AppTable.CONTENT_TYPE;
            case CODE_APPS_ID:
                return AppTable.CONTENT_ITEM_TYPE;
            case CODE_PRE_APPS:
                return PreInAppTable.CONTENT_TYPE;
            case CODE_PRE_APPS_ID:
                return PreInAppTable.CONTENT_ITEM_TYPE;
            case CODE_GAME_APPS:
                return GameTable.CONTENT_TYPE;
            case CODE_GAME_APPS_ID:
                return GameTable.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rejected up front because every insert case reads columns from values.
        if (values == null) {
            throw new IllegalArgumentException("Cannot insert with undefined ContentValues");
        }
        long rowId;
        Uri rowUri;
        switch (sUriMatcher.match(uri)) {
            // Only the three whole-table URIs accept inserts; id and package URIs fall to default.
            case CODE_APPS:
                // the TABLE_NAME to insert into
                String appName = values.getAsString(AppTable.COLUMN_APP_NAME);
                String packageName = values.getAsString(AppTable.COLUMN_APP_PACKAGE);
                // The uid must be present: getAsInteger returns null for a missing key, and
                // unboxing that null throws NullPointerException before the name and package
                // checks run.
                int uid = values.getAsInteger(AppTable.COLUMN_APP_UID);
                if (TextUtils.isEmpty(appName)) {
                    throw new IllegalArgumentException("Cannot insert app without appName");
                }
                if (TextUtils.isEmpty(packageName)) {
                    throw new IllegalArgumentException("Cannot isnert app without packageName");
                }
                SQLiteDatabase db = mHelper.getWritableDatabase();
                // insert returns -1 on failure, which skips the block below and ends in the
                // SQLException after the switch.
                rowId = db.insert(AppTable.TABLE_NAME, null, values);
                if (rowId > 0) { // insert returned the rowId
                    // CONTENT_ID_URI_BASE equals the table URI, so row 5 gives .../apps/5, which
                    // matches the CODE_APPS_ID pattern.
                    rowUri = ContentUris.withAppendedId(AppTable.CONTENT_ID_URI_BASE, rowId);
                    // Notifies the row URI; cursors registered on /apps see it because they
                    // observe descendants.
                    getContext().getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }
                break;
            case CODE_GAME_APPS:
                // the GameTable.TABLE_NAME to insert into
                String gameName = values.getAsString(GameTable.COLUMN_APP_NAME);
                String gamePackageName = values.getAsString(GameTable.COLUMN_APP_PACKAGE);
                if (TextUtils.isEmpty(gameName)) {
                    throw new IllegalArgumentException("Cannot insert app without appName");
                }
                if (TextUtils.isEmpty(gamePackageName)) {
                    throw new IllegalArgumentException("Cannot isnert app without packageName");
                }
                // db was declared in the CODE_APPS case; all switch cases share one scope, so it
                // is only assigned here.
                db = mHelper.getWritableDatabase();
                rowId = db.insert(GameTable.TABLE_NAME, null, values);
                if (rowId > 0) { // insert returned the rowId
                    rowUri = ContentUris.withAppendedId(GameTable.CONTENT_ID_URI_BASE, rowId);
                    getContext().getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }
                break;
            case CODE_PRE_APPS:
                // the PreInAppTable.TABLE_NAME to insert into
                String preName = values.getAsString(PreInAppTable.COLUMN_APP_NAME);
                String preInPackage = values.getAsString(PreInAppTable.COLUMN_APP_PACKAGE);
                // Both uid and enable must be present, for the same unboxing reason as uid in the
                // apps case.
                int preInUid = values.getAsInteger(PreInAppTable.COLUMN_APP_UID);
                int preEnable = values.getAsInteger(PreInAppTable.COLUMN_APP_ENABLE);
                if (TextUtils.isEmpty(preName)) {
                    throw new IllegalArgumentException("Cannot insert app without appName");
                }
                if (TextUtils.isEmpty(preInPackage)) {
                    throw new IllegalArgumentException("Cannot isnert app without packageName");
                }
                db = mHelper.getWritableDatabase();
                rowId = db.insert(PreInAppTable.TABLE_NAME, null, values);
                if (rowId > 0) { // insert returned the rowId
                    rowUri = ContentUris.withAppendedId(PreInAppTable.CONTENT_ID_URI_BASE, rowId);
                    getContext().getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Reached only after a failed insert, because every other path returns or throws inside
        // the switch.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CODE_APPS:
                // Whole-table URIs pass the caller's selection straight through; a null selection
                // deletes every row in that table.
                count = db.delete(AppTable.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_APPS_ID:
                // The id comes from the path, and the caller's selection is ANDed after it in
                // parentheses. For example, /apps/3 with "app_uid = ?" gives
                // "_id = 3 AND (app_uid = ?)".
                String appId = uri.getPathSegments().get(1);
                String userSelection = AppTable._ID + " = " + appId;
                if (selection != null) {
                    userSelection = userSelection + " AND (" + selection + ')';
                }
                count = db.delete(AppTable.TABLE_NAME, userSelection, selectionArgs);
                break;
            case CODE_PRE_APPS:
                count = db.delete(PreInAppTable.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_PRE_APPS_ID:
                // Same id-then-selection combination as the apps id case above.
                String preAppId = uri.getPathSegments().get(1);
                String preUserSelection = PreInAppTable._ID + " = " + preAppId;
                if (selection != null) {
                    preUserSelection = preUserSelection + " AND (" + selection + ')';
                }
                count = db.delete(PreInAppTable.TABLE_NAME, preUserSelection, selectionArgs);
                break;
            case CODE_GAME_APPS:
                count = db.delete(GameTable.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_GAME_APPS_ID:
                // Same id-then-selection combination as the apps id case, on the games table.
                String gameId = uri.getPathSegments().get(1);
                String gameUserSelection = GameTable._ID + " = " + gameId;
                if (selection != null) {
                    gameUserSelection = gameUserSelection + " AND (" + selection + ')';
                }
                count = db.delete(GameTable.TABLE_NAME, gameUserSelection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Notifies listeners of a change in the provider.
        getContext().getContentResolver().notifyChange(uri, null);
        // count is the number of rows deleted; the notification above is sent even when it is 0.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            // Upserts one row keyed by package name; the caller's selection and selectionArgs are
            // not used on this path.
            case CODE_APPS: {
                String appName = values.getAsString(AppTable.COLUMN_APP_NAME);
                String appPackageName = values.getAsString(AppTable.COLUMN_APP_PACKAGE);
                int appUid = values.getAsInteger(AppTable.COLUMN_APP_UID);
                // The subquery finds the row already holding this package: if p is stored with _id
                // 5, VALUES becomes (5, name, p, uid) and REPLACE overwrites row 5; if p is
                // absent, the subquery gives NULL and a new row is added. The positional VALUES
                // assume the column order _id, name, package, uid.
                db.execSQL("INSERT OR REPLACE INTO apps VALUES ((SELECT _id FROM apps WHERE app_package_name = ?), ?, ?, ?);",
                        new Object[]{appPackageName, appName, appPackageName, appUid});
                // execSQL returns nothing, so the affected-row count is taken from
                // DataUtils.changes on the same database.
                count = DataUtils.changes(db);
                break;
            }
            case CODE_GAME_APPS: {
                String gameName = values.getAsString(GameTable.COLUMN_APP_NAME);
                String gamePackageName = values.getAsString(GameTable.COLUMN_APP_PACKAGE);
                // COALESCE keeps the stored state, or uses 0 for a new package, so this path never
                // takes state from values; e.g. a stored row (5, old, p, 2) becomes (5, gameName,
                // p, 2).
                db.execSQL("INSERT OR REPLACE INTO games VALUES ((SELECT _id FROM games WHERE app_package_name = ?), ?, ?, COALESCE((SELECT app_state FROM games WHERE app_package_name = ?), 0));",
                        new Object[]{gamePackageName, gameName, gamePackageName, gamePackageName});
                count = DataUtils.changes(db);
                break;
            }
            case CODE_GAME_APPS_PACKAGE: {
                // For /games/package/a.b.c the segments are games, package, a.b.c, so index 2 is
                // the package name, which sqlEscapeString quotes before it joins the WHERE clause.
                String packageName = uri.getPathSegments().get(2);
                // The caller's selection is ANDed only when non-empty, while delete appends any
                // non-null selection.
                count = db.update(GameTable.TABLE_NAME, values, GameTable.COLUMN_APP_PACKAGE + " = " + DatabaseUtils.sqlEscapeString(packageName)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                // Notifies the table URI rather than the package URI, then returns early to skip
                // the notification after the switch.
                getContext().getContentResolver().notifyChange(GameTable.CONTENT_URI, null);
                return count;
            }
            case CODE_PRE_APPS: {
                String appPreName = values.getAsString(PreInAppTable.COLUMN_APP_NAME);
                String appPrePackageName = values.getAsString(PreInAppTable.COLUMN_APP_PACKAGE);
                int appPreUid = values.getAsInteger(PreInAppTable.COLUMN_APP_UID);
                int appPreEnable = values.getAsInteger(PreInAppTable.COLUMN_APP_ENABLE);
                // Same package-keyed upsert as the apps case, with enable as a fifth positional
                // value; uid and enable must be present or unboxing throws.
                db.execSQL("INSERT OR REPLACE INTO prein_apps VALUES ((SELECT _id FROM prein_apps WHERE app_package_name = ?), ?, ?, ?, ?);",
                        new Object[]{appPrePackageName, appPreName, appPrePackageName, appPreUid, appPreEnable});
                count = DataUtils.changes(db);
                break;
            }
            case CODE_PRE_APPS_PACKAGE:{
                String prePackageName = uri.getPathSegments().get(2);
                // Same package-keyed update as the games package case, applied to PreInAppTable
                // and then notifying its table URI.
                count = db.update(PreInAppTable.TABLE_NAME, values, PreInAppTable.COLUMN_APP_PACKAGE + " = " + DatabaseUtils.sqlEscapeString(prePackageName)
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(PreInAppTable.CONTENT_URI, null);
                return count;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Notifies listeners of a change in the provider.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // super.applyBatch applies each operation by calling back into insert, update or delete,
        // which use this same helper database inside the transaction opened here.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            // Reached only if every operation returned; an exception skips it, so endTransaction
            // rolls back all the batched writes.
            db.setTransactionSuccessful();
            return result;
        } finally {
            // Always ends the transaction, committing or rolling back, so the database is never
            // left inside it.
            db.endTransaction();
        }
    }
}
