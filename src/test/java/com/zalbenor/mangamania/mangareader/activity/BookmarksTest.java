/*
 * Robolectric test for the bookmarks screen. Reading a chapter in the reader stores a bookmark;
 * the screen opened from the main menu then lists that book. Tapping the book opens its details,
 * whose bookmark button starts the reader at the chapter that was read. Bookmarks are kept per
 * language, so the list is empty once the language is switched.
 */
package com.zalbenor.mangamania.mangareader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalbenor.mangamania.mangareader.DetailTest;
import com.zalbenor.mangamania.mangareader.MainScreenTest;
import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.Screens;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MangaServer;

/**
 * Job 11: the bookmarks screen, reached from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void startServer() throws Exception {
        MangaServer.start();
    }

    /**
     * BookmarksActivity sets a RecyclerView directly as its content, so Screens.content returns
     * the list itself.
     */
    private static RecyclerView openBookmarks() throws Exception {
        MainActivity main = MainScreenTest.start();
        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return (RecyclerView) Screens.content(bookmarks);
    }

    @Test
    public void aReadBookIsListedAndATapResumesItsChapter() throws Exception {
        DetailActivity detail = DetailTest.open("b2").get();
        RecyclerView rows = DetailTest.chapters(detail);
        // Called only to lay the rows out, so that getChildAt(0) exists.
        Screens.texts(rows, R.id.chapter_title);
        // Starting the reader from the row's intent is what records the bookmark, and it is
        // written in the background.
        Robolectric.buildActivity(PagesActivity.class, Screens.click(detail, rows.getChildAt(0).findViewById(R.id.chapter_title))).setup();
        // Polls until a bookmark for "b2" exists, in either language.
        ReaderTest.waitForBookmark("b2");

        final RecyclerView books = openBookmarks();
        assertEquals(Arrays.asList("Moon Garden"), Screens.texts(books, R.id.manga_name));
        Screens.waitFor(() -> ((ImageView) books.getChildAt(0).findViewById(R.id.mana_photo)).getDrawable() != null);
        // The list's context is the bookmarks activity, which the click helper needs to find the
        // started intent.
        Intent details = Screens.click((android.app.Activity) books.getContext(),
                ((MaterialRippleLayout) books.getChildAt(0).findViewById(R.id.manga_cover)).getChildView());
        DetailActivity resumed = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        Intent reader = Screens.click(resumed, resumed.findViewById(R.id.bookmark));
        assertEquals(PagesActivity.class.getName(), reader.getComponent().getClassName());
        // The chapter tapped earlier, "b2-c2", is the one the reader resumes at.
        assertEquals("b2-c2", reader.getStringExtra("ParcelChapter"));
        assertEquals("b2", reader.getStringExtra("ParcelBook"));

        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("language", "es").commit();
        // Under "es" the English bookmark is not listed.
        assertEquals(0, openBookmarks().getAdapter().getItemCount());
    }
}
