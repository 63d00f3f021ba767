/*
 * Constants for the download table, where each row holds one downloaded page image, with bookid,
 * chapterid and chapterNumber placing it in a chapter. MangaProvider and MangaDbHelper build SQL
 * from these names.
 */
package com.zalbenor.mangamania.mangareader.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class Download {

    public static final String CONTENT_AUTHORITY = "com.zalbenor.mangamania.mangareader";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_IMAGES = "images";

    public static final class downloadcolumns implements BaseColumns{

        /**
         * Same value as Bookmark's CONTENT_URI, ending in the images path rather than a download
         * path.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
        public static final String TABLE_NAME = "download";

        public static final String bookid = "bookid";
        public static final String chapterid = "chapterid";
        public static final String cover = "cover";
        public static final String bookname = "bookname";
        public static final String image = "image";
        public static final String chapterNumber = "chapterNumber";

    }
}
