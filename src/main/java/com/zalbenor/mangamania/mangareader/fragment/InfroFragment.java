/*
 * Shows the details of one manga in this screen's views, loaded one of two ways chosen by the
 * saved "language" preference. For "es" a background task scrapes the detail page with Jsoup and
 * builds a Detail from it; for any other value the Retrofit API service returns a Detail. Both
 * paths fill the same views in the same way, hide the progress bar, and show a toast when nothing
 * usable arrives. Dates from either path are Unix seconds, printed through formatDate. A banner ad
 * is requested unless the user is premium and holds a nonzero package id.
 */
package com.zalbenor.mangamania.mangareader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.activity.DetailActivity;
import com.zalbenor.mangamania.mangareader.model.Detail;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfroFragment extends Fragment{

    /**
     * These are set in onViewCreated before any request starts, so both result paths can write to
     * them when they finish.
     */
    private TextView mangaName,authorName,status,categories,description,lastUpdated,chapterTotal,dateCreated;
    private ImageView mangaCover;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and its views are looked
        // up later in onViewCreated.
        return inflater.inflate(R.layout.fragment_infro,container,false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mangaName = (TextView)v.findViewById(R.id.mangaName);
        authorName = (TextView)v.findViewById(R.id.author_name);
        mangaCover = (ImageView)v.findViewById(R.id.image_cover);
        status = (TextView)v.findViewById(R.id.status);
        categories = (TextView)v.findViewById(R.id.categories);
        description = (TextView)v.findViewById(R.id.description);
        lastUpdated = (TextView)v.findViewById(R.id.dateUpdated);
        dateCreated = (TextView)v.findViewById(R.id.dateCreated);
        chapterTotal = (TextView)v.findViewById(R.id.chaptNumbers);
        progressBar = (ProgressBar)v.findViewById(R.id.progressbar);

        // The cast means this fragment works only inside DetailActivity; any other host throws
        // ClassCastException here.
        String detailUrl = ((DetailActivity) getActivity()).sendData();
        SharedPreferences prefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        int is_premium = prefs.getInt("is_premium",0);
        int package_id = prefs.getInt("package_id",0);
        int package_id2 = prefs.getInt("package_id2",0);
        // The ad loads when is_premium is not 1, or when it is 1 but both package ids are 0 (also
        // the default when unset). For example, is_premium 1 with package_id 0 and package_id2 3
        // shows no ad.
        if(is_premium!=1){
            AdView mAdView = (AdView) v.findViewById(R.id.adDetailView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }else{
            if(package_id==0 && package_id2==0){
                AdView mAdView = (AdView) v.findViewById(R.id.adDetailView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }
        }

        String pref = prefs.getString("language","");
        if(pref.equalsIgnoreCase("es")){
            // The scrape runs off the main thread in doInBackground, and its Detail comes back on
            // the main thread in onPostExecute.
            new ParseURL().execute(detailUrl + "?waring=1");
        }else{
            // On Android, Retrofit delivers both callbacks on the main thread, so they can touch
            // the views directly.
            Call<Detail> call = MangaUtils.getAPIService().getDetail(detailUrl);
            call.enqueue(new Callback<Detail>() {
                @Override
                public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                    progressBar.setVisibility(View.GONE);
                    Detail detail = response.body();
                    // An error status has no body, and a detached fragment has no context for the
                    // image loader: both end as a failure.
                    if (detail == null || getContext() == null) {
                        onFailure(call, new Exception(response.message()));
                        return;
                    }

                    // The API gives a relative image path, so the host is prefixed; the scrape
                    // path uses the page's src as it is.
                    String mainUrl = MangaUtils.imageHost();
                    String imageUrl = mainUrl + detail.getImage();
                    mangaName.setText(detail.getTitle());
                    authorName.setText(detail.getAuthor());
                    Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.bookicon).into(mangaCover);
                    // Status 1 shows "Ongoing"; any other value shows "Completed".
                    if(detail.getStatus()==1){
                        status.setText("Ongoing");
                    }else{
                        status.setText("Completed");
                    }
                    // Each category is appended with a trailing separator, so ["Action","Drama"]
                    // reads "Action, Drama, ".
                    for(int x=0;x<detail.getCategories().size();x++){
                        categories.append(detail.getCategories().get(x)+", ");
                    }

                    description.setText(detail.getDescription());
                    // A missing date shows the "-----" placeholder instead of a formatted day.
                    if(detail.getLastChapterDate()==null){
                        lastUpdated.setText("-----");
                    }else{
                        lastUpdated.setText(formatDate(detail.getLastChapterDate()));
                    }
                    if(detail.getCreated()==null){
                        dateCreated.setText("-----");
                    }else{
                        dateCreated.setText(formatDate(detail.getCreated()));
                    }
                    chapterTotal.setText(String.valueOf(detail.getChaptersLen()));
                }

                @Override
                public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // The toast needs an attached activity, so it is skipped once the fragment is
                    // detached.
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Takes Unix seconds and returns the day as yyyy-MM-dd. Multiplying by 1000 gives the
     * milliseconds that Date expects.
     */
    public String formatDate(long unixSeconds){
        // convert seconds to milliseconds
        Date date = new Date(unixSeconds*1000L);
        // format of the date
        SimpleDateFormat jdf = new SimpleDateFormat("yyyy-MM-dd");
        // The day is cut at GMT-4 and not at the device zone, so an instant at 02:00 UTC prints
        // the previous calendar day.
        jdf.setTimeZone(TimeZone.getTimeZone("GMT-4"));
        String java_date = jdf.format(date);
        return java_date;
    }
    /**
     * Scrapes one detail page into a Detail. The fields collect values while doInBackground runs
     * and keep their empty defaults for anything the page lacks.
     */
    private class ParseURL extends AsyncTask<String, Void, Detail> {
        /**
         * Jsoup returns "" for a missing attribute or an empty selection, so a page without these
         * elements leaves the empty strings in place.
         */
        String bookimg_f = "",bookname_f = "", author_f = "", description_f = "";
        List<String> categories_f = new ArrayList<>();
        List<List<String>> chapters_f = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        String created_date_f = "";
        String updated_date_f = "";

        @Override
        protected Detail doInBackground(String... strings) {

            Document doc;

            try {
                doc = Jsoup.connect(strings[0]).get();
                // If several intro blocks match, the last one sets the strings. Genres are read
                // from the whole document on each pass, so they are added once per block.
                Elements details = doc.select("div.bookintro");
                for (Element links : details) {
                    bookimg_f = links.select("a.bookface").select("img").attr("src");
                    bookname_f = links.select("a.bookface").select("img").attr("alt");
                    author_f = links.select("li[itemprop = author]").text();
                    description_f = links.select("p[itemprop = description]").text();

                    for (Element link : doc.select("li[itemprop = genre]").select("a")) {
                        categories_f.add(link.text());
                    }
                }

                // Numbering counts down from the list size, so with 3 items the first listed gets
                // 3 and the last gets 1. Each entry is [number, "", link text, absolute href], and
                // "abs:href" resolves the link against the page URL.
                Elements ch = doc.select("ul.sub_vol_ul>li");
                int chapt_no = ch.size();
                for (Element link : ch) {
                    List<String> chapts = new ArrayList<>();
                    chapts.add(String.valueOf(chapt_no));
                    chapts.add("");
                    chapts.add(link.select("a.chapter_list_a").text());
                    chapts.add(link.select("a.chapter_list_a").attr("abs:href"));

                    // The dates list runs parallel to chapters_f, one span text per chapter in
                    // page order.
                    dates.add(link.select("span").text());
                    chapters_f.add(chapts);
                    chapt_no = chapt_no - 1;
                }

                // The update date is the first span text from the top that contains a comma. If
                // none does, it stays empty.
                for (int x = 0; x < dates.size(); x++) {
                    if (updated_date_f.equalsIgnoreCase("")) {
                        if (dates.get(x).contains(",")) {
                            updated_date_f = dates.get(x);
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // The creation date is the first text containing a comma when scanning from the
                // bottom of the list, which makes it the oldest listed chapter's date.
                for (int x = dates.size() - 1; x >= 0; x--) {
                    if (created_date_f.equalsIgnoreCase("")) {
                        if (dates.get(x).contains(",")) {
                            created_date_f = dates.get(x);
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // The comma is stripped so a text shaped like "Mmm dd, yyyy" fits "MMM dd yyyy".
                // Parsing uses the device's default locale and time zone. Each date is moved one
                // day later and turned into seconds. If either parse fails, for example on an
                // empty string, both become 0, because the exception is thrown before either value
                // is stored.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");

                    Date c = format.parse(created_date_f.replace(",", ""));
                    Date u = format.parse(updated_date_f.replace(",", ""));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(c);
                    calendar.add(Calendar.DATE, 1);
                    cdate = calendar.getTime().getTime() / 1000;

                    calendar.setTime(u);
                    calendar.add(Calendar.DATE, 1);
                    udate = calendar.getTime().getTime() / 1000;
                } catch (Exception e) {
                    cdate = 0;
                    udate = 0;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The title is split into words on single spaces and passed to Detail with the other
            // values.
            List<String> t = Arrays.asList(bookname_f.split(" "));

            String image = bookimg_f;
            String title = bookname_f;
            String description = description_f;
            String aka = bookname_f;
            String author = author_f;
            String artists = author_f;
            // A date that could not be read is null, so the views show their placeholder.
            Long created = cdate == 0 ? null : cdate;
            Long last_chapter = udate == 0 ? null : udate;
            Integer chapters_len = chapters_f.size();
            // The guard avoids substring on an empty title; otherwise this is the lowercased first
            // character.
            String startsWith = title.isEmpty() ? "" : title.substring(0, 1).toLowerCase();
            // These values are fixed rather than read from the page, so a scraped book always
            // shows "Ongoing".
            Integer status = 1;
            Integer type = 2;
            String alias = title;
            Integer hits = 0;
            boolean hot = true;

            List<String> categories = categories_f;
            List<List<String>> chapters = chapters_f;
            String link = strings[0];

            Integer imageVersion = 111;

            // The argument order must match Detail's constructor; image, status and hot are each
            // passed twice.
            return new Detail(aka,artists,author,hot,chapters_len,created,description,imageVersion,image,image,status,last_chapter,status,startsWith,type,alias,hits,hot,link,categories,t,chapters);
        }

        @Override
        protected void onPostExecute(Detail response) {
            super.onPostExecute(response);
            // A detached fragment shows nothing. A scrape that read no title, from a failed fetch
            // or a page without the intro block, ends like the API path's failure.
            if (getContext() == null)
                return;
            if (response.getTitle().isEmpty()) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                return;
            }

            String image = response.getImage();
            mangaName.setText(response.getTitle());
            authorName.setText(response.getAuthor());
            // The scraped src is loaded as it is, with no host prefix.
            Picasso.with(getContext()).load(image).placeholder(R.drawable.bookicon).into(mangaCover);
            if(response.getStatus()==1){
                status.setText("Ongoing");
            }else{
                status.setText("Completed");
            }
            for(int x=0;x<response.getCategories().size();x++){
                categories.append(response.getCategories().get(x)+", ");
            }

            description.setText(response.getDescription());
            if(response.getLastChapterDate()==null){
                lastUpdated.setText("-----");
            }else{
                lastUpdated.setText(formatDate(response.getLastChapterDate()));
            }
            if(response.getCreated()==null){
                dateCreated.setText("-----");
            }else{
                dateCreated.setText(formatDate(response.getCreated()));
            }
            chapterTotal.setText(String.valueOf(response.getChaptersLen()));
            // Here the bar is hidden after the views are filled, whereas the API path hides it
            // first.
            progressBar.setVisibility(View.GONE);
        }
        /**
         * Seconds since the epoch, with 0 meaning the date could not be read; doInBackground turns
         * 0 into null.
         */
        long cdate, udate;

    }
}
