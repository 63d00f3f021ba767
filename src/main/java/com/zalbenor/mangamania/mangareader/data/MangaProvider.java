/*
 * Serves the images table through ContentProvider URIs and offers direct helper methods over the
 * bookmark, download and read_book tables. query, getType, insert, delete and update route each
 * URI through sUriMatcher, act only on images, and notify the content resolver of changes. The
 * helper methods are called on the provider object with a Context. Each one replaces mTaskDbHelper
 * with a new MangaDbHelper for that context, opens a writable database and runs parameterised SQL
 * filtered by language_book. It then closes the cursor and database and returns a plain value, a
 * list of JSONObject, or an empty result when nothing matches.
 */
package com.zalbenor.mangamania.mangareader.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalbenor.mangamania.mangareader.activity.PagesActivity;
import com.zalbenor.mangamania.mangareader.data.Bookmark.bookmarkcolumns;
import com.zalbenor.mangamania.mangareader.data.Download.downloadcolumns;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MangaProvider extends ContentProvider {

    /**
     * IMAGES matches the whole images table, and IMAGES_WITH_ID matches images/<number>.
     */
    public static final int IMAGES = 100;
    public static final int IMAGES_WITH_ID = 101;
    /**
     * URIs not registered below match NO_MATCH, which each switch sends to its
     * UnsupportedOperationException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate and overwritten by every helper method, so the URI methods read through
     * whichever helper was created last.
     */
    private MangaDbHelper mTaskDbHelper;

    static {
        sUriMatcher.addURI("com.zalbenor.mangamania.mangareader", "images", IMAGES);
        // The # wildcard matches one numeric segment, so images/42 maps to IMAGES_WITH_ID while
        // images/abc matches nothing.
        sUriMatcher.addURI("com.zalbenor.mangamania.mangareader", "images/#", IMAGES_WITH_ID);
    }

    @Override
    public boolean onCreate() {
        mTaskDbHelper = new MangaDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        final SQLiteDatabase db = mTaskDbHelper.getReadableDatabase();

        int match = sUriMatcher.match(uri);
        Cursor retCursor;

        switch (match) {
            // Query for the images directory
            case IMAGES:
                retCursor = db.query("images",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case IMAGES_WITH_ID:
                // Here the numeric segment is compared with the text column id, not the _id key;
                // for images/42 the query is id = '42'.
                String id = uri.getLastPathSegment();
                String[] selectionArguments = new String[]{id};

                retCursor = mTaskDbHelper.getReadableDatabase().query(
                        "images",
                        projection,
                        "id = ? ",
                        selectionArguments,
                        null,
                        null,
                        sortOrder);
                break;

            default:
                // Throw an exception when URI is unknown
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Set a notification URI on the Cursor and return that Cursor
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);

        // Return the desired Cursor
        return retCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is
        final int match = sUriMatcher.match(uri);

        switch (match) {
            // dir marks a multi-row result and item a single row, following the Android cursor
            // MIME convention.
            case IMAGES:
                return "vnd.android.cursor.dir/com.zalbenor.mangamania.mangareader/images";
            case IMAGES_WITH_ID:
                return "vnd.android.cursor.item/com.zalbenor.mangamania.mangareader/images";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        // Get access to the database
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();

        int match = sUriMatcher.match(uri);
        Uri returnUri; // URI to be returned

        switch (match) {
            case IMAGES:
                // Inserting values into images table
                long id = db.insert("images", null, values);
                // id is the new rowid, or -1 when SQLiteDatabase.insert fails, and is appended to
                // the URI unchanged.
                returnUri = ContentUris.withAppendedId(MangaContract.ImagesContract.CONTENT_URI, id);
                break;
            // Default case throws an UnsupportedOperationException
            default:
                // Only the directory URI accepts inserts, so images/42 falls through to here and
                // throws.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notify the resolver if the uri has been changed, and return the newly inserted URI
        getContext().getContentResolver().notifyChange(uri, null);

        // Return constructed uri (this points to the newly inserted row of data)
        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        // Get access to underlying database
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();

        int match = sUriMatcher.match(uri);
        int numRowsDeleted;

        switch (match) {

            // A null selection deletes every row of images, because SQLiteDatabase.delete treats a
            // null where clause as all rows.
            case IMAGES:
                numRowsDeleted = db.delete(
                        "images",
                        selection,
                        selectionArgs
                );
                break;

            case IMAGES_WITH_ID:
                // Unlike query, the id here is path segment 1 matched against _id. For images/42
                // the segments are images and 42, so the row with _id 42 is removed.
                numRowsDeleted = db.delete(
                        "images",
                        "_id=?",
                        new String[]{uri.getPathSegments().get(1)
                        });
                break;

            // Default exception
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }

        // Observers are notified whether or not any row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return numRowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        // Get access to underlying database
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();

        int match = sUriMatcher.match(uri);
        int numRowsUpdated;

        switch (match) {

            case IMAGES:
                numRowsUpdated = db.update(
                        "images",
                        values,
                        selection,
                        selectionArgs
                );
                break;

            case IMAGES_WITH_ID:
                // As in delete, images/42 updates the row whose _id is 42, not the one whose id
                // text is 42.
                String imageId = uri.getPathSegments().get(1);

                numRowsUpdated = mTaskDbHelper.getWritableDatabase().update(
                        "images",
                        values,
                        "_id=?",
                        new String[]{imageId}
                );
                break;

            // Default exception
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }

        // Unlike insert and delete, observers hear of an update only when at least one row
        // changed.
        if (numRowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);

        }

        return numRowsUpdated;
    }

    /**
     * Keeps one bookmark per bookid and language_book. When a row exists it is overwritten with
     * the new chapter, time, cover and name; otherwise a new row is added. Nothing is written when
     * imgpath or bookname is null, and 0 is returned. On the update path the result is the number
     * of rows updated, usually 1. On the insert path it is the new rowid, or -1 on failure.
     */
    public long insertbookmark(String bookid, String chapterid, String lastreadon, String imgpath, String bookname, PagesActivity classacitivity,String language_book) {
        mTaskDbHelper = new MangaDbHelper(classacitivity);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        // String.valueOf on a null String yields the text null, so a null bookid looks up rows
        // whose bookid is the literal word null.
        Cursor cursor = db.rawQuery("SELECT * FROM bookmark WHERE  bookid= ? and language_book = ?",
                new String[]{String.valueOf(bookid), String.valueOf(language_book)});
        long insertstatus = 0;
        if (imgpath != null && bookname != null) {
            // A first row means a bookmark for this book and language already exists, so the
            // update path is taken.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(bookmarkcolumns.chapterid, chapterid);
                values.put(bookmarkcolumns.lastreadon, lastreadon);
                values.put(bookmarkcolumns.cover, imgpath);
                values.put(bookmarkcolumns.bookname, bookname);
                values.put("language_book",language_book);
                insertstatus = db.update(
                        bookmarkcolumns.TABLE_NAME,
                        values,
                        bookmarkcolumns.bookid + "=? and language_book = ?",
                        new String[]{String.valueOf(bookid), String.valueOf(language_book)}
                );
                Log.d("opis", "update: " + insertstatus);
            } else {
                ContentValues values = new ContentValues();
                values.put(bookmarkcolumns.bookid, bookid);
                values.put(bookmarkcolumns.chapterid, chapterid);
                values.put(bookmarkcolumns.lastreadon, lastreadon);
                values.put(bookmarkcolumns.cover, imgpath);
                values.put(bookmarkcolumns.bookname, bookname);
                values.put("language_book", language_book);

                insertstatus = db.insert(bookmarkcolumns.TABLE_NAME, null, values);
                Log.d("opis", "insert: " + insertstatus);


            }
        }
        // The cursor and database are closed on both branches, including when nothing was written.
        cursor.close();
        db.close();

        return insertstatus;

    }

    /**
     * Lists each downloaded book once for a language, as JSONObjects holding bookid, bookname and
     * cover. Returns an empty list when there are no downloads.
     */
    public ArrayList<JSONObject> getdownloads(Context context, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        // GROUP BY bookid collapses the per-page download rows to one row per book. SQLite then
        // takes bookname and cover from one of that book's rows, which assumes every row of a book
        // carries the same name and cover.
        Cursor cursor = db.rawQuery("SELECT * FROM download Where  language_book =? GROUP BY " + downloadcolumns.bookid,
                new String[]{String.valueOf(language_book)});
        if (cursor.moveToFirst()) {
            ArrayList<JSONObject> manga = new ArrayList<>();

            do {
                String bookid = cursor.getString(cursor.getColumnIndex(downloadcolumns.bookid));
                String bookname = cursor.getString(cursor.getColumnIndex(downloadcolumns.bookname));
                // cover is read with getBlob although the column is declared TEXT. The cursor
                // returns the stored string's bytes, and that byte array is what goes into the
                // JSON.
                byte[] cover = cursor.getBlob(cursor.getColumnIndex(downloadcolumns.cover));
                JSONObject manga_bookj = new JSONObject();

                try {
                    manga_bookj.put(downloadcolumns.bookid, bookid);
                    manga_bookj.put(downloadcolumns.bookname, bookname);
                    manga_bookj.put(downloadcolumns.cover, cover);
                    manga.add(manga_bookj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            while (cursor.moveToNext());
            cursor.close();
            db.close();

            return manga;
        } else {
            cursor.close();
            db.close();
            ArrayList<JSONObject> manga = new ArrayList<JSONObject>();
            return manga;


        }
    }

    /**
     * Marks a chapter as read for a book and language, inserting only when no identical read_book
     * row exists. Returns the new rowid, -1 if the insert fails, or 0 when the chapter was already
     * recorded.
     */
    public long addreadchid(String bookid, String chapterid, PagesActivity pagesActivity, String language_book) {
        mTaskDbHelper = new MangaDbHelper(pagesActivity);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        long insertstatus = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM  read_book WHERE  bookid= ? and chapterid = ? and language_book=?",
                new String[]{String.valueOf(bookid), String.valueOf(chapterid), String.valueOf(language_book)});
        // This check is what keeps read_book free of duplicate rows, since the table has no unique
        // constraint on these columns.
        if (!cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("bookid", bookid);
            values.put("chapterid", chapterid);
            values.put("language_book",language_book);
            insertstatus = db.insert("read_book", null, values);
            Log.d("opis", "insert: " + insertstatus);

        }
        cursor.close();
        db.close();
        return insertstatus;
    }

    /**
     * Returns the chapter ids recorded as read for one book and language, in the order SQLite
     * yields them since the query has no ORDER BY. The list is empty when none are recorded.
     */
    public ArrayList<String> getreadchid(Context context, String bookid, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  read_book WHERE  bookid =? and language_book=?",
                new String[]{String.valueOf(bookid), String.valueOf(language_book)});
        if (cursor.moveToFirst()) {
            ArrayList<String> chapters = new ArrayList<>();

            do {
                String chapterid = cursor.getString(cursor.getColumnIndex("chapterid"));

                chapters.add(chapterid);
            }
            while (cursor.moveToNext());
            cursor.close();
            db.close();

            return chapters;
        } else {
            cursor.close();
            db.close();
            ArrayList<String> chapters = new ArrayList<>();
            return chapters;


        }
    }

    /**
     * Lists the downloaded chapters of one book in one language, one JSONObject per chapter with
     * chapterid, bookname, chapterNumber and bookid.
     */
    public ArrayList<JSONObject> getdownloadchapters(Context context, String bookid, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        // GROUP BY chapterid reduces the many page rows of a chapter to one. For example, three
        // pages of chapter c1 and two of c2 give two objects.
        Cursor cursor = db.rawQuery("SELECT * FROM download Where " + downloadcolumns.bookid + " =? and language_book=? GROUP BY " + downloadcolumns.chapterid,
                new String[]{String.valueOf(bookid), String.valueOf(language_book)});
        if (cursor.moveToFirst()) {
            ArrayList<JSONObject> chapters = new ArrayList<>();

            do {
                String download_bookid = cursor.getString(cursor.getColumnIndex(downloadcolumns.bookid));
                String bookname = cursor.getString(cursor.getColumnIndex(downloadcolumns.bookname));
                String chapterid = cursor.getString(cursor.getColumnIndex(downloadcolumns.chapterid));
                String chaptersnumber = cursor.getString(cursor.getColumnIndex(downloadcolumns.chapterNumber));
                JSONObject chaptersjson = new JSONObject();
                try {
                    chaptersjson.put(downloadcolumns.chapterid, chapterid);
                    chaptersjson.put(downloadcolumns.bookname, bookname);
                    chaptersjson.put(downloadcolumns.chapterNumber, chaptersnumber);
                    chaptersjson.put(downloadcolumns.bookid, download_bookid);

                    chapters.add(chaptersjson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            while (cursor.moveToNext());
            cursor.close();
            db.close();

            return chapters;
        } else {
            cursor.close();
            db.close();
            ArrayList<JSONObject> chapters = new ArrayList<>();
            return chapters;


        }
    }

    /**
     * Returns the page images of one downloaded chapter as JSONObjects holding only the image
     * value, ordered by _id. Returns an empty list when the chapter has no rows.
     */
    public ArrayList<JSONObject> getdownloadpages(Context context, String bookid, String chapterid, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        ArrayList<JSONObject> chapters;
        // _id comes from AUTOINCREMENT and only grows, so ordering by it returns pages in the
        // order their rows were inserted.
        Cursor cursor = db.rawQuery("SELECT * FROM download Where " + downloadcolumns.bookid + " =? AND  " + downloadcolumns.chapterid + "=? AND language_book=? ORDER BY " + downloadcolumns._ID,
                new String[]{String.valueOf(bookid), String.valueOf(chapterid), String.valueOf(language_book)});

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    chapters = new ArrayList<>();

                    do {
                        // A failure while reading or wrapping one row is printed and that page is
                        // left out, and the loop goes on with the next row.
                        try {
                            String imageurl = cursor.getString(cursor.getColumnIndex(downloadcolumns.image));
                            JSONObject chaptersjson = new JSONObject();

                            chaptersjson.put(downloadcolumns.image, imageurl);

                            chapters.add(chaptersjson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    while (cursor.moveToNext());
                    cursor.close();
                    db.close();
                    return chapters;
                } else  {
                    // The SQL text here is built only for the log and is never executed.
                    Log.d("noresult", "getdownloadpages: SELECT * FROM download Where " + downloadcolumns.bookid + " ='" + bookid + "' AND  " + downloadcolumns.chapterid + "='" + chapterid + "' ORDER BY " + downloadcolumns._ID);

                    cursor.close();
                    db.close();
                    chapters = new ArrayList<>();
                    return chapters;

                }
            } else {
                Log.d("noresult", "getdownloadpages: SELECT * FROM download Where " + downloadcolumns.bookid + " ='" + bookid + "' AND  " + downloadcolumns.chapterid + "='" + chapterid + "' ORDER BY " + downloadcolumns._ID);

                cursor.close();
                db.close();
                chapters = new ArrayList<>();
                return chapters;

            }

        } else {
            Log.d("noresult", "getdownloadpages: SELECT * FROM download Where " + downloadcolumns.bookid + " ='" + bookid + "' AND  " + downloadcolumns.chapterid + "='" + chapterid + "' ORDER BY " + downloadcolumns._ID);

            chapters = new ArrayList<>();
            return chapters;
        }
    }

    /**
     * Returns every bookmark saved for a language as JSONObjects with chapterid, bookid, bookname
     * and cover; lastreadon is not read. There is no ORDER BY, so the order is whatever SQLite
     * returns.
     */
    public ArrayList<JSONObject> getbookmark(Context context, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM bookmark where language_book=?",
                new String[]{String.valueOf(language_book)});
        if (cursor.moveToFirst()) {
            ArrayList<JSONObject> manga = new ArrayList<>();

            do {
                String chapterid = cursor.getString(cursor.getColumnIndex(bookmarkcolumns.chapterid));
                String bookid = cursor.getString(cursor.getColumnIndex(bookmarkcolumns.bookid));
                String bookname = cursor.getString(cursor.getColumnIndex(bookmarkcolumns.bookname));
                String cover = cursor.getString(cursor.getColumnIndex(bookmarkcolumns.cover));
                JSONObject manga_bookj = new JSONObject();
                try {
                    manga_bookj.put(bookmarkcolumns.chapterid, chapterid);
                    manga_bookj.put(bookmarkcolumns.bookid, bookid);
                    manga_bookj.put(bookmarkcolumns.bookname, bookname);
                    manga_bookj.put(bookmarkcolumns.cover, cover);
                    manga.add(manga_bookj);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext());
            cursor.close();
            db.close();
            return manga;
        } else {
            cursor.close();
            db.close();
            ArrayList<JSONObject> manga = new ArrayList<JSONObject>();
            return manga;


        }
    }

    /**
     * Returns the bookmarked chapterid for one book and language, or an empty string when there is
     * none. insertbookmark keeps one row per such pair, so the first row is taken as the bookmark.
     */
    public String getbookmarksingle(Context context, String bookid, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + bookmarkcolumns.TABLE_NAME + " WHERE  " + bookmarkcolumns.bookid + "= ? AND language_book=?",
                new String[]{String.valueOf(bookid), String.valueOf(language_book)});
        if (cursor.moveToFirst()) {
            String chapterid = cursor.getString(cursor.getColumnIndex(bookmarkcolumns.chapterid));
            cursor.close();
            db.close();

            return chapterid;
        } else {
            cursor.close();
            db.close();
            return "";


        }
    }



    /**
     * Removes every download row of one chapter of one book in one language, which is all of that
     * chapter's stored page images.
     */
    public void deletepages(Context context, String bookid, String chapterid, String language_book) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        db.delete(
                downloadcolumns.TABLE_NAME,
                downloadcolumns.bookid + "=? AND " + downloadcolumns.chapterid + " = ? AND language_book =?",
                new String[]{bookid,
                        chapterid, language_book
                }
        );
        db.close();

    }

    /**
     * Empties the download table: the where clause 1 is true for every row, so downloads in all
     * languages are removed. The bookmark, read_book and images tables are left as they are.
     */
    public void deleteall(Context context) {
        mTaskDbHelper = new MangaDbHelper(context);
        final SQLiteDatabase db = mTaskDbHelper.getWritableDatabase();
        db.delete(
                downloadcolumns.TABLE_NAME,
                "1",
                null
        );
        db.close();
    }
}
