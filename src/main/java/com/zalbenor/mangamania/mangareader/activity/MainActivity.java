package com.zalbenor.mangamania.mangareader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.ScrollSetting;

/**
 * The launcher: a splash until MainActivityFragment's grid arrives, then the app bar and grid.
 * Its menu, inflated by the fragment, reaches the settings, downloads and bookmarks screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == R.id.action_settings) {
            startActivity(new Intent(this, ScrollSetting.class));
            return true;
        } else if (itemID == R.id.action_downloads) {
            startActivity(new Intent(this, DownloadsActivity.class));
            return true;
        } else if (itemID == R.id.action_bookmarks) {
            startActivity(new Intent(this, BookmarksActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
