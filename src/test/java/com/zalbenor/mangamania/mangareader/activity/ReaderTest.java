/*
 * Robolectric tests for PagesActivity, the chapter reader. settings() commits the scroll type,
 * direction and language before a book's details are opened; readSecondChapter then taps the
 * second chapter row and builds the reader from the intent that tap starts. pages() builds the
 * expected page URLs, and drag() feeds a down and a move event through the pager and returns the
 * newest AlertDialog, which is the prompt to change chapters. The tests cover right-to-left swipe
 * with page curl and the next chapter, left-to-right order after recreation, Spanish scroll mode
 * with its prompt and an early exit, and error toasts.
 */
package com.zalbenor.mangamania.mangareader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalbenor.mangamania.mangareader.DetailTest;
import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.Screens;
import com.zalbenor.mangamania.mangareader.custom.CustomViewPagerEndSwipe;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MangaServer;

/**
 * Job 7: the reader, opened from the Chapters tab, in swipe and scroll modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Base URL of the stub server, used to build the Spanish ids, which are full page URLs.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        base = MangaServer.start();
    }

    /**
     * Public so that BookmarksTest can use it; checks both languages because the caller's current
     * language may be either one.
     */
    public static void waitForBookmark(final String bookId) throws InterruptedException {
        // getbookmarksingle returns the bookmarked chapter id, or an empty string when the book
        // has no bookmark in that language.
        Screens.waitFor(() -> !new MangaProvider().getbookmarksingle(RuntimeEnvironment.getApplication(), bookId, "en").isEmpty()
                || !new MangaProvider().getbookmarksingle(RuntimeEnvironment.getApplication(), bookId, "es").isEmpty());
    }

    private static void settings(String typeScroll, String direction, String language) {
        // commit() writes synchronously, so the next activity that is built already sees all three
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
                .putString("type_scroll", typeScroll).putString("direction", direction).putString("language", language).commit();
    }

    /** Opens the details of a book, taps its second chapter and starts the reader it asks for. */
    private static ActivityController<PagesActivity> readSecondChapter(String bookId) throws Exception {
        DetailActivity detail = DetailTest.open(bookId).get();
        RecyclerView rows = DetailTest.chapters(detail);
        Screens.texts(rows, R.id.chapter_title);
        Intent reader = Screens.click(detail, rows.getChildAt(1).findViewById(R.id.chapter_title));
        return Robolectric.buildActivity(PagesActivity.class, reader).setup();
    }

    /**
     * The numbers are kept in the order given, so the list matches the reader's page order; for
     * example pages("b3-c3", 5, 4, 3, 2, 1) starts with imageHost + "pages/b3-c3/5.png".
     */
    private static List<String> pages(String chapterId, Integer... numbers) {
        List<String> urls = new ArrayList<>();
        for (int number : numbers) {
            urls.add(MangaUtils.imageHost() + "pages/" + chapterId + "/" + number + ".png");
        }
        return urls;
    }

    private static CustomViewPagerEndSwipe pager(PagesActivity reader) throws InterruptedException {
        final CustomViewPagerEndSwipe pager = (CustomViewPagerEndSwipe) reader.findViewById(R.id.viewpager);
        // Waits for both the adapter and a laid-out page, since the pages arrive after a network
        // load.
        Screens.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return pager;
    }

    /** Drags across the pager from one x to another, as a finger would. */
    private static AlertDialog drag(CustomViewPagerEndSwipe pager, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and y = 100, so only the horizontal distance
        // between fromX and toX counts.
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        // Returns null when no dialog has been shown, which the left-to-right test relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog prompt) {
        return ((TextView) prompt.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void swipeRightToLeftCurlsThePagesAndNextOpensTheNextChapter() throws Exception {
        settings("Swipe", "Right to Left", "en");
        PagesActivity reader = readSecondChapter("b1").get();
        CustomViewPagerEndSwipe pager = pager(reader);
        assertEquals(pages("b1-c2", 1, 2, 3, 4), PagesActivity.pageUrls);

        pager.beginFakeDrag();
        // A leftward drag of a quarter of the width sets the first page's curlFactor to -0.25, and
        // its translationX moves by the same quarter the other way.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        PageCurlLayout first = (PageCurlLayout) pager.getChildAt(0);
        assertEquals(-0.25f, first.curlFactor, 0.01f);
        assertEquals(pager.getWidth() / 4f, first.getTranslationX(), 1f);
        pager.endFakeDrag();

        // A Spanish bookmark at "b1-c3" is added to check that reading in English leaves it alone.
        new MangaProvider().insertbookmark("b1", "b1-c3", "2018-01-01 00:00:00", "cover", "Sky Pirates", reader, "es");
        // Index 3 is the last of the four pages, where a leftward drag asks to change chapter.
        pager.setCurrentItem(3, false);
        AlertDialog prompt = drag(pager, 500, 100);
        assertEquals("Want to Read other Chapter?", message(prompt));
        assertNotNull(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent next = Screens.click(reader, prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // In right-to-left mode the positive button leads from "b1-c2" to "b1-c1", and the current
        // reader finishes.
        assertEquals("b1-c1", next.getStringExtra("ParcelChapter"));
        assertTrue(reader.isFinishing());

        PagesActivity nextReader = Robolectric.buildActivity(PagesActivity.class, next).setup().get();
        // The English bookmark moves to "b1-c1" once the new reader has loaded.
        Screens.waitFor(() -> new MangaProvider().getbookmarksingle(reader, "b1", "en").equals("b1-c1"));
        assertEquals("b1-c2", nextReader.prechapterId);
        // The new reader's previous chapter is the one just left, and it has no next chapter.
        assertEquals("", nextReader.nextchapterId);
        // Read chapters are listed in the order they were opened.
        assertEquals(Arrays.asList("b1-c2", "b1-c1"), new MangaProvider().getreadchid(reader, "b1", "en"));
        JSONObject bookmark = new MangaProvider().getbookmark(reader, "en").get(0);
        assertEquals("Sky Pirates", bookmark.getString("bookname"));
        // The English bookmark stores the cover as a full URL on the image host.
        assertEquals(MangaUtils.imageHost() + "covers/b1.png", bookmark.getString("cover"));
        assertEquals("b1-c3", new MangaProvider().getbookmarksingle(reader, "b1", "es"));
    }

    @Test
    public void swipeLeftToRightReversesThePagesAndPromptsBeforeTheFirst() throws Exception {
        settings("Swipe", "Left to Right", "en");
        ActivityController<PagesActivity> controller = readSecondChapter("b3");
        pager(controller.get());
        // The reader is rebuilt after it has loaded, to check that the page order and position
        // come out the same.
        controller.recreate();
        PagesActivity reader = controller.get();
        CustomViewPagerEndSwipe pager = pager(reader);
        // Left to right reverses the pages, so index 4 holds page 1 and the reader opens there.
        assertEquals(pages("b3-c3", 5, 4, 3, 2, 1), PagesActivity.pageUrls);
        assertEquals(4, pager.getCurrentItem());

        // At index 4 in this mode a leftward drag shows no prompt.
        assertEquals(null, drag(pager, 500, 100));
        pager.setCurrentItem(0, false);
        // At index 0 a rightward drag prompts, and its negative button leads to "b3-c4".
        AlertDialog prompt = drag(pager, 100, 500);
        Intent previous = Screens.click(reader, prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("b3-c4", previous.getStringExtra("ParcelChapter"));
    }

    @Test
    public void spanishScrollListsThePagesAndPromptsAtTheEnd() throws Exception {
        // Scroll mode stores an empty direction; under "es" the book id is the site's book page
        // URL.
        settings("Scroll", "", "es");
        PagesActivity reader = readSecondChapter(base + "/es/manga/b1.html").get();
        final RecyclerView list = (RecyclerView) reader.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The pages scraped from the Spanish site resolve to the same image URLs that pages()
        // builds.
        assertEquals(pages("b1-c2", 1, 2, 3, 4), PagesActivity.pageUrls);
        assertEquals(4, list.getAdapter().getItemCount());

        // Laying the whole list out reaches its end, which is what brings up the prompt.
        Screens.layOutWhole(list);
        Screens.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && message((AlertDialog) ShadowAlertDialog.getLatestDialog()).startsWith("Want"));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Intent next = Screens.click(reader, prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(base + "/es/chapter/b1-c1.html", next.getStringExtra("ParcelChapter"));

        waitForBookmark(base + "/es/manga/b1.html");
        JSONObject bookmark = new MangaProvider().getbookmark(reader, "es").get(0);
        assertEquals("Sky Pirates", bookmark.getString("bookname"));
        // The Spanish bookmark keeps the cover URL taken from the site under base.
        assertEquals(base + "/img/covers/b1.png", bookmark.getString("cover"));
        // Only the chapter actually read is recorded, not the one the prompt leads to.
        assertEquals(Arrays.asList(base + "/es/chapter/b1-c2.html"), new MangaProvider().getreadchid(reader, base + "/es/manga/b1.html", "es"));

        // A chapter page that never answers, so the reader is left while it still loads.
        ServerSocket silent = new ServerSocket(0);
        // The socket accepts connections but never answers, so the chapter page keeps loading.
        next.putExtra("ParcelChapter", "http://127.0.0.1:" + silent.getLocalPort() + "/es/chapter/b1-c1.html");
        final ActivityController<PagesActivity> left = Robolectric.buildActivity(PagesActivity.class, next).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog is showing while the page is pending.
        assertTrue(loading.isShowing());
        left.pause().stop().destroy();
        // Destroying the reader closes the loading dialog.
        assertFalse(loading.isShowing());
        silent.close();
        // Closing the socket makes the pending parseURL task fail; the wait checks that it
        // finishes after the activity is gone.
        Screens.waitFor(() -> ((AsyncTask<?, ?, ?>) left.get().parseURL).getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void anErrorStatusForTheChapterOrTheBookIsTold() throws Exception {
        settings("Swipe", "Right to Left", "en");
        // The stub answers with an error status both for chapter "b1-c9" and for book "none".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("ParcelChapter", "b1-c9").putExtra("ParcelBook", "none");
        Robolectric.buildActivity(PagesActivity.class, intent).setup();
        // Both toasts must appear: one for the chapter load and one for the failed bookmark.
        Screens.waitFor(() -> ShadowToast.showedToast("Something's Wrong :(") && ShadowToast.showedToast("Can not bookmark"));
    }
}
