package com.zalbenor.mangamania.mangareader;

import android.support.v7.widget.RecyclerView;

import com.zalbenor.mangamania.mangareader.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MangaServer;

/**
 * Starts the app at its launcher activity against the stub server and prints the main screen's
 * grid, title by title.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MangaServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        System.out.println("Main screen:");
        for (String title : Screens.texts(grid, R.id.manga_name)) {
            System.out.println("  " + title);
        }
    }
}
