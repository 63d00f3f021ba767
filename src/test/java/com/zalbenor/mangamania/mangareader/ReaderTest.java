package com.zalbenor.mangamania.mangareader;

import com.zalbenor.mangamania.mangareader.data.MangaProvider;

import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: the reader.
 */
public class ReaderTest {

    static void waitForBookmark(final String bookId) throws InterruptedException {
        Screens.waitFor(() -> !new MangaProvider().getbookmarksingle(RuntimeEnvironment.getApplication(), bookId, "en").isEmpty()
                || !new MangaProvider().getbookmarksingle(RuntimeEnvironment.getApplication(), bookId, "es").isEmpty());
    }
}
