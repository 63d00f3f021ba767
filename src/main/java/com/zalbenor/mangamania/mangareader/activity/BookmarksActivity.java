/*
 * Lists the bookmarked books of the current language as a three-column grid. Each bookmark that
 * MangaProvider returns is rebuilt into a Manga, and the list of Manga objects goes to
 * MangaListAdapter, which draws the covers and titles and handles taps.
 */
package com.zalbenor.mangamania.mangareader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalbenor.mangamania.mangareader.adapter.MangaListAdapter;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;
import com.zalbenor.mangamania.mangareader.model.Manga;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bookmarked books of the current language, in the grid's cells. A tap opens the book's
 * details, whose bookmark button resumes reading.
 */
public class BookmarksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved language the default is "en", so English bookmarks show on first run.
        String language = getSharedPreferences("userData", Context.MODE_PRIVATE).getString("language", "en");
        ArrayList<Manga> books = new ArrayList<>();
        // The Manga constructor requires the keys "c", "h", "i", "im" and "t". A bookmark stores
        // only id, cover and name, so empty categories and zero hits fill the rest.
        for (JSONObject bookmark : new MangaProvider().getbookmark(this, language)) {
            try {
                books.add(new Manga(new JSONObject().put("c", new JSONArray()).put("h", 0)
                        .put("i", bookmark.getString("bookid")).put("im", bookmark.getString("cover"))
                        .put("t", bookmark.getString("bookname"))));
            } catch (JSONException e) {
                // A bookmark without "bookid", "cover" or "bookname" throws here and is left out,
                // and the rest are still shown.
                e.printStackTrace();
            }
        }
        // The grid is built in code, not from a layout file.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new MangaListAdapter(this, books));
        setContentView(recyclerView);
    }
}
