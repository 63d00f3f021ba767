/*
 * Lists manga in a three-column grid, with a search box in the options menu that narrows the list
 * as the user types. The saved "language" preference picks the source: "es" scrapes a hot-book
 * list page in a background task, and any other value fetches the full list from the API service.
 * Either path swaps the splash for the app bar and container, sorts entries by h in descending
 * order, drops those with no image or an "Adult" category, and adds the rest to the adapter.
 * Search filtering scans mangaList and hands the matches to the adapter.
 */
package com.zalbenor.mangamania.mangareader.fragment;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.adapter.MangaListAdapter;
import com.zalbenor.mangamania.mangareader.model.Anime;
import com.zalbenor.mangamania.mangareader.model.Manga;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityFragment extends Fragment implements SearchView.OnQueryTextListener {

    private RecyclerView rv;
    /**
     * The adapter is built over mangaList, the same list that filter scans for matches.
     */
    private MangaListAdapter adapter;
    private ArrayList<Manga> mangaList;
    private ProgressDialog progressDialog;

    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the search
        // view is not set up.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        rv = (RecyclerView)v.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new GridLayoutManager(getContext(),3));

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading All Manga");
        progressDialog.setMessage("Please wait a moment...");
        progressDialog.setCanceledOnTouchOutside(false);

        mangaList = new ArrayList<>();
        adapter = new MangaListAdapter(getContext(), mangaList);
        rv.setAdapter(adapter);

        SharedPreferences prefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        int is_premium = prefs.getInt("is_premium",0);
        int package_id = prefs.getInt("package_id",0);
        int package_id2 = prefs.getInt("package_id2",0);
        // The ad rule matches the detail screen: ads load unless is_premium is 1 and at least one
        // package id is nonzero.
        if(is_premium!=1){
            AdView mAdView = (AdView) v.findViewById(R.id.adViewMainActivity);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }else{
            if(package_id==0 && package_id2==0){
                Log.d("imin", "onViewCreated: ");
                AdView mAdView = (AdView) v.findViewById(R.id.adViewMainActivity);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }
        }

        // The failure callback captures this view to show "nothing found".
        TextView textView = (TextView) v.findViewById(R.id.empty_view);

        String pref = prefs.getString("language","");
        if(pref.equalsIgnoreCase("es")){
            progressDialog.setTitle(getString(R.string.popular_loading));
            // The hot-book list page under the Spanish site is scraped into Manga entries.
            new ParseURL().execute(MangaUtils.spanishSite() + "/list/Hot-Book/");
        }else{
            progressDialog.setTitle("Loading All Manga");
            Call<Anime> call = MangaUtils.getAPIService().getAnime();
            call.enqueue(new Callback<Anime>() {
                @Override
                public void onResponse(@NonNull Call<Anime> call, @NonNull Response<Anime> response) {
                    // An error status has no body and ends as a failure.
                    if (response.body() == null) {
                        onFailure(call, new Exception(response.message()));
                        return;
                    }
                    // The main UI is revealed, and items are added, only while the fragment is
                    // still attached.
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().findViewById(R.id.appbarlayout).setVisibility(View.VISIBLE);
                                getActivity().findViewById(R.id.containerFragment).setVisibility(View.VISIBLE);
                                getActivity().findViewById(R.id.splash_rel).setVisibility(View.GONE);
                            }
                        });

                        List<Manga> manga = response.body().getManga();
                        // The comparison runs from rhs to lhs, so the order is descending: h
                        // values 5, 9, 2 become 9, 5, 2.
                        Collections.sort(manga, new Comparator<Manga>() {
                            @Override
                            public int compare(Manga lhs, Manga rhs) {
                                return rhs.getH().compareTo(lhs.getH());
                            }
                        });
                        // An entry is kept only if it has an image and its category value does not
                        // contain "Adult".
                        for(int x=0;x<manga.size();x++){
                            if(manga.get(x).getIm()!=null && !manga.get(x).getC().contains("Adult")){
                                adapter.add(response.body().getManga().get(x));
                            }
                        }
                    }
                }
                @Override
                public void onFailure(@NonNull Call<Anime> call, @NonNull Throwable t) {
                    // Like onResponse, this is skipped once the fragment is detached.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().findViewById(R.id.appbarlayout).setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.containerFragment).setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.splash_rel).setVisibility(View.GONE);
                            t.printStackTrace();
                        }
                    });
                    textView.setText(R.string.nothing_found);
                }
            });
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search view takes its configuration from the activity's searchable info and sends
        // text changes to this fragment.
        inflater.inflate(R.menu.main,menu);
        super.onCreateOptionsMenu(menu, inflater);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_search){
            // The search item is handled by its action view, so the click is consumed here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Matching is a case-insensitive substring test, so "nar" matches "Naruto". An empty query
        // matches every entry.
        filter(s.toLowerCase());
        return true;
    }
    /**
     * A new list is built on each keystroke, so the adapter always receives the matches from the
     * full mangaList.
     */
    private void filter(String text) {
        ArrayList<Manga> filteredList = new ArrayList<>();
        for (Manga item : mangaList) {
            if (item.getT().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        adapter.filterList(filteredList);
    }

    /**
     * Scrapes a list page into Manga entries. Each book's fields are written into a JSON object
     * under the short keys that the Manga constructor reads.
     */
    private class ParseURL extends AsyncTask<String, Void, ArrayList<Manga>> {
        JSONObject singlemange;
        ArrayList<Manga> recent_es = new ArrayList<>();
        @Override
        protected ArrayList<Manga> doInBackground(String... strings){
            Document doc;

            try{
                doc = Jsoup.connect(strings[0]).get();
                // One JSON object is created per scrape, and its keys are overwritten for each
                // book just before that book's Manga is built.
                singlemange = new JSONObject();
                Elements details = doc.select("dl.bookinfo");
                for(Element links : details){
                    // only the first entry of each book block is used
                    Iterator<Element> entries = links.select("dt").iterator();
                    if(entries.hasNext()){
                        Element detail = entries.next();
                        String bookurl = detail.select("a").attr("abs:href");
                        String bookimg = detail.select("a").select("img").attr("src");
                        String bookname = detail.select("a").select("img").attr("alt");

                        List<String> categories = new ArrayList<>();
                        // Every scraped book has the single category "NA", so the "Adult" filter
                        // never drops one.
                        categories.add("NA");

                        singlemange.put("a",bookname);
                        singlemange.put("c",new JSONArray(categories));
                        // Every scraped book gets h 0, so the later sort finds them all equal.
                        singlemange.put("h",0);
                        singlemange.put("i",bookurl);
                        singlemange.put("im",bookimg);
                        singlemange.put("ld",0.0);
                        singlemange.put("s",2);
                        singlemange.put("t",bookname);

                        Manga book = new Manga(singlemange);
                        recent_es.add(book);
                    }
                }
            }catch (Throwable t){
                t.printStackTrace();
            }
            return recent_es;
        }
        @Override
        protected void onPostExecute(ArrayList<Manga> manga) {
            super.onPostExecute(manga);

            // Nothing is shown once the fragment is detached.
            if (getActivity() == null)
                return;
            // onPostExecute runs on the main thread, so the views are changed directly.
            getActivity().findViewById(R.id.appbarlayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.containerFragment).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.splash_rel).setVisibility(View.GONE);

            // Collections.sort is stable, and scraped entries all share h 0, so they keep their
            // page order.
            Collections.sort(manga, new Comparator<Manga>() {
                @Override
                public int compare(Manga lhs, Manga rhs) {
                    return rhs.getH().compareTo(lhs.getH());
                }
            });
            for(int x=0;x<manga.size();x++){
                if(manga.get(x).getIm()!=null && !manga.get(x).getC().contains("Adult")){
                    adapter.add(manga.get(x));
                }
            }
            // A failed or empty scrape reads "nothing found", as on the API path.
            if (manga.isEmpty())
                ((TextView) getActivity().findViewById(R.id.empty_view)).setText(R.string.nothing_found);

        }
    }
}
