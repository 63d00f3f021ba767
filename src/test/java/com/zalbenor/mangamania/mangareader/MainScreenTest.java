/*
 * Robolectric tests that drive MainActivity against the stub MangaServer, which is started before
 * each test. start() builds the activity and turns the main looper until the grid has items, and
 * the other screen tests reuse it to reach the main screen. The tests check the English grid's
 * order and where a tap leads, the "nothing found" text when loading fails, the search filter, and
 * the Spanish list. The Spanish list is chosen by the "language" entry in the "userData"
 * preferences, and the system properties "mangareader.api" and "mangareader.es" point the app at
 * other endpoints.
 */
package com.zalbenor.mangamania.mangareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalbenor.mangamania.mangareader.activity.DetailActivity;
import com.zalbenor.mangamania.mangareader.activity.MainActivity;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MangaServer;

/**
 * Jobs 1 to 3: the main screen's grid from the API or the Spanish site, and its filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test so that any activity built afterwards has a server to load from.
        MangaServer.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its load has already been
     * sent before the wait begins.
     */
    public static MainActivity start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Callers therefore never see a half-loaded grid; Screens.waitFor gives up with an
        // AssertionError after 200 looper turns.
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void gridShowsMostHitsFirstWithoutNoImageOrAdultBooksAndOpensDetails() throws Exception {
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);

        // Screens.texts lays the grid out at full height first, so all three rows are read rather
        // than only those that fit on screen.
        assertEquals(Arrays.asList("Moon Garden", "Sky Pirates", "Iron Chef Boy"), Screens.texts(grid, R.id.manga_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbarlayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_rel).getVisibility());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Covers arrive through later looper turns, so the first cover is awaited before any row
        // is tapped.
        Screens.waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.mana_photo)).getDrawable() != null);

        // The ripple layout wraps the clickable view, so the tap goes to its child; the second
        // row, "Sky Pirates", carries book id "b1".
        Intent opened = Screens.click(activity, ((MaterialRippleLayout) grid.getChildAt(1).findViewById(R.id.manga_cover)).getChildView());
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b1", opened.getStringExtra("ParcelId"));
    }

    @Test
    public void apiDownOrAnErrorStatusShowsNothingFoundAndLeavingEarlyIsSafe() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket straight away leaves a port
        // that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String down = "http://127.0.0.1:" + closedPort + "/api/";
        // Two failures are covered: a path on the live stub that answers with an error status, and
        // the refused port.
        for (String api : Arrays.asList(MangaServer.start() + "/none/", down)) {
            // Set before each activity is built, so that the new instance loads from this address.
            System.setProperty("mangareader.api", api);
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final TextView empty = (TextView) activity.findViewById(R.id.empty_view);

            Screens.waitFor(() -> empty.getText().length() > 0);
            assertEquals(activity.getString(R.string.nothing_found), empty.getText().toString());
            // After a failed load the adapter is left empty, not filled with stale items.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }

        // A server that takes the requests and never answers, so they fail once it closes, after
        // the screens are gone.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Both the English and the Spanish endpoints go to the silent socket, so the load
            // stays pending whichever language is set.
            System.setProperty("mangareader.api", "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
            System.setProperty("mangareader.es", "http://127.0.0.1:" + silent.getLocalPort() + "/es");
            // The activity is taken through pause, stop and destroy while its request is still
            // open; the second one repeats this with the Spanish source.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                    .edit().putString("language", "es").commit();
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Extra looper turns let the failed requests call back after both activities are gone, so
        // an exception in those callbacks would fail the test.
        for (int i = 0; i < 5; i++) {
            Screens.idle();
        }
    }

    @Test
    public void typingInTheSearchViewNarrowsTheGrid() throws Exception {
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        assertNotNull(search);

        // With submit set to false only the text-change path runs; the upper-case "SKY" still
        // matching "Sky Pirates" shows that the filter ignores case.
        search.setQuery("SKY", false);
        assertEquals(Arrays.asList("Sky Pirates"), Screens.texts(grid, R.id.manga_name));
        search.setQuery("", false);
        // Clearing the query brings all three titles back.
        assertEquals(3, Screens.texts(grid, R.id.manga_name).size());
    }

    @Test
    public void spanishGridIsTheSitesHotList() throws Exception {
        // Committed before start() so the activity reads "es" during setup; the Spanish list has
        // four titles, including "Night Club".
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("language", "es").commit();
        MainActivity activity = start();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);

        assertEquals(Arrays.asList("Sky Pirates", "Moon Garden", "Iron Chef Boy", "Night Club"), Screens.texts(grid, R.id.manga_name));
    }
}
