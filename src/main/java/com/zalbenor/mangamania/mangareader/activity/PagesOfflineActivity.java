/*
 * A full-screen offline reader shows the downloaded pages of one chapter in a ViewPager. onCreate
 * reads the book and chapter ids and the saved language, then fills the static pages list through
 * MangaProvider. It then attaches TestPagerAdapter, which makes one TestFragment per list entry.
 * Each fragment loads its page image with Picasso from a file under the .MangaReader folder on
 * external storage. PageCurlPageTransformer keeps curl-capable page views in place while passing
 * them the swipe position.
 */
package com.zalbenor.mangamania.mangareader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.adapter.PagesAdapter;
import com.zalbenor.mangamania.mangareader.data.MangaProvider;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PagesOfflineActivity extends AppCompatActivity {


    /**
     * Static so that the static nested adapter and fragments can read it; it must be filled before
     * the adapter is attached, since getCount and onCreateView index into it.
     */
    static ArrayList<JSONObject> pages = new ArrayList<>();
    private RecyclerView recyclerView;
    private PagesAdapter pagesAdapter;
    public static class PageCurlPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            if (view instanceof PageCurl) {
                // Within one page width of the center, the translation cancels the pager's own
                // slide and keeps the view in place; for example, position 0.5 on a 1080 px wide
                // view gives -540 px.
                if (position > -1 && position < 1) {
                    view.setTranslationX(-position * view.getWidth());
                } else {
                    view.setTranslationX(0f);
                }

                // The curl factor is the raw position from -1 to 1, with 0 for the page fully in
                // view.
                if (position <= 1f && position >= -1f) {
                    PageCurl pageCurl = (PageCurl) view;
                    pageCurl.setCurlFactor(position);
                }

            }
        }
    }

    public static class TestPagerAdapter extends FragmentPagerAdapter {

        TestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragment page numbers are 1-based: adapter position 0 becomes page 1, and
            // onCreateView subtracts 1 to index pages.
            return TestFragment.getInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Reads the static list at call time, so the count follows whatever onCreate last
            // assigned.
            return pages.size();
        }

    }


    public static class TestFragment extends Fragment {

        private int mPage;

        /**
         * The page travels in the arguments Bundle, so it is still available if the system
         * recreates the fragment, where a constructor field would be lost.
         */
        public static TestFragment getInstance(int page) {

            TestFragment testFragment = new TestFragment();

            Bundle args = new Bundle();
            args.putInt("page", page);
            testFragment.setArguments(args);

            return testFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mPage = getArguments().getInt("page");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            //noinspection ConstantConditions
            View pageLayout = inflater.inflate(R.layout.fragment_test, container, false);

            final PhotoView imageView = (PhotoView) pageLayout.findViewById(R.id.pages_image);
            Uri uri = null;
            try {
                // The path is the external storage root, then /.MangaReader/, then the entry's
                // image value; if the entry has no image key, the exception is printed and uri
                // stays null.
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/.MangaReader/" + pages.get(mPage - 1).get("image") + ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress drawable shows until Picasso has loaded the file into the PhotoView.
            Picasso.with(getActivity()).load(uri)

                    .placeholder(R.drawable.progress_drawable).into(imageView);

            // Tags the layout with its zero-based index in pages, under the viewpager id as key.
            pageLayout.setTag(R.id.viewpager, mPage - 1);
            return pageLayout;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pages);
        // Clearing and then replacing the shared static list keeps pages from an earlier chapter
        // from mixing into this one.
        pages.clear();
        Intent intent = getIntent();
        String chapId = intent.getStringExtra("ParcelChapter");
        String bookId = intent.getStringExtra("ParcelBook");
        SharedPreferences prefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        MangaProvider mangaProvider = new MangaProvider();
        // The language defaults to en when ScrollSetting has never saved one.
        pages = mangaProvider.getdownloadpages(this,bookId,chapId,prefs.getString("language", "en"));

        Log.d("size is ", "onCreate: " + pages.size());

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TestPagerAdapter(getSupportFragmentManager()));
        // false keeps the default drawing order; the transformer acts only on page views that
        // implement PageCurl.
        viewPager.setPageTransformer(false, new PageCurlPageTransformer());


    }
}
