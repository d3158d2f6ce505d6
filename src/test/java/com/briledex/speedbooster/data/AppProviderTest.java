/*
 * Drives AppProvider through the ContentResolver against its three tables, covering inserts,
 * package-keyed upserts, id, package and state URIs, MIME types, batch atomicity, change
 * notifications and rejected input. The helpers app and preInValues build the ContentValues each
 * call sends, and rows flattens a query into strings so that one assertEquals checks both order
 * and content. Every test assumes the tables start empty, which holds because Robolectric gives
 * each test a new application and database.
 */
package com.briledex.speedbooster.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.briledex.speedbooster.BoosterConfig;
import com.briledex.speedbooster.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches AppProvider as the app does: through the application's ContentResolver, which creates
 * the provider from its registration in AndroidManifest.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    /**
     * JUnit makes a new instance per test, so each test reads the resolver of its own application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Fills every field; each table's createValues helper picks the ones its columns need, so uid
     * or state may go unused.
     */
    private static AppInfo app(String name, String packageName, int uid, int state) {
        AppInfo info = new AppInfo();
        info.appName = name;
        info.packageName = packageName;
        info.uId = uid;
        info.state = state;
        return info;
    }

    private static ContentValues preInValues(String name, String packageName, int enable) {
        // Reuses AppTable's record values with uid 10, which works because prein_apps uses the
        // same column names, then adds app_enable.
        ContentValues values = AppTable.createValuesForRecord(app(name, packageName, 10, 0));
        values.put(PreInAppTable.COLUMN_APP_ENABLE, enable);
        return values;
    }

    /** Rows of uri in _id order, as "name/package/value of column". */
    private List<String> rows(Uri uri, String column, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        // An empty args array becomes null, and sorting by _id makes the list follow insert order;
        // the cursor closes when the loop ends, and a null cursor would throw at moveToNext.
        try (Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, "_id")) {
            while (cursor.moveToNext()) {
                // AppTable's getters serve all three tables because their name and package columns
                // share names; column picks the third field.
                rows.add(AppTable.getAppName(cursor) + "/" + AppTable.getPackageName(cursor) + "/"
                        + cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return rows;
    }

    @Test
    public void installedApps() {
        // Confirms the test runs as the app's own package, the one the MIME type strings name.
        assertEquals("com.briledex.speedbooster", RuntimeEnvironment.getApplication().getPackageName());
        Uri first = resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Mail", "com.mail", 11, 0)));
        Uri second = resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Maps", "com.maps", 12, 0)));
        // An insert returns the collection URI with the new _id appended.
        assertEquals(AppTable.CONTENT_URI + "/" + ContentUris.parseId(first), first.toString());
        assertEquals(List.of("Mail/com.mail/11", "Maps/com.maps/12"), rows(AppTable.CONTENT_URI, AppTable.COLUMN_APP_UID, null));
        // The text argument 11 meets the INTEGER column's affinity and compares as a number, so
        // Mail at 11 fails > 11 and only Maps at 12 is left.
        assertEquals(List.of("Maps/com.maps/12"),
                rows(AppTable.CONTENT_URI, AppTable.COLUMN_APP_UID, AppTable.COLUMN_APP_UID + " > ?", "11"));

        // Querying an id URI returns only that row, so moveToFirst lands on Maps.
        try (Cursor cursor = resolver.query(second, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(ContentUris.parseId(second), AppTable.getId(cursor));
            AppInfo info = AppTable.getAppInfoByCursor(cursor);
            assertEquals("Maps/com.maps/12", info.appName + "/" + info.packageName + "/" + info.uId);
            assertEquals("com.maps", AppTable.getJunkChildByCursor(cursor).packageName);
            assertEquals("Maps", AppTable.getJunkChildByCursor(cursor).appName);
        }

        // Upsert by package: an existing package keeps its _id, a new one gets a row.
        assertEquals(1, resolver.update(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Mail 2", "com.mail", 21, 0)), null, null));
        // The selection is null, yet this adds exactly one row: com.web is new, so the upsert
        // inserts it and still reports 1.
        assertEquals(1, resolver.update(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Web", "com.web", 13, 0)), null, null));
        // Mail's original id URI now returns Mail 2 with uid 21, not a second Mail row.
        assertEquals(List.of("Mail 2/com.mail/21"), rows(first, AppTable.COLUMN_APP_UID, null));
        // Mail 2, Maps and Web.
        assertEquals(3, rows(AppTable.CONTENT_URI, AppTable._ID, null).size());

        // Delete works both by selection on the collection URI and by an id URI; each removes one
        // row here.
        assertEquals(1, resolver.delete(AppTable.CONTENT_URI, AppTable.COLUMN_APP_PACKAGE + " = ?", new String[]{"com.web"}));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(List.of("Maps/com.maps/12"), rows(AppTable.CONTENT_URI, AppTable.COLUMN_APP_UID, null));
    }

    @Test
    public void preInstalledApps() {
        Uri first = resolver.insert(PreInAppTable.CONTENT_URI, preInValues("Clock", "com.clock", 1));
        resolver.insert(PreInAppTable.CONTENT_URI, preInValues("Radio", "com.radio", 1));
        assertEquals(List.of("Clock/com.clock/1", "Radio/com.radio/1"),
                rows(PreInAppTable.CONTENT_URI, PreInAppTable.COLUMN_APP_ENABLE, null));

        // The same package-keyed upsert as on apps, here keeping Clock's _id.
        assertEquals(1, resolver.update(PreInAppTable.CONTENT_URI, preInValues("Clock 2", "com.clock", 1), null, null));
        assertEquals(List.of("Clock 2/com.clock/1"), rows(first, PreInAppTable.COLUMN_APP_ENABLE, null));

        ContentValues off = new ContentValues();
        off.put(PreInAppTable.COLUMN_APP_ENABLE, 0);
        // A package/<name> path selects that package's row, so the values need hold only the
        // column being changed.
        assertEquals(1, resolver.update(Uri.withAppendedPath(PreInAppTable.CONTENT_URI, "package/com.radio"), off, null, null));
        assertEquals(List.of("Clock 2/com.clock/1", "Radio/com.radio/0"),
                rows(PreInAppTable.CONTENT_URI, PreInAppTable.COLUMN_APP_ENABLE, null));

        assertEquals(1, resolver.delete(first, null, null));
        // With a null selection the collection delete removes whatever is left, here only Radio,
        // so it reports 1.
        assertEquals(1, resolver.delete(PreInAppTable.CONTENT_URI, null, null));
        assertTrue(rows(PreInAppTable.CONTENT_URI, PreInAppTable._ID, null).isEmpty());
    }

    @Test
    public void games() {
        Uri chess = resolver.insert(GameTable.CONTENT_URI, GameTable.createValuesForRecord(app("Chess", "com.chess", 0, 1)));
        resolver.insert(GameTable.CONTENT_URI, GameTable.createValuesForRecord(app("Go", "com.go", 0, 0)));
        // A game/<state> path filters by app_state; Chess is in state 1 and Go in 0.
        Uri inStateOne = Uri.withAppendedPath(GameTable.CONTENT_URI, "game/1");
        assertEquals(List.of("Chess/com.chess/1"), rows(inStateOne, GameTable.COLUMN_APP_STATE, null));

        // The service's upsert keeps a stored game's state and gives a new game state 0.
        resolver.update(GameTable.CONTENT_URI, GameTable.createValuesForServiceRecord(app("Chess 2", "com.chess", 0, 0)), null, null);
        resolver.update(GameTable.CONTENT_URI, GameTable.createValuesForServiceRecord(app("Golf", "com.golf", 0, 1)), null, null);
        try (Cursor cursor = resolver.query(chess, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            AppInfo info = GameTable.getAppInfoByCursor(cursor);
            assertEquals("Chess 2/com.chess/1", info.appName + "/" + info.packageName + "/" + info.state);
        }
        // Golf's record carried 1, yet it lands with 0, and the rows stay in _id order with Golf
        // last.
        assertEquals(List.of("Chess 2/com.chess/1", "Go/com.go/0", "Golf/com.golf/0"),
                rows(GameTable.CONTENT_URI, GameTable.COLUMN_APP_STATE, null));

        ContentValues state = new ContentValues();
        state.put(GameTable.COLUMN_APP_STATE, 1);
        // getUriWithPackage targets Go's row by package; only app_state changes.
        assertEquals(1, resolver.update(GameTable.getUriWithPackage("com.go"), state, null, null));
        // Go now joins Chess under game/1.
        assertEquals(List.of("Chess 2/com.chess/1", "Go/com.go/1"), rows(inStateOne, GameTable.COLUMN_APP_STATE, null));

        // Deleting by id also takes Chess out of the state filter.
        assertEquals(1, resolver.delete(chess, null, null));
        assertEquals(List.of("Go/com.go/1"), rows(inStateOne, GameTable.COLUMN_APP_STATE, null));
    }

    @Test
    public void mimeTypes() {
        // Collection URIs get the dir type and id URIs the item type; id 3 need not exist, since
        // the type comes from the URI's shape alone.
        assertEquals(AppTable.CONTENT_TYPE, resolver.getType(AppTable.CONTENT_URI));
        assertEquals(AppTable.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(AppTable.CONTENT_URI, 3)));
        assertEquals(PreInAppTable.CONTENT_TYPE, resolver.getType(PreInAppTable.CONTENT_URI));
        assertEquals(PreInAppTable.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(PreInAppTable.CONTENT_URI, 3)));
        assertEquals(GameTable.CONTENT_TYPE, resolver.getType(GameTable.CONTENT_URI));
        assertEquals(GameTable.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(GameTable.CONTENT_URI, 3)));
    }

    @Test
    public void batchLandsWholeOrNotAtAll() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(AppTable.CONTENT_URI)
                .withValues(AppTable.createValuesForRecord(app("Mail", "com.mail", 11, 0))).build());
        batch.add(ContentProviderOperation.newInsert(GameTable.CONTENT_URI)
                .withValues(GameTable.createValuesForRecord(app("Chess", "com.chess", 0, 0))).build());
        // applyBatch returns one result per operation.
        assertEquals(2, resolver.applyBatch(BoosterConfig.PRVIDER_AUTHORITY, batch).length);

        batch.set(0, ContentProviderOperation.newInsert(AppTable.CONTENT_URI)
                .withValues(AppTable.createValuesForRecord(app("Maps", "com.maps", 12, 0))).build());
        // The empty app name makes this insert fail, as the rejections test shows for apps, after
        // the Maps insert earlier in the same batch has run.
        batch.set(1, ContentProviderOperation.newInsert(GameTable.CONTENT_URI)
                .withValues(GameTable.createValuesForRecord(app("", "com.go", 0, 0))).build());
        try {
            resolver.applyBatch(BoosterConfig.PRVIDER_AUTHORITY, batch);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Maps is absent and games still hold only Chess, so the failure undid the earlier apps
        // insert too.
        assertEquals(List.of("Mail/com.mail/11"), rows(AppTable.CONTENT_URI, AppTable.COLUMN_APP_UID, null));
        assertEquals(1, rows(GameTable.CONTENT_URI, GameTable._ID, null).size());
    }

    @Test
    public void changesNotifyTheirUris() {
        List<Uri> told = new ArrayList<>();
        // A null Handler makes the observer call onChange directly rather than posting it to a
        // Looper.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                told.add(uri);
            }
        };
        // notifyForDescendants true lets the observer hear row URIs under the games collection as
        // well.
        resolver.registerContentObserver(GameTable.CONTENT_URI, true, observer);
        Uri row = resolver.insert(GameTable.CONTENT_URI, GameTable.createValuesForRecord(app("Chess", "com.chess", 0, 0)));
        ContentValues state = new ContentValues();
        state.put(GameTable.COLUMN_APP_STATE, 1);
        resolver.update(GameTable.getUriWithPackage("com.chess"), state, null, null);
        resolver.delete(row, null, null);
        // Insert and id delete announce the row URI, while the package update announces the
        // collection URI, so the order is row, collection, row.
        assertEquals(List.of(row, GameTable.CONTENT_URI, row), told);

        int[] cursorChanges = {0};
        try (Cursor cursor = resolver.query(AppTable.CONTENT_URI, null, null, null, null)) {
            // The cursor hears changes only on the URI it is tied to, so the apps insert counts
            // and the games insert does not, giving 1.
            cursor.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    cursorChanges[0]++;
                }
            });
            resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Mail", "com.mail", 11, 0)));
            resolver.insert(GameTable.CONTENT_URI, GameTable.createValuesForRecord(app("Go", "com.go", 0, 0)));
        }
        assertEquals(1, cursorChanges[0]);
    }

    @Test
    public void idUriSelectionIsAndedWithTheId() {
        Uri first = resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Mail", "com.mail", 11, 0)));
        Uri maps = resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Maps", "com.maps", 12, 0)));
        String byPackage = AppTable.COLUMN_APP_PACKAGE + " = ?";
        // The id selects Mail while the selection asks for com.maps; both must hold, so nothing
        // matches.
        assertTrue(rows(first, AppTable._ID, byPackage, "com.maps").isEmpty());
        assertEquals(0, resolver.delete(first, byPackage, new String[]{"com.maps"}));
        // Mail's id and package agree, so this one row goes.
        assertEquals(1, resolver.delete(first, byPackage, new String[]{"com.mail"}));
        assertEquals(List.of("Maps/com.maps/12"), rows(AppTable.CONTENT_URI, AppTable.COLUMN_APP_UID, null));

        // An OR in the caller's selection stays inside the id's row, for each table's id URI.
        String eitherPackage = byPackage + " OR " + byPackage;
        String[] bothPackages = {"com.maps", "com.mail"};
        // Mail was deleted above, so it is inserted again to give each table both packages.
        resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("Mail", "com.mail", 11, 0)));
        Uri preInMaps = resolver.insert(PreInAppTable.CONTENT_URI, preInValues("Maps", "com.maps", 1));
        resolver.insert(PreInAppTable.CONTENT_URI, preInValues("Mail", "com.mail", 1));
        Uri gameMaps = resolver.insert(GameTable.CONTENT_URI, GameTable.createValuesForRecord(app("Maps", "com.maps", 0, 0)));
        resolver.insert(GameTable.CONTENT_URI, GameTable.createValuesForRecord(app("Mail", "com.mail", 0, 0)));
        for (Uri row : new Uri[]{maps, preInMaps, gameMaps}) {
            // Each call reports 1 although both packages match the OR; if the id bound only its
            // first term, Mail's row would go too, and the Mail rows left below show it did not.
            assertEquals(1, resolver.delete(row, eitherPackage, bothPackages));
        }
        assertEquals(List.of("Mail/com.mail/11"), rows(AppTable.CONTENT_URI, AppTable.COLUMN_APP_UID, null));
        assertEquals(List.of("Mail/com.mail/1"), rows(PreInAppTable.CONTENT_URI, PreInAppTable.COLUMN_APP_ENABLE, null));
        assertEquals(List.of("Mail/com.mail/0"), rows(GameTable.CONTENT_URI, GameTable.COLUMN_APP_STATE, null));
    }

    @Test
    public void rejections() {
        // music is no path the provider knows.
        Uri unknown = Uri.parse("content://" + BoosterConfig.PRVIDER_AUTHORITY + "/music");
        assertRejected(() -> resolver.query(unknown, null, null, null, null));
        // A game/<state> URI can be queried, as the games test does, but getType has no type for
        // it.
        assertRejected(() -> resolver.getType(Uri.withAppendedPath(GameTable.CONTENT_URI, "game/1")));
        assertRejected(() -> resolver.insert(unknown, new ContentValues()));
        assertRejected(() -> resolver.update(unknown, new ContentValues(), null, null));
        assertRejected(() -> resolver.delete(unknown, null, null));
        // Null values, an empty name and an empty package are all refused on insert.
        assertRejected(() -> resolver.insert(AppTable.CONTENT_URI, null));
        assertRejected(() -> resolver.insert(AppTable.CONTENT_URI, AppTable.createValuesForRecord(app("", "com.mail", 1, 0))));
        assertRejected(() -> resolver.insert(PreInAppTable.CONTENT_URI, preInValues("Clock", "", 1)));
        // A projection entry that is an expression rather than a column is refused too.
        assertRejected(() -> resolver.query(AppTable.CONTENT_URI, new String[]{"sqlite_version()"}, null, null, null));
        // Nothing was stored by the refused inserts.
        assertTrue(rows(AppTable.CONTENT_URI, AppTable._ID, null).isEmpty());
        assertTrue(rows(PreInAppTable.CONTENT_URI, PreInAppTable._ID, null).isEmpty());
    }

    /**
     * Passes only when call throws IllegalArgumentException; the AssertionError from fail() is not
     * caught, so a normal return fails the test, and any other exception escapes.
     */
    private static void assertRejected(Runnable call) {
        try {
            call.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
