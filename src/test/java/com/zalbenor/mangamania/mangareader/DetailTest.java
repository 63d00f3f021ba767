/*
 * Robolectric tests of the details screen. Each test starts the stub MangaServer first. Each then
 * launches DetailActivity with "ParcelId" the way the grid does, and polls with Screens.waitFor
 * until the asynchronous loads reach the views. Writing "es" to the "userData" preferences
 * switches the screen to the page-scraping path. The helpers open, chapters and text are static,
 * so the reader tests can reuse them.
 */
package com.zalbenor.mangamania.mangareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.mangamania.mangareader.activity.DetailActivity;
import com.zalbenor.mangamania.mangareader.activity.PagesActivity;
import com.zalbenor.mangamania.mangareader.activity.ReaderTest;
import com.zalbenor.mangamania.mangareader.fragment.ChaptersFragment;
import com.zalbenor.mangamania.mangareader.fragment.InfroFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.MangaServer;

/**
 * Jobs 5, 6 and 8: the details screen's Info and Chapters tabs and its continue-reading button.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The stub server's address, used to build the Spanish page and chapter addresses.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so every test has a server to query.
        base = MangaServer.start();
    }

    private static ActivityController<DetailActivity> start(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("ParcelId", bookId);
        // setup() takes the activity through create, start and resume, so its loads begin at once.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** Opens a book's details as the grid does, and waits for its Chapters tab. */
    public static ActivityController<DetailActivity> open(String bookId) throws Exception {
        final ActivityController<DetailActivity> controller = start(bookId);
        // The condition needs the fragment's view and at least one row, so open suits books with
        // chapters. start is used when no rows are expected.
        Screens.waitFor(() -> chapters(controller.get()) != null && chapters(controller.get()).getAdapter().getItemCount() > 0);
        return controller;
    }

    public static RecyclerView chapters(DetailActivity activity) {
        // Returns null until the Chapters fragment has built its view.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChaptersFragment && fragment.getView() != null) {
                return (RecyclerView) fragment.getView();
            }
        }
        return null;
    }

    static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void infoTabShowsTheBookFromTheApi() throws Exception {
        final DetailActivity activity = open("b1").get();
        Screens.waitFor(() -> text(activity, R.id.mangaName).length() > 0);
        MangaServer.Book book = MangaServer.CATALOGUE.get(0);
        // Created only to reach formatDate, so the expected dates are formatted exactly as the
        // screen formats them.
        InfroFragment info = new InfroFragment();

        assertEquals("Sky Pirates", text(activity, R.id.mangaName));
        assertEquals("Ana Ito", text(activity, R.id.author_name));
        assertEquals("Ongoing", text(activity, R.id.status));
        // Categories are joined with a trailing ", " after each one, including the last.
        assertEquals("Action, Adventure, ", text(activity, R.id.categories));
        assertEquals(book.description(), text(activity, R.id.description));
        assertEquals(info.formatDate(book.created()), text(activity, R.id.dateCreated));
        assertEquals(info.formatDate(book.chapterDate(3)), text(activity, R.id.dateUpdated));
        assertEquals("3", text(activity, R.id.chaptNumbers));
        Screens.waitFor(() -> ((ImageView) activity.findViewById(R.id.image_cover)).getDrawable() != null);
    }

    @Test
    public void anErrorStatusOrAMissingBookPageIsTold() throws Exception {
        // "none" is not in the stub catalogue, so the error toast appears and the spinner is
        // hidden.
        final DetailActivity missing = start("none").get();
        Screens.waitFor(() -> ShadowToast.showedToast("Something's Wrong :("));
        assertEquals(View.GONE, missing.findViewById(R.id.progressbar).getVisibility());

        // Clears the first toast so the next wait cannot be satisfied by it.
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("language", "es").commit();
        // On the Spanish path the id is the full page address.
        final DetailActivity page = start(base + "/es/manga/none.html").get();
        Screens.waitFor(() -> ShadowToast.showedToast("Something's Wrong :("));
        // A missing page leaves the title empty.
        assertEquals("", text(page, R.id.mangaName));
    }

    @Test
    public void spanishInfoAndChaptersComeFromTheBookPage() throws Exception {
        // commit() writes at once, so the activity started next reads "es".
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("language", "es").commit();
        final DetailActivity activity = open(base + "/es/manga/b2.html").get();
        Screens.waitFor(() -> text(activity, R.id.mangaName).length() > 0);

        assertEquals("Moon Garden", text(activity, R.id.mangaName));
        assertEquals("Ken Sato", text(activity, R.id.author_name));
        assertEquals("Romance, Drama, ", text(activity, R.id.categories));
        assertEquals("2", text(activity, R.id.chaptNumbers));
        assertFalse(text(activity, R.id.dateCreated).equals("-----"));
        RecyclerView rows = chapters(activity);
        // The scraper numbers the rows down from the count, newest first.
        assertEquals(Arrays.asList("2. Capitulo 2", "1. Capitulo 1"), Screens.texts(rows, R.id.chapter_title));
        Intent reader = Screens.click(activity, rows.getChildAt(0).findViewById(R.id.chapter_title));
        assertEquals(base + "/es/chapter/b2-c2.html", reader.getStringExtra("ParcelChapter"));
        assertEquals(base + "/es/chapter/b2-c1.html", reader.getStringExtra("NextChapter"));
        // The first row has no previous chapter.
        assertFalse(reader.hasExtra("PreviousChapter"));
    }

    @Test
    public void chapterTapOpensTheReaderWhichMarksItReadAndBookmarksIt() throws Exception {
        ActivityController<DetailActivity> controller = open("b1");
        DetailActivity activity = controller.get();
        RecyclerView rows = chapters(activity);
        assertEquals(Arrays.asList("3. Chapter 3", "2. Chapter 2", "1. Chapter 1"), Screens.texts(rows, R.id.chapter_title));
        // The bookmark button stays hidden until a chapter has been read.
        assertEquals(View.GONE, activity.findViewById(R.id.bookmark).getVisibility());

        // Tapping the middle row checks neighbours on both sides: previous c3 and next c1.
        Intent reader = Screens.click(activity, rows.getChildAt(1).findViewById(R.id.chapter_title));
        assertEquals(PagesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("b1-c2", reader.getStringExtra("ParcelChapter"));
        assertEquals("b1", reader.getStringExtra("ParcelBook"));
        assertEquals("b1-c3", reader.getStringExtra("PreviousChapter"));
        assertEquals("b1-c1", reader.getStringExtra("NextChapter"));

        // Pausing first makes the later resume run DetailActivity.onResume, which reloads the read
        // chapters before the fragment's onResume redraws the rows.
        controller.pause();
        Robolectric.buildActivity(PagesActivity.class, reader).setup();
        // Waits until the reader has stored its bookmark for "b1".
        ReaderTest.waitForBookmark("b1");
        controller.resume();
        // Runs pending main-thread work so the redrawn colours are in place.
        Screens.idle();

        int read = ContextCompat.getColor(activity, R.color.chapter_read);
        int[] colors = new int[3];
        for (int i = 0; i < 3; i++) {
            colors[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.chapter_title)).getCurrentTextColor();
        }
        // Only the tapped chapter, c2 at row 1, takes the read colour.
        assertTrue(colors[1] == read && colors[0] != read && colors[2] != read);

        View bookmark = activity.findViewById(R.id.bookmark);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        // The now-visible bookmark button resumes the chapter that was last opened, c2 of b1.
        Intent resume = Screens.click(activity, bookmark);
        assertEquals(PagesActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("b1-c2", resume.getStringExtra("ParcelChapter"));
        assertEquals("b1", resume.getStringExtra("ParcelBook"));
    }
}
