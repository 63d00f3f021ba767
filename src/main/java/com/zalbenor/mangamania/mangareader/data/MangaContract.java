package com.zalbenor.mangamania.mangareader.data;

import android.net.Uri;

/**
 * Contract for the images table that MangaProvider serves by URI.
 */
public class MangaContract {

    public static final class ImagesContract {

        public static final Uri CONTENT_URI = Download.BASE_CONTENT_URI.buildUpon().appendPath(Download.PATH_IMAGES).build();
    }
}
