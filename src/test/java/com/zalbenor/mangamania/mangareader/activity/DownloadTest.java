/*
 * Robolectric tests for chapter downloads and offline reading. downloadSecondChapter opens a
 * book's details, taps the download button on the second chapter row, checks that a progress bar
 * and a single notification appear at 0%, and waits until the bar hides. savedImages reads back
 * the pages MangaProvider recorded for a chapter and language, and checks that each image file
 * exists under ".MangaReader" on external storage. The tests cover an English download and its
 * repeat, a chapter that fails, a Spanish download kept apart from English, and the downloads list
 * with its offline reader and delete-all.
 */
package com.zalbenor.mangamania.mangareader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalbenor.mangamania.mangareader.DetailTest;
import com.zalbenor.mangamania.mangareader.MainScreenTest;
import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.Screens;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MangaServer;

/**
 * Jobs 9 and 10: downloading a chapter from the Chapters tab, then reading it offline from the
 * downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Base URL of the stub server; Spanish book and chapter ids are full URLs built from it.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        base = MangaServer.start();
        // Write access to external storage is granted up front, where the downloaded page files
        // are looked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens a book's details, waits for its cover, and downloads its second chapter. */
    private static DetailActivity downloadSecondChapter(String bookId) throws Exception {
        final DetailActivity detail = DetailTest.open(bookId).get();
        // The saved download carries the cover as bytes, so the cover must be loaded before the
        // download starts.
        Screens.waitFor(() -> detail.coverimage != null);
        RecyclerView rows = DetailTest.chapters(detail);
        // Lays out the chapter rows so that the second row exists as a child view.
        Screens.texts(rows, R.id.chapter_title);
        rows.getChildAt(1).findViewById(R.id.chapter_download).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.circularProgressbar).getVisibility());
        // Read straight after the tap, while the download still shows its starting state.
        assertEquals("Downloading Book", notification(detail).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0% complete", notification(detail).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Screens.waitFor(() -> detail.findViewById(R.id.circularProgressbar).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * Asserts that exactly one notification exists, so progress updates must change it rather than
     * add new ones.
     */
    private static Notification notification(DetailActivity detail) {
        List<Notification> notifications = shadowOf((NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    /**
     * Each page record names an image file relative to ".MangaReader"; a missing file fails the
     * assertion inside the loop.
     */
    private static List<String> savedImages(String bookId, String chapterId, String language) throws Exception {
        List<String> images = new ArrayList<>();
        for (JSONObject page : new MangaProvider().getdownloadpages(RuntimeEnvironment.getApplication(), bookId, chapterId, language)) {
            images.add(page.getString("image"));
            assertTrue(new File(Environment.getExternalStorageDirectory(), ".MangaReader/" + page.getString("image")).isFile());
        }
        return images;
    }

    @Test
    public void downloadSavesEveryPageWithProgressAndNotificationAndReplacesAnOldOne() throws Exception {
        DetailActivity detail = downloadSecondChapter("b1");

        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
        assertEquals("100%", ((TextView) detail.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tab_pager).getVisibility());
        // The TreeSet sorts the names and drops repeats, so the order pages were saved in does not
        // matter; names follow "pages__<chapter>__<n>.png".
        assertEquals(Arrays.asList("pages__b1-c2__1.png", "pages__b1-c2__2.png", "pages__b1-c2__3.png", "pages__b1-c2__4.png"),
                new ArrayList<>(new TreeSet<>(savedImages("b1", "b1-c2", "en"))));
        JSONObject book = new MangaProvider().getdownloads(detail, "en").get(0);
        assertEquals("Sky Pirates", book.getString("bookname"));
        // The cover is stored as a non-empty byte array, not as a URL.
        assertTrue(((byte[]) book.get("cover")).length > 0);
        // The notification stays flagged as ongoing even at 100%.
        assertTrue((notification(detail).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("100% complete", notification(detail).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Downloading the same chapter again still leaves four page records, so the old download
        // is replaced rather than added to.
        DetailTest.chapters(detail).getChildAt(1).findViewById(R.id.chapter_download).performClick();
        Screens.waitFor(() -> detail.findViewById(R.id.circularProgressbar).getVisibility() == View.GONE);
        assertEquals(4, savedImages("b1", "b1-c2", "en").size());
        assertEquals("100%", ((TextView) detail.findViewById(R.id.tv)).getText().toString());

        // "b1-c9" is the chapter the stub answers with an error status, the same one used in the
        // reader's error test.
        detail.downloadchapter("b1", "b1-c9", "9");
        Screens.waitFor(() -> ShadowToast.showedToast("Something's Wrong :("));
    }

    @Test
    public void spanishDownloadSavesTheScrapedPagesUnderItsLanguage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("language", "es").commit();
        // Under "es" the book id is the site's book page URL.
        downloadSecondChapter(base + "/es/manga/b3.html");

        // The Spanish chapter has five pages, stored under "es", and none of them show up in the
        // English downloads.
        assertEquals(5, savedImages(base + "/es/manga/b3.html", base + "/es/chapter/b3-c3.html", "es").size());
        assertEquals(0, new MangaProvider().getdownloads(RuntimeEnvironment.getApplication(), "en").size());
    }

    @Test
    public void downloadsListOpensTheOfflineReaderAndDeleteAllEmptiesIt() throws Exception {
        downloadSecondChapter("b1");
        MainActivity main = MainScreenTest.start();
        shadowOf(main).clickMenuItem(R.id.action_downloads);
        // The menu click only records the intent; the downloads screen is built from it.
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView books = (RecyclerView) Screens.content(downloads);
        assertEquals(Arrays.asList("Sky Pirates"), Screens.texts(books, R.id.manga_name));
        // The cover comes from the stored bytes, so it is already there without waiting on the
        // looper.
        assertNotNull(((ImageView) books.getChildAt(0).findViewById(R.id.mana_photo)).getDrawable());

        Intent chaptersIntent = Screens.click(downloads, ((MaterialRippleLayout) books.getChildAt(0).findViewById(R.id.manga_cover)).getChildView());
        OfflineChapter chapters = Robolectric.buildActivity(OfflineChapter.class, chaptersIntent).setup().get();
        ListView list = (ListView) Screens.content(chapters);
        // Each chapter item reads as the chapter number, a period and the book name.
        assertEquals("2. Sky Pirates", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent offlineIntent = shadowOf(chapters).getNextStartedActivity();
        assertEquals("b1-c2", offlineIntent.getStringExtra("ParcelChapter"));

        // The offline reader shows the four saved pages and loads the first image from the saved
        // files.
        PagesOfflineActivity offline = Robolectric.buildActivity(PagesOfflineActivity.class, offlineIntent).setup().get();
        final ViewPager pager = (ViewPager) offline.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        Screens.waitFor(() -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.pages_image)).getDrawable() != null);

        // Delete-all empties both the list on screen and the records in MangaProvider.
        shadowOf(downloads).clickMenuItem(R.id.action_delete_all);
        assertEquals(0, books.getAdapter().getItemCount());
        assertEquals(0, new MangaProvider().getdownloads(downloads, "en").size());
    }
}
