/*
 * Shows one manga chapter's page images full screen, in a swipe pager with a page-curl transformer
 * or in a vertical RecyclerView, as the type_scroll and direction preferences choose. With
 * language es, ParseURL scrapes the page URLs with Jsoup and then starts ParseURL_chapter for the
 * book page; otherwise Retrofit getPages and getDetail calls supply them. Both paths fill the
 * static pageUrls list that TestPagerAdapter and TestFragment read, save a bookmark through
 * MangaProvider and, on a relaunch, derive the neighbouring chapter ids. Reaching an end opens a
 * dialog whose buttons set is_last and may show an interstitial before gotonextch relaunches this
 * activity.
 */
package com.zalbenor.mangamania.mangareader.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.adapter.PagesAdapter;
import com.zalbenor.mangamania.mangareader.custom.CustomViewPagerEndSwipe;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;
import com.zalbenor.mangamania.mangareader.model.Detail;
import com.zalbenor.mangamania.mangareader.model.Pages;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps per-chapter state in instance fields that the anonymous listeners and both AsyncTasks read
 * and write, while the page URLs sit in the static pageUrls so that the static nested pager
 * classes can reach them. The neighbour ids prechapterId and nextchapterId decide which dialog
 * buttons exist, and an empty string means there is no chapter that way.
 */
public class PagesActivity extends AppCompatActivity {
    /**
     * Shared by every instance and by TestFragment and TestPagerAdapter; cleared in onCreate and
     * again in ParseURL before filling. Because it is static, a relaunch through gotonextch reuses
     * the same list, so the new instance's clear also empties what the finishing instance's pager
     * reads. Its order is the pager's order, which is why the Left to Right branches reverse it in
     * place.
     */
    static ArrayList<String> pageUrls = new ArrayList<>();

    /**
     * Scroll mode only; it is built over row lists whose entry 1 holds the page, not over
     * pageUrls.
     */
    private PagesAdapter pagesAdapter;
    /**
     * Assigned only when type_scroll is Scroll; its view is made visible then, and the pager stays
     * hidden.
     */
    RecyclerView recyclerView;
    /**
     * Created and loaded in onCreate only when is_premium is not 1, so it stays null for premium
     * users. Its listener turns a closed or failed ad into the chapter jump chosen by is_last, so
     * a button handler that calls show leaves the navigation to that listener.
     */
    InterstitialAd mInterstitialAds;

    /**
     * Rebuilt from scratch each time an end of the chapter is reached, so the buttons reflect the
     * neighbour ids current at that moment.
     */
    AlertDialog.Builder builder;
    /**
     * The most recently shown chapter dialog, kept so onPause can dismiss it; each new show
     * replaces the reference.
     */
    AlertDialog ad;
    // -1: go to the previous chapter, 1: go to the next chapter
    int is_last = 0;

    /**
     * Reads the chapter and book from the intent, records the chapter as read, sets up the
     * interstitial for non-premium users, then starts one of two asynchronous loads. The views are
     * wired only when that load returns, so the screen stays empty until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pager fragments are not restored, since they read pageUrls, which is cleared below and
        // only refilled by the load.
        super.onCreate(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pages);

        // Drops URLs left by an earlier instance; without it this chapter's pager would list the
        // previous chapter's pages ahead of the new ones, since the loads append.
        pageUrls.clear();
        // On the es path this value is a reader page URL handed to Jsoup, on the API path an id
        // for getPages; the neighbour lookups compare it with chapter-list entries of the same
        // kind.
        chapterId = getIntent().getStringExtra("ParcelChapter");
        // A missing extra becomes an empty string, which the dialog code treats as no previous
        // chapter. gotonextch sets neither neighbour extra, so a relaunched instance starts with
        // both empty until the detail or chapter-list load fills them.
        if (getIntent().hasExtra("PreviousChapter"))
            prechapterId = getIntent().getStringExtra("PreviousChapter");
        else prechapterId = "";

        if (getIntent().hasExtra("NextChapter"))
            nextchapterId = getIntent().getStringExtra("NextChapter");
        else nextchapterId = "";

        // An id for getDetail on the API path and the book page URL for ParseURL_chapter on the es
        // path.
        BookId = getIntent().getStringExtra("ParcelBook");
        // Marks this chapter as read for the book in the stored language, defaulting to en; it
        // runs before any network load, so it happens even when loading later fails.
        MangaProvider dm = new MangaProvider();
        final SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
        dm.addreadchid(BookId, chapterId, PagesActivity.this,prefs.getString("language","en"));
        // Read once here to decide whether an interstitial is created; the dialog handlers read
        // these preferences again at click time.
        final int isPremium = prefs.getInt("is_premium", 0);
        final int package_id = prefs.getInt("package_id", 0);
        final int package_id2 = prefs.getInt("package_id2", 0);

        if (isPremium == 1) {
        } else {
            // The single load request of this instance; the dialog handlers only test isLoaded and
            // call show, and never request again.
            mInterstitialAds = new InterstitialAd(this);
            mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
            AdRequest adRequests = new AdRequest.Builder().build();
            mInterstitialAds.loadAd(adRequests);
            // Both callbacks route the same way: is_last of -1 opens prechapterId, 1 opens
            // nextchapterId, and 0 does nothing, so a load failure reported before any button
            // press leaves the reader where they are. With language es the four-argument
            // gotonextch is used so that cover and name reach the next instance.
            mInterstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // The language is read with an empty default here, while other reads default
                    // to en; any value other than es takes the two-argument path.
                    if(prefs.getString("language","").equalsIgnoreCase("es")){
                        if (is_last == -1){
                            gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                        }else if(is_last==1){
                            gotonextch(nextchapterId, BookId,bookname_nxt,cover_nxt);
                        }
                    }else {
                        if (is_last == -1){
                            gotonextch(prechapterId, BookId);
                        }else if(is_last==1){
                            gotonextch(nextchapterId, BookId);
                        }
                    }
                }
                    // Fires after a shown interstitial is dismissed, and the jump waits for it, so
                    // is_last has to be set before show is called, as every button handler does on
                    // its first line.
                    @Override
                    public void onAdClosed() {
                        if(prefs.getString("language","").equalsIgnoreCase("es")){
                            if (is_last == -1){
                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                            }else if(is_last==1){
                                gotonextch(nextchapterId, BookId,bookname_nxt,cover_nxt);
                            }
                        }else {
                            if (is_last == -1){
                                gotonextch(prechapterId, BookId);
                            }else if(is_last==1){
                                gotonextch(nextchapterId, BookId);
                            }
                        }
                    }

                });
        }
        // The language preference picks the load: es scrapes the site in ParseURL with chapterId
        // as the URL, anything else calls the API. Both paths finish by wiring the same kinds of
        // views.
        if (prefs.getString("language", "").equalsIgnoreCase("es")) {
            // Stored in a field so onDestroy can cancel it and dismiss its progress dialog;
            // constructing it here also builds that dialog on the UI thread.
            parseURL = new ParseURL();
            parseURL.execute(chapterId);

        } else {
            // Fetches the image list for the chapter; it runs alongside the getDetail call below,
            // and the two may complete in either order.
            Call<Pages> call = MangaUtils.getAPIService().getPages(chapterId);
            call.enqueue(new Callback<Pages>() {
                @Override
                public void onResponse(@NonNull Call<Pages> call, @NonNull Response<Pages> response) {
                    // An error status has no body and ends as a failure.
                    if (response.body() == null) {
                        onFailure(call, new Exception(response.message()));
                        return;
                    }
                    // Each image row needs at least two entries; entry 1 is a path that gets
                    // joined to imageHost.
                    final List<List<String>> list = response.body().getImages();
                    // Reverses the API rows in place before any URL is built, so pageUrls and the
                    // rows later given to PagesAdapter both run from the API's last image to its
                    // first. For rows holding p1, p2, p3, pageUrls becomes host+p3, host+p2,
                    // host+p1.
                    Collections.reverse(list);
                    for (int i = 0; i < list.size(); i++) {
                        String n = list.get(i).get(1);
                        pageUrls.add(MangaUtils.imageHost() + n);
                    }

                    // Views are wired only after pageUrls is complete, because TestPagerAdapter
                    // reads its size as soon as it is set as the adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // type_scroll Swipe uses the pager and Scroll the RecyclerView; any
                            // other value, or a Swipe direction other than the two matched below,
                            // leaves both views hidden.
                            if (prefs.getString("type_scroll", "").equalsIgnoreCase("Swipe")) {
                                if (prefs.getString("direction", "").equalsIgnoreCase("Right to Left")) {
                                    // Right to Left keeps pageUrls as built above and starts at
                                    // index 0, so the chapter dialog belongs to swiping past the
                                    // last page.
                                    CustomViewPagerEndSwipe viewPager = (CustomViewPagerEndSwipe) PagesActivity.this.findViewById(R.id.viewpager);
                                    viewPager.setVisibility(View.VISIBLE);
                                    if (viewPager != null) {
                                        // TestFragment pages index into pageUrls by position, so
                                        // the adapter shows the list in its current order.
                                        viewPager.setAdapter(new TestPagerAdapter(getSupportFragmentManager()));
                                        // Normal drawing order; the transformer moves only views
                                        // that are PageCurl instances, others slide as the pager
                                        // places them.
                                        viewPager.setPageTransformer(false, new PageCurlPageTransformer());
                                        // Fires when the reader swipes beyond either end; in this
                                        // direction only AFTER_LAST_PAGE acts.
                                        viewPager.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                                            @Override
                                            public void onSwipe(CustomViewPagerEndSwipe.SwipeAction action) {
                                                switch (action) {
                                                    case BEFORE_START_PAGE:
                                                        break;


                                                    case AFTER_LAST_PAGE:

                                                        // Material alert theme on API 21 and later, the
                                                        // default dialog theme below that.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                            builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                                        } else {
                                                            builder = new AlertDialog.Builder(PagesActivity.this);
                                                        }
                                                        builder.setTitle(R.string.app_name)
                                                                .setMessage("Want to Read other Chapter?");
                                                        // Each button is added only when its neighbour id is
                                                        // non-empty, so a first or last chapter gets one
                                                        // button, and the dialog is shown below only when at
                                                        // least one exists.
                                                        if(!prechapterId.equalsIgnoreCase(""))
                                                            builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Set first because the ad listener reads it after
                                                                    // the interstitial closes; having just been set to
                                                                    // -1, the is_last tests below pick prechapterId.
                                                                    is_last = -1;
                                                                    // Preferences are read again at click time, so a
                                                                    // premium change made while reading applies to this
                                                                    // click.
                                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                                    int package_id = prefs.getInt("package_id", 0);
                                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                                    // Premium with both package ids 0 shows a loaded
                                                                    // interstitial and otherwise stays on the page;
                                                                    // premium with a package id jumps at once;
                                                                    // non-premium shows a loaded ad, leaving the jump to
                                                                    // onAdClosed, or jumps at once when none is loaded.
                                                                    if (isPremium == 1) {
                                                                        if (package_id == 0 && package_id2 == 0) {
                                                                            if (mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }
                                                                        } else {
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }
                                                                    } else {
                                                                        if (mInterstitialAds.isLoaded()) {
                                                                            mInterstitialAds.show();
                                                                        }else{
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }


                                                                    }
                                                                }
                                                            });
                                                        if(!nextchapterId.equalsIgnoreCase(""))
                                                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Same flow as the Previous handler with is_last 1,
                                                                    // except in the premium branch: both package ids 0
                                                                    // shows a loaded ad or else jumps at once, while a
                                                                    // set package id leads to no action.
                                                                    is_last = 1;
                                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                                    int package_id = prefs.getInt("package_id", 0);
                                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                                    if (isPremium == 1) {
                                                                        if (package_id == 0 && package_id2 == 0) {
                                                                            if (mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }else{
                                                                                if (is_last == -1)
                                                                                    gotonextch(prechapterId, BookId);
                                                                                else if (is_last == 1)
                                                                                    gotonextch(nextchapterId, BookId);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        if (mInterstitialAds.isLoaded()) {
                                                                            mInterstitialAds.show();
                                                                        }else{
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                                        // With both neighbour ids empty no dialog appears,
                                                        // so swiping past the end has no effect.
                                                        if (!prechapterId.equalsIgnoreCase("") || !nextchapterId.equalsIgnoreCase("")){
                                                            ad = builder.show();
                                                        }
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } else if (prefs.getString("direction", "").equalsIgnoreCase("Left to Right")) {
                                    // Left to Right reverses pageUrls in place, undoing the
                                    // reversal above so the list is in API order, and the pager
                                    // opens on its last index; the chapter dialog then belongs to
                                    // swiping before index 0. With 3 pages the pager opens at
                                    // position 2.
                                    Collections.reverse(pageUrls);
                                    CustomViewPagerEndSwipe viewPager = (CustomViewPagerEndSwipe) PagesActivity.this.findViewById(R.id.viewpager);
                                    viewPager.setVisibility(View.VISIBLE);
                                    if (viewPager != null) {
                                        viewPager.setAdapter(new TestPagerAdapter(getSupportFragmentManager()));
                                        viewPager.setPageTransformer(false, new PageCurlPageTransformer());
                                        viewPager.setCurrentItem(pageUrls.size() - 1);
                                        viewPager.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                                            @Override
                                            public void onSwipe(CustomViewPagerEndSwipe.SwipeAction action) {
                                                switch (action) {
                                                    // The chapter end in this direction lies before
                                                    // index 0, so BEFORE_START_PAGE opens the dialog and
                                                    // AFTER_LAST_PAGE is ignored.
                                                    case BEFORE_START_PAGE:
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                            builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                                        } else {
                                                            builder = new AlertDialog.Builder(PagesActivity.this);
                                                        }
                                                        builder.setTitle(R.string.app_name)
                                                                .setMessage("Want to Read other Chapter?");
                                                        if(!prechapterId.equalsIgnoreCase(""))
                                                            builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    is_last = -1;
                                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                                    int package_id = prefs.getInt("package_id", 0);
                                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                                    if (isPremium == 1) {
                                                                        if (package_id == 0 && package_id2 == 0) {
                                                                            if (mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }
                                                                        } else {
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }
                                                                    } else {
                                                                        if (mInterstitialAds.isLoaded()) {
                                                                            mInterstitialAds.show();
                                                                        }else{
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }


                                                                    }
                                                                }
                                                            });
                                                        if(!nextchapterId.equalsIgnoreCase(""))
                                                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    is_last = 1;
                                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                                    int package_id = prefs.getInt("package_id", 0);
                                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                                    // Unlike the Right to Left Next handler, a premium
                                                                    // user with a package id set jumps at once here, and
                                                                    // with both ids 0 a missing ad also leads to a
                                                                    // direct jump.
                                                                    if (isPremium == 1) {
                                                                        if (package_id == 0 && package_id2 == 0) {
                                                                            if (mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }else{
                                                                                if (is_last == -1)
                                                                                    gotonextch(prechapterId, BookId);
                                                                                else if (is_last == 1)
                                                                                    gotonextch(nextchapterId, BookId);
                                                                            }
                                                                        } else {
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }
                                                                    } else {
                                                                        if (mInterstitialAds.isLoaded()) {
                                                                            mInterstitialAds.show();
                                                                        }else{
                                                                            if (is_last == -1)
                                                                                gotonextch(prechapterId, BookId);
                                                                            else if (is_last == 1)
                                                                                gotonextch(nextchapterId, BookId);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                                        if (!prechapterId.equalsIgnoreCase("") || !nextchapterId.equalsIgnoreCase(""))
                                                            ad = builder.show();
                                                        break;


                                                    case AFTER_LAST_PAGE:
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                }
                            } else if (prefs.getString("type_scroll", "").equalsIgnoreCase("Scroll")) {

                                // Scroll mode shows the reversed API rows in a vertical list;
                                // pageUrls is filled as well but this view does not read it.
                                recyclerView = (RecyclerView) PagesActivity.this.findViewById(R.id.recycler_view);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setLayoutManager(new LinearLayoutManager(PagesActivity.this, LinearLayoutManager.VERTICAL, false));
                                // Tells the RecyclerView that its own size does not change with
                                // adapter content.
                                recyclerView.setHasFixedSize(true);

                                // PagesAdapter receives list, the raw API rows in reversed order,
                                // whose entry 1 is the API path rather than the joined URL held in
                                // pageUrls.
                                pagesAdapter = new PagesAdapter(PagesActivity.this, list);
                                recyclerView.setAdapter(pagesAdapter);
                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                    }

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // canScrollVertically(1) false means the list cannot move
                                        // further down. onScrolled runs on each scroll step and
                                        // after layout passes, so each call made at the bottom
                                        // builds and shows a new dialog and replaces ad.
                                        if (!recyclerView.canScrollVertically(1)) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                            } else {
                                                builder = new AlertDialog.Builder(PagesActivity.this);
                                            }
                                            builder.setTitle(R.string.app_name)
                                                    .setMessage("Want to Read other Chapter?");
                                            if(!prechapterId.equalsIgnoreCase(""))
                                                builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        is_last = -1;
                                                        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                        int isPremium = prefs.getInt("is_premium", 0);
                                                        int package_id = prefs.getInt("package_id", 0);
                                                        int package_id2 = prefs.getInt("package_id2", 0);

                                                        // In this list handler, premium with both package
                                                        // ids 0 shows a loaded ad or else jumps at once, and
                                                        // premium with a package id set takes no action.
                                                        if (isPremium == 1) {
                                                            if (package_id == 0 && package_id2 == 0) {
                                                                if (mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                }else{
                                                                    if (is_last == -1)
                                                                        gotonextch(prechapterId, BookId);
                                                                    else if (is_last == 1)
                                                                        gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }else{
                                                                if (is_last == -1)
                                                                    gotonextch(prechapterId, BookId);
                                                                else if (is_last == 1)
                                                                    gotonextch(nextchapterId, BookId);
                                                            }

                                                        }
                                                    }
                                                });
                                            if(!nextchapterId.equalsIgnoreCase(""))
                                                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        is_last = 1;
                                                        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                        int isPremium = prefs.getInt("is_premium", 0);
                                                        int package_id = prefs.getInt("package_id", 0);
                                                        int package_id2 = prefs.getInt("package_id2", 0);

                                                        // Here premium with both package ids 0 shows a
                                                        // loaded ad and otherwise stays on the page, while a
                                                        // set package id jumps at once.
                                                        if (isPremium == 1) {
                                                            if (package_id == 0 && package_id2 == 0) {
                                                                if (mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                }
                                                            } else {
                                                                if (is_last == -1)
                                                                    gotonextch(prechapterId, BookId);
                                                                else if (is_last == 1)
                                                                    gotonextch(nextchapterId, BookId);
                                                            }
                                                        } else {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }else{
                                                                if (is_last == -1)
                                                                    gotonextch(prechapterId, BookId);
                                                                else if (is_last == 1)
                                                                    gotonextch(nextchapterId, BookId);
                                                            }
                                                        }
                                                    }
                                                });
                                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                                            if (!prechapterId.equalsIgnoreCase("") || !nextchapterId.equalsIgnoreCase(""))
                                                ad = builder.show();
                                        }
                                    }
                                });

                            }

                        }
                    });
                }

                // Also reached from onResponse when the body is null. It only shows a toast:
                // pageUrls stays empty, no view is made visible and nothing retries, so the screen
                // stays blank.
                @Override
                public void onFailure(@NonNull Call<Pages> call, @NonNull Throwable t) {
                    Toast.makeText(PagesActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                }

            });

            // Loads the book detail to save a bookmark with its cover and title and, for a
            // relaunched instance, to find the neighbouring chapters.
            Call<Detail> detailCall = MangaUtils.getAPIService().getDetail(BookId);
            detailCall.enqueue(new Callback<Detail>() {
                @Override
                public void onResponse(@NonNull Call<Detail> call, @NonNull final Response<Detail> response) {
                    Detail bookDetails = response.body();
                    if (bookDetails == null) {
                        onFailure(call, new Exception(response.message()));
                        return;
                    }
                    String imgurl = MangaUtils.imageHost() + bookDetails.getImage();
                    String title = bookDetails.getTitle();
                    MangaProvider dm = new MangaProvider();
                    // The bookmark time is the device's local time formatted as yyyy-MM-dd
                    // HH:mm:ss in the default locale.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    dm.insertbookmark(BookId, chapterId, date, imgurl, title, PagesActivity.this, prefs.getString("language","en"));
                    // fromother is set only by gotonextch, whose intents carry no neighbour
                    // extras, so the neighbours come from this chapter list instead.
                    if (getIntent().hasExtra("fromother")) {
                        allch.clear();
                        // Entry 3 of each chapter row is the key compared with chapterId, so each
                        // row needs at least four entries.
                        List<List<String>> chapters = response.body().getChapters();

                        for (int i = 0; i < chapters.size(); i++) {
                            allch.add(chapters.get(i).get(3));
                        }
                        // Neighbours follow list position: previous is the entry before, next the
                        // entry after. For c10, c9, c8 and chapterId c9, prechapterId becomes c10
                        // and nextchapterId c8; for c10 only next is set. If chapterId is absent
                        // both keep their values from onCreate, and a dialog built before this
                        // response arrives sees those values.
                        int index = allch.indexOf(chapterId);
                        if (index != -1) {
                            if (index > 0) {
                                prechapterId = allch.get(index - 1);
                            }
                            if (++index < allch.size())
                                nextchapterId = allch.get(index);

                        }
                    }


                }

                @Override
                public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                    // A failure costs the bookmark and the neighbour lookup only; the pages still
                    // come from the getPages call.
                    t.printStackTrace();
                    Toast.makeText(PagesActivity.this, "Can not bookmark", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Relaunches this activity for another chapter of the same book and finishes the current one,
     * so the back stack does not grow with each jump. The intent carries fromother and no
     * neighbour extras, so the new instance finds its neighbours from the detail response; cover
     * and title go along only through the four-argument overload below.
     */
    void gotonextch(String chapterid, String bookid) {
        Intent intent = new Intent(PagesActivity.this, PagesActivity.class);
        intent.putExtra("ParcelChapter", chapterid);
        intent.putExtra("ParcelBook", bookid);
        intent.putExtra("fromother", "true");
        startActivity(intent);
        finish();
    }
    /**
     * Scrapes the book page at the given URL on a worker thread for cover, title and chapter
     * links, saves the bookmark, and for a relaunched instance sets the neighbour ids. The fields
     * collect the scraped values; author, description and categories keep their empty starting
     * values.
     */
    private class ParseURL_chapter extends AsyncTask<String, Void, Detail> {
        String bookimg_f = "";
        String bookname_f = "";
        String author_f = "";
        String description_f = "";
        List<String> categories_f = new ArrayList<>();
        List<List<String>> chapters_f = new ArrayList<>();

        @Override
        protected Detail doInBackground(String... strings) {
            try {
                // BookId is passed as this URL, so on the es path the book id has to be a full
                // page address.
                String URL = strings[0];

                Document document = Jsoup.connect(URL)
                        .get();
                // If several div.bookintro blocks match, the last one's cover image src and alt
                // text are kept; with none, both stay empty.
                Elements info = document.select("div.bookintro");
                for (Element book : info) {
                    bookimg_f = book.select("a.bookface").select("img").attr("src");
                    bookname_f = book.select("a.bookface").select("img").attr("alt");
                }
                // Each li of the chapter list becomes a row of number, empty string, title and
                // absolute link, the same layout as the API rows so entry 3 is the chapter key.
                // Numbers count down from the list size: three items give 3, 2, 1 in page order.
                Elements chapters = document.select("ul.sub_vol_ul>li");

                int i= chapters.size();
                for (Element book : chapters) {
                    List<String> chaptertemp = new ArrayList<String>();
                    chaptertemp.add(String.valueOf(i));
                    i--;
                    chaptertemp.add("");
                    chaptertemp.add(book.select("a.chapter_list_a").text());
                    // abs:href resolves the link against the page URL, so it can match chapterId,
                    // which on this path is an absolute URL as well.
                    chaptertemp.add(book.select("a.chapter_list_a").attr("abs:href"));
                    chapters_f.add(chaptertemp);
                }
                // Bookmark and neighbour updates run here on the worker thread, not in
                // onPostExecute. The cover and title are the scraped ones, while ParseURL has
                // already saved a bookmark with the intent's values.
                SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
                MangaProvider dm = new MangaProvider();
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                dm.insertbookmark(BookId, chapterId, date, bookimg_f, bookname_f, PagesActivity.this, prefs.getString("language","en"));
                // Same position-based neighbour lookup as the API path, over the scraped order.
                // The fields are written from this worker thread, and a chapter dialog built
                // before this finishes sees the earlier values.
                if (getIntent().hasExtra("fromother")) {
                    allch.clear();

                    for (int j=0;j<chapters_f.size();j++) {
                        allch.add(chapters_f.get(j).get(3));
                    }
                    int index = allch.indexOf(chapterId);
                    if (index != -1) {
                        if (index > 0) {
                            prechapterId = allch.get(index - 1);
                        }
                        if (++index < allch.size())
                            nextchapterId = allch.get(index);

                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Splits the title on single spaces; an empty title gives a list with one empty word.
            List<String> arr = Arrays.asList(bookname_f.split(" "));
            // First letter of the title lowercased, or empty when no title was scraped, which
            // keeps substring away from an empty string.
            String initial = bookname_f.isEmpty() ? "" : bookname_f.substring(0, 1).toLowerCase();
            // Combines the scraped title, cover and chapter rows and the book URL with fixed
            // values for the remaining arguments.
            return new Detail(bookname_f, author_f,author_f, true, chapters_f.size(), 1521071672L, description_f,111, bookimg_f, bookimg_f, 1, 1521071672L, 1, initial, 2, bookname_f, 0,true, strings[0], categories_f, arr, chapters_f);
        }

        @Override
        protected void onPostExecute(Detail detail) {
            super.onPostExecute(detail);
        }
    }

    /**
     * Scrapes the chapter's reader pages for image URLs on a worker thread behind a blocking
     * progress dialog, then on the UI thread wires the chosen view and starts ParseURL_chapter for
     * the book page.
     */
    private class ParseURL extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * Built together with the task, so the task has to be created on the UI thread with this
         * activity as context; onDestroy reaches it through the parseURL field.
         */
        ProgressDialog pd = new ProgressDialog(PagesActivity.this);

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            try {
                // Clears the shared list again from the worker thread; on this path no pager or
                // list is attached until onPostExecute, so nothing reads it meanwhile.
                pageUrls.clear();
                String URL = strings[0];

                Document document = Jsoup.connect(URL)
                        .get();
                // The page selector's options hold the relative path of each reader page.
                Elements select = document.select("select#page > option");
                int end = select.size();
                // only the first half of the page options is used
                List<Element> sublist = select.subList(0, end / 2);
                // Integer division drops the middle option of an odd count: 7 options give indexes
                // 0 to 2, three requests. An empty selector gives no requests and an empty list.
                for (Element url : sublist) {
                    String turl = url.attr("value");
                    // Reader pages are fetched one after another, so load time grows with the page
                    // count. Only the src of img#manga_pic_1 is kept, and a page without that
                    // image adds an empty string.
                    String pageurl = MangaUtils.spanishSite() + turl;
                    document = Jsoup.connect(pageurl).get();
                    String image = document.select("img#manga_pic_1").attr("src");
                    pageUrls.add(image);
                }

            } catch (Throwable t) {
                // Earlier pages stay in the list after a failure, so a partial chapter is shown
                // rather than none.
                t.printStackTrace();
            }
            // Returns the static list itself, not a copy, so anything onPostExecute does to list
            // also changes what the pager reads.
            return pageUrls;
        }

        /**
         * Runs on the UI thread after the scrape: saves a bookmark with the cover and name from
         * the intent, closes the progress dialog, wires the view the preferences choose, then
         * starts the book-page scrape for the scraped bookmark and the neighbours.
         */
        @Override
        protected void onPostExecute(final ArrayList<String> list) {
            super.onPostExecute(list);
            MangaProvider dm = new MangaProvider();
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
            // Kept in fields so the four-argument gotonextch can pass them to the next instance;
            // both are null when the intent lacks them.
            cover_nxt = getIntent().getStringExtra("cover");
            bookname_nxt = getIntent().getStringExtra("bookname");
            dm.insertbookmark(BookId, chapterId, date, cover_nxt, bookname_nxt, PagesActivity.this, prefs.getString("language","en"));
            // Dismissed before the views are set up. The dialog is not cancelable, so this and
            // onDestroy are the only ways it closes.
            pd.dismiss();
            // A failed scrape is told as on the API path.
            if (list.isEmpty())
                Toast.makeText(PagesActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
            // Same view selection as the API path, except that list here is in site order with no
            // earlier reversal.
            if (prefs.getString("type_scroll", "").equalsIgnoreCase("Swipe")) {
                if (prefs.getString("direction", "").equalsIgnoreCase("Right to Left")) {
                    // Right to Left shows the scraped pages in site order starting at index 0,
                    // with the chapter dialog after the last page.
                    CustomViewPagerEndSwipe viewPager = (CustomViewPagerEndSwipe) PagesActivity.this.findViewById(R.id.viewpager);
                    viewPager.setVisibility(View.VISIBLE);
                    if (viewPager != null) {
                        viewPager.setAdapter(new TestPagerAdapter(getSupportFragmentManager()));
                        viewPager.setPageTransformer(false, new PageCurlPageTransformer());
                        viewPager.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                            @Override
                            public void onSwipe(CustomViewPagerEndSwipe.SwipeAction action) {
                                switch (action) {
                                    case BEFORE_START_PAGE:
                                        break;


                                    case AFTER_LAST_PAGE:

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                        } else {
                                            builder = new AlertDialog.Builder(PagesActivity.this);
                                        }
                                        builder.setTitle(R.string.app_name)
                                                .setMessage("Want to Read other Chapter?");
                                        if(!prechapterId.equalsIgnoreCase(""))
                                            builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    is_last = -1;
                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                    int package_id = prefs.getInt("package_id", 0);
                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                    // Jumps on this path use the four-argument
                                                    // gotonextch so cover and name carry over. Premium
                                                    // with both package ids 0 shows a loaded ad or
                                                    // stays; a set package id jumps at once; non-premium
                                                    // shows a loaded ad or jumps.
                                                    if (isPremium == 1) {
                                                        if (package_id == 0 && package_id2 == 0) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }
                                                        } else {
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    } else {
                                                        if (mInterstitialAds.isLoaded()) {
                                                            mInterstitialAds.show();
                                                        }else{
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    }
                                                }
                                            });
                                        if(!nextchapterId.equalsIgnoreCase(""))
                                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    is_last = 1;
                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                    int package_id = prefs.getInt("package_id", 0);
                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                    // Premium with both package ids 0 shows a loaded ad
                                                    // or else jumps at once; premium with a package id
                                                    // set takes no action.
                                                    if (isPremium == 1) {
                                                        if (package_id == 0 && package_id2 == 0) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }else{
                                                                if (is_last == -1)
                                                                    gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                                else if (is_last == 1)
                                                                    gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                            }
                                                        }
                                                    } else {
                                                        if (mInterstitialAds.isLoaded()) {
                                                            mInterstitialAds.show();
                                                        }else{
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    }
                                                }
                                            });
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        if (!prechapterId.equalsIgnoreCase("") || !nextchapterId.equalsIgnoreCase(""))
                                            ad = builder.show();
                                        break;
                                }
                            }
                        });
                    }
                } else if (prefs.getString("direction", "").equalsIgnoreCase("Left to Right")) {
                    // Reverses pageUrls itself, since list is the same object, and the pager opens
                    // on the last index, which now holds the site's first page. Pages a, b, c
                    // become c, b, a, and the pager opens on a.
                    Collections.reverse(list);
                    CustomViewPagerEndSwipe viewPager = (CustomViewPagerEndSwipe) PagesActivity.this.findViewById(R.id.viewpager);
                    viewPager.setVisibility(View.VISIBLE);
                    if (viewPager != null) {
                        viewPager.setAdapter(new TestPagerAdapter(getSupportFragmentManager()));
                        viewPager.setPageTransformer(false, new PageCurlPageTransformer());
                        viewPager.setCurrentItem(list.size() - 1);
                        viewPager.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                            @Override
                            public void onSwipe(CustomViewPagerEndSwipe.SwipeAction action) {
                                switch (action) {
                                    case BEFORE_START_PAGE:
                                        // In this direction the chapter end is before index 0, so
                                        // the dialog is built here and AFTER_LAST_PAGE is ignored.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                        } else {
                                            builder = new AlertDialog.Builder(PagesActivity.this);
                                        }
                                        builder.setTitle(R.string.app_name)
                                                .setMessage("Want to Read other Chapter?");
                                        if(!prechapterId.equalsIgnoreCase(""))
                                            builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    is_last = -1;
                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                    int package_id = prefs.getInt("package_id", 0);
                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                    if (isPremium == 1) {
                                                        if (package_id == 0 && package_id2 == 0) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }
                                                        } else {
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    } else {
                                                        if (mInterstitialAds.isLoaded()) {
                                                            mInterstitialAds.show();
                                                        }else{
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    }
                                                }
                                            });
                                        if(!nextchapterId.equalsIgnoreCase(""))
                                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    is_last = 1;
                                                    SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                                    int isPremium = prefs.getInt("is_premium", 0);
                                                    int package_id = prefs.getInt("package_id", 0);
                                                    int package_id2 = prefs.getInt("package_id2", 0);

                                                    // As in the API Left to Right Next handler, a
                                                    // premium user with a package id set jumps at once,
                                                    // and with both ids 0 a missing ad also leads to a
                                                    // direct jump.
                                                    if (isPremium == 1) {
                                                        if (package_id == 0 && package_id2 == 0) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }else{
                                                                if (is_last == -1)
                                                                    gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                                else if (is_last == 1)
                                                                    gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                            }
                                                        } else {
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    } else {
                                                        if (mInterstitialAds.isLoaded()) {
                                                            mInterstitialAds.show();
                                                        }else{
                                                            if (is_last == -1)
                                                                gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                            else if (is_last == 1)
                                                                gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                        }
                                                    }
                                                }
                                            });
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        if (!prechapterId.equalsIgnoreCase("") || !nextchapterId.equalsIgnoreCase(""))
                                            ad = builder.show();
                                        break;


                                    case AFTER_LAST_PAGE:
                                        break;
                                }
                            }
                        });
                    }
                }
            } else if (prefs.getString("type_scroll", "").equalsIgnoreCase("Scroll")) {

                // Scroll mode on the es path; the rows below are built from list in site order,
                // since only the Swipe Left to Right branch reverses.
                recyclerView = (RecyclerView) PagesActivity.this.findViewById(R.id.recycler_view);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(PagesActivity.this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setHasFixedSize(true);
                // wrap each url in the row format PagesAdapter expects (url at index 1)
                final List<List<String>> rows = new ArrayList<>();
                // Pages a and b yield rows of empty string, a, empty, empty and of empty string,
                // b, empty, empty, so entry 1 holds the full scraped image URL.
                for (int i = 0; i < list.size(); i++) {
                    List<String> l = new ArrayList<>();
                    l.add("");
                    l.add(list.get(i));
                    l.add("");
                    l.add("");
                    rows.add(l);
                }
                pagesAdapter = new PagesAdapter(PagesActivity.this, rows);
                recyclerView.setAdapter(pagesAdapter);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Same bottom test as the API list: each onScrolled call at the bottom
                        // builds and shows a new dialog and replaces ad.
                        if (!recyclerView.canScrollVertically(1)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(PagesActivity.this);
                            }
                            builder.setTitle(R.string.app_name)
                                    .setMessage("Want to Read other Chapter?");
                            if(!prechapterId.equalsIgnoreCase(""))
                                builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        is_last = -1;
                                        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                        int isPremium = prefs.getInt("is_premium", 0);
                                        int package_id = prefs.getInt("package_id", 0);
                                        int package_id2 = prefs.getInt("package_id2", 0);

                                        // Premium with both package ids 0 shows a loaded ad or
                                        // else jumps at once; premium with a package id set takes
                                        // no action.
                                        if (isPremium == 1) {
                                            if (package_id == 0 && package_id2 == 0) {
                                                if (mInterstitialAds.isLoaded()) {
                                                    mInterstitialAds.show();
                                                }else{
                                                    if (is_last == -1)
                                                        gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                    else if (is_last == 1)
                                                        gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                                }
                                            }
                                        } else {
                                            if (mInterstitialAds.isLoaded()) {
                                                mInterstitialAds.show();
                                            }else{
                                                if (is_last == -1)
                                                    gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                else if (is_last == 1)
                                                    gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                            }
                                        }
                                    }
                                });
                            if (!nextchapterId.equalsIgnoreCase(""))
                                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        is_last = 1;
                                        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
                                        int isPremium = prefs.getInt("is_premium", 0);
                                        int package_id = prefs.getInt("package_id", 0);
                                        int package_id2 = prefs.getInt("package_id2", 0);

                                        // Premium with both package ids 0 shows a loaded ad and
                                        // otherwise stays on the page, while a set package id
                                        // jumps at once.
                                        if (isPremium == 1) {
                                            if (package_id == 0 && package_id2 == 0) {
                                                if (mInterstitialAds.isLoaded()) {
                                                    mInterstitialAds.show();
                                                }
                                            } else {
                                                if (is_last == -1)
                                                    gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                else if (is_last == 1)
                                                    gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                            }
                                        } else {
                                            if (mInterstitialAds.isLoaded()) {
                                                mInterstitialAds.show();
                                            }else{
                                                if (is_last == -1)
                                                    gotonextch(prechapterId, BookId, bookname_nxt, cover_nxt);
                                                else if (is_last == 1)
                                                    gotonextch(nextchapterId, BookId, bookname_nxt, cover_nxt);
                                            }
                                        }
                                    }
                                });
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            if (!prechapterId.equalsIgnoreCase("") || !nextchapterId.equalsIgnoreCase(""))
                                ad = builder.show();
                        }
                    }
                });

            }
            // Started after the views are wired, with BookId as the book page URL, so its bookmark
            // and neighbour results arrive some time after the pages appear.
            new ParseURL_chapter().execute(BookId);

        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up before any network
         * request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle("Loading Pages...");
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    /**
     * An API id or a reader page URL depending on the language path; set from the intent in
     * onCreate.
     */
    String chapterId = "";
    /**
     * Empty means no chapter that way. Set from the intent, or from the chapter list when the
     * instance was relaunched by gotonextch.
     */
    String prechapterId = "";
    String nextchapterId = "";
    String BookId = "";
    /**
     * Chapter keys in list order, rebuilt by whichever load serves a relaunched instance and
     * cleared before each fill.
     */
    List<String> allch = new ArrayList<>();
    /**
     * Assigned only in ParseURL.onPostExecute and forwarded by the four-argument gotonextch; on
     * the API path they stay null.
     */
    String cover_nxt;String bookname_nxt;
    /** The chapter scrape, kept so that onDestroy can stop it. */
    ParseURL parseURL;

    /**
     * Same relaunch as the two-argument overload, adding cover and bookname extras that the next
     * instance's ParseURL.onPostExecute reads for its first bookmark.
     */
    void gotonextch(String chapterid, String bookid, String name, String cover) {
        Log.d("cover", "gotonextch: " + cover+" "+name);
        Intent intent = new Intent(PagesActivity.this, PagesActivity.class);
        intent.putExtra("ParcelChapter", chapterid);
        intent.putExtra("ParcelBook", bookid);
        intent.putExtra("fromother", "true");
        intent.putExtra("cover", cover);
        intent.putExtra("bookname", name);
        startActivity(intent);
        finish();

    }
    /**
     * Closes the chapter dialog when the activity leaves the foreground, including when gotonextch
     * starts the next instance, so it does not stay attached to a window that is going away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ad != null) {
            if (ad.isShowing())
                ad.dismiss();
        }
    }

    /**
     * Cancels a chapter scrape still running and closes its progress dialog while this window
     * still holds it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (parseURL != null) {
            // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, which is
            // why the progress dialog is dismissed here rather than there.
            parseURL.cancel(true);
            parseURL.pd.dismiss();
        }
    }

    /**
     * One pager page. Page numbers are 1-based. getInstance keeps the number in the arguments
     * Bundle.
     */
    public static class TestFragment extends Fragment {

        /**
         * The 1-based page this fragment shows, taken from its arguments.
         */
        private int mPage;

        public static TestFragment getInstance(int page) {
            TestFragment fragment = new TestFragment();
            Bundle args = new Bundle();
            args.putInt("page", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from the arguments rather than passed to a constructor, because a fragment
            // recreated by the FragmentManager goes through the no-argument constructor and gets
            // its arguments back.
            mPage = getArguments().getInt("page");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_test, container, false);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.pages_image);
            // Reads the static list when the view is created, so page 1 reads index 0 and the list
            // has to hold that index by then. Picasso loads asynchronously and shows the
            // placeholder until the image arrives.
            Picasso.with(getActivity()).load(pageUrls.get(mPage - 1)).placeholder(R.drawable.progress_drawable).into(photoView);
            // Tags the view, keyed by the pager's id, with its 0-based index.
            view.setTag(R.id.viewpager, mPage - 1);
            return view;
        }

    }

    /**
     * For PageCurl views within one page of centre, cancels the pager's horizontal slide and moves
     * the page vertically by the same fraction of its height: position 0.5 on a 1080 by 1920 page
     * gives X -540 and Y 960. Outside that range only X is reset, so Y keeps its last value.
     */
    public static class VerticalPageCurlPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View page, float position) {
            if (page instanceof PageCurl) {
                if (position > -1 && position < 1) {
                    page.setTranslationX(-position * page.getWidth());
                    page.setTranslationY(position * page.getHeight());
                } else {
                    page.setTranslationX(0f);
                }

                // Passes the position, from -1 to 1 inclusive, to the view's curl; positions
                // outside leave the last factor in place.
                if (position <= 1 && position >= -1) {
                    ((PageCurl) page).setCurlFactor(position);
                }
            }
        }
    }
    /**
     * Horizontal form: a PageCurl page within one page of centre is shifted back by its own
     * offset, so it stays in place while its curl follows the position. Position -0.25 on a
     * 1080-wide page gives translationX 270. Other view types slide as the pager places them.
     */
    public static class PageCurlPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View page, float position) {
            if (page instanceof PageCurl) {
                if (position > -1 && position < 1) {
                    page.setTranslationX(-position * page.getWidth());
                } else {
                    page.setTranslationX(0f);
                }

                if (position <= 1 && position >= -1) {
                    ((PageCurl) page).setCurlFactor(position);
                }
            }
        }
    }
    /**
     * Serves one TestFragment per page index. FragmentPagerAdapter calls getItem only for
     * positions that have no fragment in the FragmentManager yet and keeps the fragments it
     * creates, so each keeps the page number it was made with.
     */
    public static class TestPagerAdapter extends FragmentPagerAdapter {

        TestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are 0-based and TestFragment pages 1-based, so position 0 becomes page 1.
            return TestFragment.getInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Reads the live size of the static list; if that size changes while the pager is
            // attached, notifyDataSetChanged has to follow, because ViewPager checks the count
            // against the value it last saw.
            return pageUrls.size();
        }

    }
}
