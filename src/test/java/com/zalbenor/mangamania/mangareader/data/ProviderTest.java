/*
 * Tests the images content provider through the app's ContentResolver under Robolectric, then the
 * database helper's schema on a new install and on an upgrade from version 2. Two helpers carry
 * the data: insert builds one images row and returns the uri the provider reports, and column
 * drains a cursor into a list of one column's strings and closes it. The first test chains its
 * steps, so each count it asserts depends on the rows that the steps before it left. The second
 * test builds a version-2 file by hand before the helper opens it.
 */
package com.zalbenor.mangamania.mangareader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 12 and 13: the images content provider through a ContentResolver, and the database's
 * creation and upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private static final Uri IMAGES = Uri.parse("content://com.zalbenor.mangamania.mangareader/images");
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * The thumbnail is derived from the title, so "alpha" is stored with "alpha.png".
     */
    private Uri insert(String id, String title, String mangaId) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("imgTitle", title);
        values.put("mangaId", mangaId);
        values.put("imgThumbnail", title + ".png");
        return resolver.insert(IMAGES, values);
    }

    /**
     * It reads from the cursor's current position to the end and closes the cursor itself, so
     * callers must not reuse it; an empty cursor gives an empty list.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void imagesAreServedToAContentResolver() {
        // The test expects an empty table here, so the first row gets row id 1 and the uri
        // ".../images/1".
        assertEquals(Uri.parse(IMAGES + "/1"), insert("101", "alpha", "m1"));
        Uri second = insert("102", "beta", "m1");
        insert("201", "gamma", "m2");

        // Only the two m1 rows match, and sorting by title descending puts beta before alpha.
        assertEquals(Arrays.asList("beta", "alpha"),
                column(resolver.query(IMAGES, null, "mangaId = ?", new String[]{"m1"}, "imgTitle DESC"), "imgTitle"));
        // The row expected at "/201" is gamma, whose text id is "201" although its row id is 3.
        assertEquals(Arrays.asList("gamma"), column(resolver.query(Uri.parse(IMAGES + "/201"), null, null, null, null), "imgTitle"));

        ContentValues rename = new ContentValues();
        rename.put("imgTitle", "beta2");
        // second is ".../images/2", so only beta becomes beta2.
        assertEquals(1, resolver.update(second, rename, null, null));
        rename.put("imgTitle", "renamed");
        // Both m1 rows, alpha and beta2, now match, so the count is 2.
        assertEquals(2, resolver.update(IMAGES, rename, "mangaId = ?", new String[]{"m1"}));
        // Row id 3 is gamma, the only m2 row.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(IMAGES, 3), null, null));
        assertEquals(2, resolver.delete(IMAGES, "imgTitle = ?", new String[]{"renamed"}));
        assertEquals(0, column(resolver.query(IMAGES, null, null, null, null), "id").size());

        // The collection uri is expected to get the dir type and a single-row uri the item type.
        assertEquals("vnd.android.cursor.dir/com.zalbenor.mangamania.mangareader/images", resolver.getType(IMAGES));
        assertEquals("vnd.android.cursor.item/com.zalbenor.mangamania.mangareader/images", resolver.getType(second));
        // A non-numeric last segment must not match any pattern; the AssertionError is thrown
        // outside the catch, so it fails the test if no exception comes.
        try {
            resolver.query(Uri.parse(IMAGES + "/abc"), null, null, null, null);
            throw new AssertionError("an unknown uri was served");
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown uri"));
        }
    }

    @Test
    public void aNewInstallHasFourTablesAndVersionTwoIsUpgraded() {
        SQLiteDatabase fresh = new MangaDbHelper(context).getReadableDatabase();
        // The filter drops sqlite_sequence, which AUTOINCREMENT creates, and the android_metadata
        // table that Android adds.
        assertEquals(Arrays.asList("bookmark", "download", "images", "read_book"),
                column(fresh.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name", null), "name"));
        fresh.close();
        context.deleteDatabase(MangaDbHelper.DATABASE_NAME);

        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(MangaDbHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE NOT NULL, imgTitle TEXT NOT NULL, mangaId TEXT NOT NULL, imgThumbnail TEXT NOT NULL)");
        old.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT NOT NULL, chapterid TEXT NOT NULL, cover TEXT NOT NULL, bookname TEXT NOT NULL, lastreadon datetime NOT NULL)");
        old.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT NOT NULL, chapterid TEXT NOT NULL, cover TEXT NOT NULL, bookname TEXT NOT NULL, image TEXT NOT NULL, chapterNumber TEXT NOT NULL)");
        old.execSQL("CREATE TABLE read_book (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT NOT NULL, chapterid TEXT NOT NULL)");
        old.execSQL("INSERT INTO bookmark (bookid, chapterid, cover, bookname, lastreadon) VALUES ('b1', 'b1-c2', 'c.png', 'Sky Pirates', '2018-01-01')");
        old.execSQL("INSERT INTO read_book (bookid, chapterid) VALUES ('b1', 'b1-c2')");
        // With stored version 2 set, opening the file through the helper runs its upgrade path
        // instead of creating tables.
        old.setVersion(2);
        old.close();

        MangaDbHelper upgraded = new MangaDbHelper(context);
        for (String table : new String[]{"images", "bookmark", "download", "read_book"}) {
            assertTrue(table, column(upgraded.getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null), "name").contains("language_book"));
        }
        // The rows inserted without a language are expected to answer lookups for "en" after the
        // upgrade.
        assertEquals("b1-c2", new MangaProvider().getbookmarksingle(context, "b1", "en"));
        assertEquals(Arrays.asList("b1-c2"), new MangaProvider().getreadchid(context, "b1", "en"));
    }
}
