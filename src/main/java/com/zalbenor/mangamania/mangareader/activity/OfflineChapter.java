/*
 * Lists the downloaded chapters of one book: the book id comes from the "ParcelBook" extra, and
 * the language comes from the saved preferences. Each chapter object is labelled as its chapter
 * number followed by its book name. A tap opens PagesOfflineActivity with that chapter's
 * "chapterid" and the same book id.
 */
package com.zalbenor.mangamania.mangareader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalbenor.mangamania.mangareader.data.MangaProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The downloaded chapters of the book in "ParcelBook"; a tap reads one offline.
 */
public class OfflineChapter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that the click listener can pass it on; a missing extra gives null, which is
        // passed through unchanged.
        final String bookId = getIntent().getStringExtra("ParcelBook");
        String language = getSharedPreferences("userData", Context.MODE_PRIVATE).getString("language", "en");
        final ArrayList<JSONObject> chapters = new MangaProvider().getdownloadchapters(this, bookId, language);
        ArrayList<String> names = new ArrayList<>();
        for (JSONObject chapter : chapters) {
            // optString gives "" for a missing key, so a chapter with neither key is labelled ".
            // ".
            names.add(chapter.optString("chapterNumber") + ". " + chapter.optString("bookname"));
        }
        ListView listView = new ListView(this);
        // The names are built in the same order as chapters, so a list position indexes both
        // lists.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OfflineChapter.this, PagesOfflineActivity.class);
                // The chapter's "chapterid" is sent; if that key is missing, optString sends "".
                intent.putExtra("ParcelChapter", chapters.get(position).optString("chapterid"));
                intent.putExtra("ParcelBook", bookId);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
