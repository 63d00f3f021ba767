/*
 * Shows the current language's downloads from MangaProvider in a three-column grid through
 * DownloadBookAdapter. The list and the grid are kept in fields so that the delete-all menu item
 * can empty the same list the adapter was given and then redraw the grid. Deleting goes through
 * MangaProvider first; the screen list is cleared after that.
 */
package com.zalbenor.mangamania.mangareader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.adapter.DownloadBookAdapter;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The downloaded books of the current language; its menu deletes every download.
 */
public class DownloadsActivity extends AppCompatActivity {

    /**
     * The list object that was handed to the adapter in onCreate; onOptionsItemSelected clears
     * this same object.
     */
    private ArrayList<JSONObject> downloads;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = getSharedPreferences("userData", Context.MODE_PRIVATE).getString("language", "en");
        downloads = new MangaProvider().getdownloads(this, language);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new DownloadBookAdapter(this, downloads));
        setContentView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloads, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_all) {
            // deleteall takes only the context, while the list shown was loaded for one language.
            new MangaProvider().deleteall(this);
            downloads.clear();
            // The list is emptied and redrawn in place rather than reloaded from MangaProvider.
            recyclerView.getAdapter().notifyDataSetChanged();
            return true;
        }
        // Items other than delete-all, such as the up button, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
