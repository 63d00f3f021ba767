/*
 * Constants for the bookmark table: its name and column names, which MangaDbHelper and
 * MangaProvider splice into SQL, plus a content URI. Through BaseColumns the row key is _ID.
 */
package com.zalbenor.mangamania.mangareader.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class Bookmark {

    //ContentProvider Constants
    public static final String CONTENT_AUTHORITY = "com.zalbenor.mangamania.mangareader";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_IMAGES = "images";

    //Inner Class that defines the table contents
    public static final class  bookmarkcolumns implements BaseColumns{


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
        public static final String TABLE_NAME = "bookmark";

        public static final String bookid = "bookid";
        public static final String chapterid = "chapterid";
        public static final String lastreadon = "lastreadon";
        public static final String cover = "cover";
        public static final String bookname = "bookname";

    }
}
