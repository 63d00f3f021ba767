/*
 * Creates and upgrades the SQLite database mangamania.db with four tables: bookmark, images,
 * download and read_book. onCreate builds all four with a language_book column defaulting to 'en'.
 * onUpgrade acts only on a move from version 1 or 2 to 3. It creates any missing tables in their
 * older shape and then adds language_book to each. SQLiteOpenHelper calls these methods when the
 * database is opened, so MangaProvider gets a ready schema from getReadableDatabase or
 * getWritableDatabase.
 */
package com.zalbenor.mangamania.mangareader.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbenor.mangamania.mangareader.data.Bookmark.bookmarkcolumns;
import com.zalbenor.mangamania.mangareader.data.Download.downloadcolumns;

public class MangaDbHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "mangamania.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, but
     * onUpgrade only acts when the new value is 3.
     */
    private static final int DATABASE_VERSION = 3;

    public MangaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Table that holds the images of a manga; one entry per image id
        String SQL_CREATE_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS images (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id TEXT UNIQUE NOT NULL," +
                "imgTitle TEXT NOT NULL," +
                "mangaId TEXT NOT NULL," +
                "imgThumbnail TEXT NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en',"+
                "UNIQUE (id) ON CONFLICT IGNORE );";
        // lastreadon is declared datetime, but MangaProvider writes it as whatever string its
        // caller passes.
        String bookmarktable = "CREATE TABLE IF NOT EXISTS "+bookmarkcolumns.TABLE_NAME+" " +
                "("+bookmarkcolumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                ""+bookmarkcolumns.bookid+" TEXT NOT NULL," +
                ""+bookmarkcolumns.chapterid+" TEXT NOT NULL," +
                ""+bookmarkcolumns.cover+" TEXT NOT NULL," +
                ""+bookmarkcolumns.bookname+" TEXT NOT NULL," +
                ""+bookmarkcolumns.lastreadon+" datetime NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en'," +
                "UNIQUE ("+bookmarkcolumns._ID+") ON CONFLICT IGNORE );";
        String downloadtable = "CREATE TABLE IF NOT EXISTS "+downloadcolumns.TABLE_NAME+" " +
                "("+downloadcolumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                ""+downloadcolumns.bookid+" TEXT NOT NULL," +
                ""+downloadcolumns.chapterid+" TEXT NOT NULL," +
                ""+downloadcolumns.cover+" TEXT NOT NULL," +
                ""+downloadcolumns.bookname+" TEXT NOT NULL," +
                ""+downloadcolumns.image+" TEXT NOT NULL," +
                ""+downloadcolumns.chapterNumber+" TEXT NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en'," +
                "UNIQUE ("+downloadcolumns._ID+") ON CONFLICT IGNORE );";
        // read_book holds one row per chapter marked as read. The table has no uniqueness on
        // bookid, chapterid and language_book, so MangaProvider checks for an existing row before
        // inserting.
        String read_book = "CREATE TABLE IF NOT EXISTS read_book " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bookid TEXT NOT NULL," +
                "chapterid TEXT NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en'," +
                "UNIQUE (_id) ON CONFLICT IGNORE );";

        // CREATE TABLE IF NOT EXISTS makes each statement a no-op when the table is already
        // present, so the order of these four calls does not matter.
        db.execSQL(bookmarktable);
        db.execSQL(SQL_CREATE_IMAGES_TABLE);
        db.execSQL(downloadtable);
        db.execSQL(read_book);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These definitions omit language_book because the ALTER statements below add it. A table
        // created here with the column already present would make its ALTER throw.
        String bookmarktable = "CREATE TABLE IF NOT EXISTS "+bookmarkcolumns.TABLE_NAME+" " +
                "("+bookmarkcolumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                ""+bookmarkcolumns.bookid+" TEXT NOT NULL," +
                ""+bookmarkcolumns.chapterid+" TEXT NOT NULL," +
                ""+bookmarkcolumns.cover+" TEXT NOT NULL," +
                ""+bookmarkcolumns.bookname+" TEXT NOT NULL," +
                ""+bookmarkcolumns.lastreadon+" datetime NOT NULL," +
                "UNIQUE ("+bookmarkcolumns._ID+") ON CONFLICT IGNORE );";
        String downloadtable = "CREATE TABLE IF NOT EXISTS "+downloadcolumns.TABLE_NAME+" " +
                "("+downloadcolumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                ""+downloadcolumns.bookid+" TEXT NOT NULL," +
                ""+downloadcolumns.chapterid+" TEXT NOT NULL," +
                ""+downloadcolumns.cover+" TEXT NOT NULL," +
                ""+downloadcolumns.bookname+" TEXT NOT NULL," +
                ""+downloadcolumns.image+" TEXT NOT NULL," +
                ""+downloadcolumns.chapterNumber+" TEXT NOT NULL," +
                "UNIQUE ("+downloadcolumns._ID+") ON CONFLICT IGNORE );";
        String read_book = "CREATE TABLE IF NOT EXISTS read_book " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bookid TEXT NOT NULL," +
                "chapterid TEXT NOT NULL," +
                "UNIQUE (_id) ON CONFLICT IGNORE );";

        // Only upgrades to version 3 from 1 or 2 change anything. For example, 2 to 3 runs the
        // block, while any other pair leaves the schema as it is.
        if((newVersion == 3) && (oldVersion == 2 || oldVersion ==1)) {
            try {
                db.execSQL(bookmarktable);
                db.execSQL(downloadtable);
                db.execSQL(read_book);

                // onUpgrade does not create images, so this ALTER relies on that table existing
                // from version 1 or 2. Existing rows receive 'en' through the default.
                String sql = "ALTER TABLE images ADD COLUMN language_book TEXT DEFAULT 'en'";
                db.execSQL(sql);
                sql = "ALTER TABLE "+downloadcolumns.TABLE_NAME+" ADD COLUMN language_book TEXT DEFAULT 'en'";
                db.execSQL(sql);
                sql = "ALTER TABLE "+bookmarkcolumns.TABLE_NAME+" ADD COLUMN language_book TEXT DEFAULT 'en'";
                db.execSQL(sql);
                sql = "ALTER TABLE read_book ADD COLUMN language_book TEXT DEFAULT 'en'";
                db.execSQL(sql);
            }
            catch (Exception e)
            {
                // All seven statements share one try, so the first one that throws, such as an
                // ALTER on a column that already exists, skips the rest. The error is only printed
                // and the upgrade returns normally.
                e.printStackTrace();
            }
        }


    }
}
