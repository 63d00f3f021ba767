/*
 * Shows the detail screen for one manga, taking the manga id from the launching intent and loading
 * its title and cover either by scraping an HTML page with Jsoup (language "es") or from a
 * Retrofit API (any other language). Once details arrive, it sets up the tab pager, an optional
 * interstitial ad shown on back, and a bookmark button that opens PagesActivity. To download a
 * chapter, it fetches the page list, starts one GetImages task per page, and each task writes a
 * JPEG file and a row in the "download" table. The fields cover, bookname, coverimage,
 * download_remaining, download_done and weightage are shared between these tasks and the main
 * thread.
 */
package com.zalbenor.mangamania.mangareader.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.adapter.SectionPagerAdapter;
import com.zalbenor.mangamania.mangareader.data.MangaDbHelper;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;
import com.zalbenor.mangamania.mangareader.model.Detail;
import com.zalbenor.mangamania.mangareader.model.Pages;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Response;

public class DetailActivity extends AppCompatActivity {

    /**
     * cover holds the cover image URL and bookname the title; both are filled when details arrive
     * and are handed to every GetImages task started afterwards.
     */
    private  String cover,bookname;
    /**
     * PNG bytes of the cover, set by GetImagessingle.onPostExecute; it stays null until that task
     * finishes, and a failed cover fetch also leaves null here.
     */
    byte[] coverimage;
    /**
     * Read chapter ids for this manga and language, loaded in onCreate, reloaded in onResume and
     * handed out by sendread.
     */
    ArrayList<String> readch;
    private ViewPager mViewPager;
    private SectionPagerAdapter mSectionPagerAdapter;
    private TabLayout mTabLayout;
    /**
     * Value of the "ParcelId" extra; the API branch uses it as an id, while the scraping branch
     * connects to it as a URL.
     */
    private String mangaId;
    /**
     * Preferences file "isChecked"; its "isChecked" flag is set to false whenever the user leaves
     * through home or back.
     */
    private SharedPreferences sharedPreferences;
    Button bookmark;
    ProgressDialog pd;
    /**
     * Download progress state, touched only on the main thread: remaining pages, finished pages,
     * and the percent each finished page adds.
     */
    int download_remaining = 0, download_done = 0,count=0,weightage = 0;
    ProgressBar mProgress;
    TextView tv,tv1;
    ArrayList<String> files = new ArrayList<>();
    /**
     * Created only when an ad is due (see the premium checks), so it can be null and every use
     * checks that first.
     */
    private InterstitialAd mInterstitialAds;
    /**
     * The "userData" preferences; lookups here fall back to "en" when no language is stored.
     */
    private SharedPreferences prefs;
    private NotificationHelper mNotificationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Details);
        // This dialog is configured but is never shown in this class.
        pd = new ProgressDialog(DetailActivity.this);
        pd.setTitle("Downloading...");
        pd.setMessage("Please wait.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        bookmark = (Button)findViewById(R.id.bookmark);
        mViewPager = (ViewPager) findViewById(R.id.tab_pager);
        mTabLayout = (TabLayout) findViewById(R.id.main_tabs);
        Drawable d = getResources().getDrawable(R.drawable.circular);
        mProgress = (ProgressBar) findViewById(R.id.circularProgressbar);
        mProgress.setProgress(0);   // Main Progress
        mProgress.setSecondaryProgress(100); // Secondary Progress
        mProgress.setMax(100); // Maximum Progress
        mProgress.setProgressDrawable(d);
        tv = (TextView)findViewById(R.id.tv);
        tv1 = (TextView)findViewById(R.id.tv1);

        // Same file name and key name; only the boolean "isChecked" is written here.
        sharedPreferences = getSharedPreferences("isChecked", Context.MODE_PRIVATE);

        if(null !=getSupportActionBar()){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        Intent intent = getIntent();
        mangaId = intent.getStringExtra("ParcelId");

        MangaProvider manga = new MangaProvider();
        prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Uses "en" as the default language, while the branch below defaults to "", so with no
        // stored language the API branch runs and "en" rows are read.
        readch = manga.getreadchid(DetailActivity.this,mangaId,prefs.getString("language","en"));

        if(prefs.getString("language","").equalsIgnoreCase("es")){
            // The id is used as the page URL, with a query suffix appended before scraping.
            new ParseURL().execute(mangaId+"?waring=1");
        }else{
            MangaUtils
                    .getAPIService()
                    .getDetail(mangaId)
                    .enqueue(new retrofit2.Callback<Detail>() {
                        @Override
                        public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                            // The body is null when the response is not successful.
                            Detail d = response.body();
                            if (d!=null)
                                cover = MangaUtils.imageHost() + d.getImage();
                            else
                                cover = "";
                            // Starts even when cover is ""; new URL("") then throws inside the
                            // task, the exception is swallowed, and coverimage becomes null.
                            new GetImagessingle(cover).execute();
                            if(d!=null)
                                bookname = d.getTitle();
                            else
                                bookname = "";
                        }

                        @Override
                        public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                            Toast.makeText(DetailActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                        }
                    });

            // This local shadows the prefs field but reads the same "userData" file.
            SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);

            // The pager is set up before the API call returns, so the tabs cannot rely on cover or
            // bookname being set yet.
            mSectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

            int isPremium = prefs.getInt("is_premium", 0);
            int Packageidsub = prefs.getInt("package_id", 0);
            int Packageidinapp = prefs.getInt("package_id2", 0);

            // An ad is set up for every non-premium user, and for a premium user only when both
            // package ids are 0; for example, is_premium 1 with package_id 3 gets no ad.
            if (isPremium != 1) {
                mInterstitialAds = new InterstitialAd(this);
                mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAds.loadAd(adRequest);
                mInterstitialAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdClosed() {
                        // Calling the superclass method finishes the back navigation that
                        // onBackPressed deferred, without passing through the override again and
                        // showing another ad.
                        DetailActivity.super.onBackPressed();

                    }
                });

            } else {
                if (Packageidsub == 0 && Packageidinapp == 0) {
                    mInterstitialAds = new InterstitialAd(this);
                    mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAds.loadAd(adRequest);
                    mInterstitialAds.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                        }

                        @Override
                        public void onAdClosed() {
                            DetailActivity.super.onBackPressed();

                        }
                    });
                }
            }
            final MangaProvider m = new MangaProvider();
            // An empty bookmark id means there is no bookmark, so the button is hidden.
            if(m.getbookmarksingle(DetailActivity.this,mangaId,prefs.getString("language","en")).equalsIgnoreCase("")){
                bookmark.setVisibility(View.GONE);

            }else{
                bookmark.setVisibility(View.VISIBLE);
                bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bookmark is looked up again at click time, so a bookmark changed
                        // since setup is the one opened.
                        String id = m.getbookmarksingle(DetailActivity.this,mangaId,prefs.getString("language","en"));
                        Intent i = new Intent(DetailActivity.this, PagesActivity.class);
                        i.putExtra("ParcelChapter", id);
                        i.putExtra("ParcelBook", mangaId);
                        i.putExtra("fromother","true");
                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Starts a chapter download: it creates the progress notification, resets the finished count,
     * and then gets the page list either by scraping (language "es") or from the API; each page
     * becomes a GetImages task.
     */
    public void downloadpages(final String chid, final String chapterNumber){
        mNotificationHelper = new NotificationHelper(this);
        mNotificationHelper.createNotification();
        // Each download counts its own finished pages from zero.
        download_done = 0;
        SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        if(prefs.getString("language","").equalsIgnoreCase("es")){
            // chid fills the first two arguments: the first is the URL to scrape and the second is
            // the chapter id stored with each row.
            new ParseURL_GETPAGES().execute(chid, chid, chapterNumber);
        }else{
            MangaUtils
                    .getAPIService()
                    .getPages(chid)
                    .enqueue(new retrofit2.Callback<Pages>() {
                        @Override
                        public void onResponse(@NonNull Call<Pages> call, @NonNull Response<Pages> response) {
                            Pages d = response.body();
                            // An error status has no body and ends as a failure.
                            if (d == null) {
                                // Sends the empty response into the same failure path as a network
                                // error, which shows the toast.
                                onFailure(call, new Exception(response.message()));
                                return;
                            }
                            // Element 1 of each inner list is the image path appended to the image
                            // host; the list is reversed before downloading.
                            List<List<String>> chapter = d.getImages();
                            Collections.reverse(chapter);
                            // Counts every entry, including ones with an empty path that start no
                            // task.
                            download_remaining = chapter.size();
                            // Integer share per page: 20 pages give 5 each, reaching 100; 7 pages
                            // give 14 each, so the last one shows 98.
                            weightage = 100 / chapter.size();
                            for (int i = 0; i < chapter.size(); i++) {
                                List<String> group = chapter.get(i);
                                String h = group.get(1);
                                if (!h.equalsIgnoreCase("")) {
                                    new GetImages(MangaUtils.imageHost() + h,mangaId,chid,cover,bookname,chapterNumber,h).execute();
                                }
                            }
                        }
                        @Override
                        public void onFailure(@NonNull Call<Pages> call, @NonNull Throwable t) {
                            Toast.makeText(DetailActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Returns the manga id taken from the intent, for use by other components.
     */
    public String sendData(){
        return mangaId;
    }
    /**
     * Returns the current read-chapter list, which onResume replaces with a fresh list.
     */
    public ArrayList<String> sendread(){
          return readch;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if(itemID == android.R.id.home){
            // The flag is cleared here as well, although onBackPressed below also clears it.
            sharedPreferences.edit().putBoolean("isChecked", false).apply();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cleared before any ad decision, so the flag is false even when an ad delays leaving.
        sharedPreferences.edit().putBoolean("isChecked", false).apply();


        SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        int isPremium = prefs.getInt("is_premium", 0);
        int Packageidsub = prefs.getInt("package_id", 0);
        int Packageidinapp = prefs.getInt("package_id2", 0);


        // Matches the rule used when the ad was created; a loaded ad is shown, and its onAdClosed
        // completes the back navigation.
        if (isPremium != 1) {
            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                mInterstitialAds.show();
            } else {
                // When no ad is ready, the screen is left at once.
                super.onBackPressed();
            }
        } else if (Packageidsub == 0 && Packageidinapp == 0) {
            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                mInterstitialAds.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Wraps insertImage and reports any thrown exception as false after logging it; an insert that
     * returns -1 does not throw, so that case still returns true.
     */
    Boolean saveImageInDB(String imagename, String bookid, String chapterid, String cover,String bookname, String image, String chapterno) {
        try {
            insertImage(imagename, bookid, chapterid, cover, bookname, image, chapterno);
            return true;
        } catch (Exception e) {
            Log.e("error in insert", "<saveImageInDB> Error : " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the ".MangaReader" folder on external
     * storage, creating the folder if needed and replacing any file of the same name. Write errors
     * are printed and not passed on.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        String path = Environment.getExternalStorageDirectory().getPath() + "/.MangaReader/";
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        File direct = new File(path);
        File file = new File(direct, fileName);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name goes to "image". The cover and image parameters are not stored, and the cover
     * comes from the coverimage field as it is at that moment.
     */
    public void insertImage(String imagename, String bookid, String chapterid, String cover,String bookname, String image, String chapterno) {
        // A new helper and database handle are opened and closed for each page row.
        MangaDbHelper mDbHelper = new MangaDbHelper(this);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image", imagename);
        values.put("bookid", bookid);
        values.put("chapterid", chapterid);
        values.put("cover", coverimage);
        values.put("bookname", bookname);
        values.put("chapterNumber", chapterno);
        // Rows are tagged with the current language, which defaults to "en".
        values.put("language_book", prefs.getString("language","en"));
        // insert returns the new row id, or -1 on failure; the value is only logged.
        long flag = db.insert("download", null, values);
        Log.d("result", "insertImage: " + flag);
        db.close();
        mDbHelper.close();
    }
    /**
     * Removes this chapter's stored pages for the current language, then shows the progress views
     * and starts downloadpages. On Android M and later without storage permission, it only
     * requests permission with code 1001, and the download does not start in this call.
     */
    public void downloadchapter(String bookid, String chapterid, String chapterNumber){
        MangaProvider m = new MangaProvider();
        SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Runs before the permission check, so old rows are removed even when the download then
        // waits for permission.
        m.deletepages(DetailActivity.this,bookid,chapterid,prefs.getString("language","en"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Do the file write
                mProgress.setProgress(0);
                tv.setText("0%");
                mProgress.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv1.setVisibility(View.VISIBLE);
                // The pager is hidden while downloading; GetImages.onPostExecute shows it again
                // when the remaining count reaches zero.
                mViewPager.setVisibility(View.GONE);
                downloadpages(chapterid, chapterNumber);
            } else {
                // Request permission from the user
                ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1001);
            }
        } else {
            mProgress.setProgress(0);
            tv.setText("0%");
            mProgress.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            downloadpages(chapterid, chapterNumber);
        }

    }
    /**
     * Reloads the bookmark and the read chapters each time the screen returns, so a bookmark or
     * read state saved in PagesActivity shows up here. It also runs right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("inresume", "onResume: ");
        final MangaProvider m = new MangaProvider();
        // Relies on the prefs field, which onCreate sets before any resume.
        String id = m.getbookmarksingle(DetailActivity.this,mangaId,prefs.getString("language","en"));
        readch = new MangaProvider().getreadchid(DetailActivity.this,mangaId,prefs.getString("language","en"));
        if(id.equalsIgnoreCase("")){
            bookmark.setVisibility(View.GONE);

        }else{
            bookmark.setVisibility(View.VISIBLE);
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = m.getbookmarksingle(DetailActivity.this,mangaId,prefs.getString("language","en"));
                    Intent i = new Intent(DetailActivity.this, PagesActivity.class);
                    i.putExtra("ParcelChapter", id);
                    i.putExtra("ParcelBook", mangaId);
                    i.putExtra("fromother","true");
                    startActivity(i);
                }
            });
        }

    }

    /**
     * Scrapes a chapter page for its page image URLs. The arguments are the page URL, the chapter
     * id and the chapter number. It starts one GetImages task per URL once done.
     */
    private class ParseURL_GETPAGES extends AsyncTask<String, Void, ArrayList<String>> {
        String chid;
        String chapterNumber;
        ArrayList<String> imageUrls = new ArrayList<>();
        ProgressDialog pd = new ProgressDialog(DetailActivity.this);
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected ArrayList<String> doInBackground(String... emp) {
            try {
                imageUrls.clear();
                Document doc = Jsoup.connect(emp[0]).get();
                chid = emp[1];
                chapterNumber = emp[2];
                Elements pages = doc.select("select#page > option");
                // The page selector is listed twice; only the first half is used
                List<Element> main_chapter = pages.subList(0,pages.size()/2);
                for (Element page : main_chapter) {
                    // Each page needs its own blocking fetch: the option value is appended to the
                    // site base, and the src of img#manga_pic_1 is taken, which is "" when that
                    // image is absent.
                    String url = Jsoup.connect(MangaUtils.spanishSite() + page.attr("value")).get().select("img#manga_pic_1").attr("src");
                    imageUrls.add(url);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return imageUrls;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The list passed to the superclass is the same object as result.
            super.onPostExecute(imageUrls);

            for (int i = 0; i < result.size(); i++) {
                String h = result.get(i);
                // Set on every pass with the same value; for example, 10 URLs give 10 remaining
                // and a weightage of 10.
                download_remaining = result.size();
                weightage = 100 / result.size();
                if (!h.equalsIgnoreCase("")) {
                    // The full URL serves as the request and as the stored name; GetImages
                    // replaces each "/" with "__" to form the file name.
                    new GetImages(h,mangaId,chid,cover,bookname,chapterNumber,h).execute();
                }
            }
        }
    }

    /**
     * Scrapes a detail page into a Detail: cover URL, title, author, description and genres from
     * div.bookintro, and one chapter entry per list item. Fields keep their defaults when scraping
     * fails.
     */
    private  class ParseURL extends AsyncTask<String, Void, Detail> {
        String bookimg_f = "";
        String bookname_f = "";
        String author_f = "";
        String description = "";
        List<String> categories = new ArrayList<>();
        List<List<String>> chapters = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        String created_date_f = "";
        String updated_date_f = "";
        long cdate,udate;

        protected Detail doInBackground(String... emp) {
            try {
                Document doc = Jsoup.connect(emp[0]).get();
                Elements info = doc.select("div.bookintro");
                for (Element data : info) {
                    bookimg_f = data.select("a.bookface").select("img").attr("src");
                    bookname_f = data.select("a.bookface").select("img").attr("alt");
                    author_f = data.select("li[itemprop = author]").text();
                    description = data.select("p[itemprop = description]").text();
                    // Genres are selected from the whole document and added once per matching
                    // bookintro block.
                    Elements category = doc.select("li[itemprop = genre]").select("a");
                    for (Element cate : category) {
                        categories.add(cate.text());
                    }
                }
                // Chapters are numbered down from the count; with 3 items the numbers are "3",
                // "2", "1". Each entry is [number, "", link text, absolute link].
                Elements ch = doc.select("ul.sub_vol_ul>li");
                int chapter_size = ch.size();
                for (final Element data : ch) {
                    List<String> single_chapter = new ArrayList<>();
                    single_chapter.add(String.valueOf(chapter_size));
                    single_chapter.add("");
                    single_chapter.add(data.select("a.chapter_list_a").text());
                    single_chapter.add(data.select("a.chapter_list_a").attr("abs:href"));
                    dates.add(data.select("span").text());
                    chapters.add(single_chapter);
                    chapter_size--;
                }
                // The first date containing a comma (the top of the list) becomes the update date.
                for (int i = 0; i < dates.size(); i++) {
                    if (updated_date_f.equalsIgnoreCase("")) {
                        String date = dates.get(i);
                        if (date.contains(",")) {
                            updated_date_f = date;
                            break;
                        }
                    }
                }
                // Scanning from the end, the last date with a comma becomes the creation date.
                for (int i = dates.size() - 1; i >= 0; i--) {
                    if (created_date_f.equalsIgnoreCase("")) {
                        String date = dates.get(i);
                        if (date.contains(",")) {
                            created_date_f = date;
                            break;
                        }
                    }
                }

                try {
                    // Each date has its comma removed and is parsed as month abbreviation, day and
                    // year in UTC using the default locale's month names. One day is added, and
                    // the result is stored as epoch seconds; any parse failure sets both values to
                    // 0.
                    SimpleDateFormat f = new SimpleDateFormat("MMM dd yyyy");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date ccreate = f.parse(created_date_f.replace(",","").trim());
                    Date uupdate = f.parse(updated_date_f.replace(",","").trim());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(ccreate);
                    cal.add(Calendar.DATE, 1);
                    Date converted_created_date = cal.getTime();
                    cdate = converted_created_date.getTime()/1000;
                    cal.setTime(uupdate);
                    cal.add(Calendar.DATE, 1);
                    Date converted_updated_date = cal.getTime();
                    udate = converted_updated_date.getTime()/1000;
                } catch (Exception e) {
                    cdate = 0;
                    udate = 0;
                }



            } catch (Throwable t) {
                t.printStackTrace();
            }


            // Splitting on single spaces makes every word of the title an alias; an empty title
            // gives one empty alias.
            List<String> aliasList = Arrays.asList(bookname_f.split(" "));
            // The title's first character in lower case is used here, or "" when no title was
            // found.
            return new Detail(bookname_f, author_f, author_f,
                                true, chapters.size(), cdate,
                                description, 111, bookimg_f, bookimg_f,
                                1, udate, 1,
                                bookname_f.isEmpty() ? "" : bookname_f.substring(0, 1).toLowerCase(),2, bookname_f, 0,
                                true, mangaId, categories, aliasList, chapters);
        }

        @Override
        protected void onPostExecute(Detail result) {
            super.onPostExecute(result);
            // The scraped src is used as it is, without the image host prefix that the API branch
            // adds.
            cover = result.getImage();
            new GetImagessingle(cover).execute();
            bookname = result.getTitle();
            SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);

            // The pager is set up only after scraping finishes, unlike the API branch.
            mSectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

            int isPremium = prefs.getInt("is_premium", 0);
            int Packageidsub = prefs.getInt("package_id", 0);
            int Packageidinapp = prefs.getInt("package_id2", 0);

            // Uses the same ad rule as onCreate: every non-premium user, or a premium user with
            // both package ids at 0.
            if (isPremium != 1) {
                mInterstitialAds = new InterstitialAd(DetailActivity.this);
                mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAds.loadAd(adRequest);
                mInterstitialAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdClosed() {
                        DetailActivity.super.onBackPressed();

                    }
                });

            } else {
                if (Packageidsub == 0 && Packageidinapp == 0) {
                    mInterstitialAds = new InterstitialAd(DetailActivity.this);
                    mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAds.loadAd(adRequest);
                    mInterstitialAds.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                        }

                        @Override
                        public void onAdClosed() {
                            DetailActivity.super.onBackPressed();

                        }
                    });
                }
            }
            final MangaProvider m = new MangaProvider();
            if(m.getbookmarksingle(DetailActivity.this,mangaId,prefs.getString("language","en")).equalsIgnoreCase("")){
                bookmark.setVisibility(View.GONE);

            }else{
                bookmark.setVisibility(View.VISIBLE);
                bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = m.getbookmarksingle(DetailActivity.this,mangaId,prefs.getString("language","en"));
                        Intent i = new Intent(DetailActivity.this, PagesActivity.class);
                        i.putExtra("ParcelChapter", id);
                        i.putExtra("ParcelBook", mangaId);
                        // Unlike the other bookmark handlers, this one also passes cover and
                        // bookname to PagesActivity.
                        i.putExtra("cover", cover);
                        i.putExtra("bookname", bookname);
                        i.putExtra("fromother","true");
                        startActivity(i);
                    }
                });
            }

        }
    }
    /**
     * Downloads one page image, writes it as a JPEG file named after the image path, and inserts
     * its "download" row. The main-thread callback then advances the shared progress.
     */
    private class GetImages extends AsyncTask<Object, Object, Object> {
        private String requestUrl;
        /**
         * image is never assigned, so null is what reaches saveImageInDB.
         */
        String bookid, chapterid, cover, bookname, image, chapterNumber, imagename;
        private Bitmap bitmap;
        private GetImages(String requestUrl, String bookid, String chapterid, String cover, String bookname, String chapterNumber, String imagename) {
            this.requestUrl = requestUrl;
            this.bookid = bookid;
            this.chapterid = chapterid;
            this.cover = cover;
            this.bookname = bookname;
            this.chapterNumber = chapterNumber;
            this.imagename = imagename;
        }

        @Override
        protected Object doInBackground(Object... arg0) {

            try {
                URL url = new URL(requestUrl);
                URLConnection connection = url.openConnection();
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                // "/" in the path becomes "__", so for example "a/b.jpg" is saved as "a__b.jpg" in
                // one flat folder.
                createDirectoryAndSaveFile(bitmap, imagename.replace("/","__"));
                // The "__" file name lands in "image". The cover URL and the image field passed
                // here are not stored.
                saveImageInDB(imagename.replace("/","__"), bookid, chapterid, cover, bookname, image, chapterNumber);
                // The bitmap is recycled only after both the file and the row are written.
                bitmap.recycle();
                Log.d("message", "Loading from web");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object results) {
            // Runs on the main thread, as do the places that set the shared counters. A failed
            // download still counts, because doInBackground swallows its exception.
            download_done++;
            // The progress is derived from the count, not added to: with weightage 5, the third
            // finished page shows 15.
            int progress = weightage * download_done;
            mProgress.setProgress(progress);
            tv.setText(progress+"%");
            mNotificationHelper.progressUpdate(progress);
            download_remaining--;

            // The finish actions run once the remaining count drops to zero or below.
            if (download_remaining <= 0) {
                Toast.makeText(DetailActivity.this, "Download Completed",Toast.LENGTH_SHORT).show();
                tv.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the cover URL and keeps it as PNG bytes, publishing them to coverimage on the main
     * thread.
     */
    private class GetImagessingle extends AsyncTask<Object, Object, Object> {
        private String requestUrl;
        private Bitmap bitmap;
        byte[] byteArray = null;
        private GetImagessingle(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                URL url = new URL(requestUrl);
                URLConnection connection = url.openConnection();
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                // Stays null if any step before this fails, and that null is then published as the
                // cover.
                byteArray = blob.toByteArray();
                Log.d("message", "Loading from web");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object results) {
            // Pages whose rows are inserted before this assignment store a null cover.
            coverimage = byteArray;

        }
    }



}
