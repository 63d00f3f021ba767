/*
 * Builds a chapter list in code and fills it after the view exists. The book id is read from the
 * hosting DetailActivity. Rows come either from scraping the book page when the language is "es",
 * or from the API's getDetail answer otherwise. Both paths end in show(), which replaces the whole
 * list and redraws it. Binding asks DetailActivity for its read chapters and its download method,
 * so the fragment only works inside DetailActivity.
 */
package com.zalbenor.mangamania.mangareader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.activity.DetailActivity;
import com.zalbenor.mangamania.mangareader.activity.PagesActivity;
import com.zalbenor.mangamania.mangareader.model.Detail;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The book's chapters, as [number, date, title, id] rows: the read ones are marked, a tap opens
 * the reader with the rows just before and after as its neighbours, and each row can be
 * downloaded through DetailActivity.downloadchapter.
 */
public class ChaptersFragment extends Fragment {

    private RecyclerView rv;
    /**
     * Starts empty, so the adapter counts zero rows until a load finishes. show() replaces the
     * list as a whole and never appends to it.
     */
    private List<List<String>> chapters = new ArrayList<>();
    /**
     * For "es" this is the address of the book page; for other languages it is the API id.
     */
    private String bookId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rv = new RecyclerView(getContext());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new ChapterAdapter());
        return rv;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The cast fails if the fragment is hosted by any activity other than DetailActivity.
        bookId = ((DetailActivity) getActivity()).sendData();
        // The default here is "". Any value other than "es" (in any letter case) takes the API
        // path.
        String pref = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("language", "");
        if (pref.equalsIgnoreCase("es")) {
            new ParseURL().execute(bookId + "?waring=1");
        } else {
            MangaUtils.getAPIService().getDetail(bookId).enqueue(new Callback<Detail>() {
                @Override
                public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                    // Retrofit gives a null body for an error status, and then the list stays
                    // empty.
                    if (response.body() != null) {
                        show(response.body().getChapters());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                    // Failures are only logged, and the list keeps whatever it held before.
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * DetailActivity reloads the read chapters in its onResume, which runs before this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Redrawing runs onBindViewHolder again, which re-reads sendread(), so chapters marked
        // read while the reader was open change colour.
        rv.getAdapter().notifyDataSetChanged();
    }

    private void show(List<List<String>> list) {
        // Both callers run on the main thread: Retrofit's Android callbacks and onPostExecute do,
        // so this assignment never races with binding.
        chapters = list;
        rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * Scrapes the book page's chapter rows the way DetailActivity.ParseURL does: numbered down
     * from the count, [number, "", title, absolute link].
     */
    private class ParseURL extends AsyncTask<String, Void, List<List<String>>> {
        @Override
        protected List<List<String>> doInBackground(String... strings) {
            List<List<String>> rows = new ArrayList<>();
            try {
                Elements ch = Jsoup.connect(strings[0]).get().select("ul.sub_vol_ul>li");
                // Rows are numbered down from the item count. With 3 items, the rows get 3, 2 and
                // 1, which fits a page that lists the newest chapter first.
                int chapt_no = ch.size();
                for (Element link : ch) {
                    // "abs:href" resolves the link against the page address, so the row id is a
                    // full address that the reader can load directly.
                    rows.add(Arrays.asList(String.valueOf(chapt_no--), "", link.select("a.chapter_list_a").text(), link.select("a.chapter_list_a").attr("abs:href")));
                }
            } catch (Throwable t) {
                // A network or parse failure is caught here, and the rows collected up to that
                // point are returned, possibly none.
                t.printStackTrace();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<List<String>> rows) {
            show(rows);
        }
    }

    private class ChapterAdapter extends RecyclerView.Adapter<ChapterHolder> {
        @Override
        public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ChapterHolder holder, final int position) {
            // Row indices used here: 0 is the number, 2 is the title and 3 is the id.
            final List<String> chapter = chapters.get(position);
            final DetailActivity detailActivity = (DetailActivity) getActivity();
            holder.title.setText(chapter.get(0) + ". " + chapter.get(2));
            // A row counts as read when its id is in the activity's read collection; the check
            // compares ids, not positions.
            boolean read = detailActivity.sendread().contains(chapter.get(3));
            holder.title.setTextColor(ContextCompat.getColor(detailActivity, read ? R.color.chapter_read : R.color.chapter_unread));
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(detailActivity, PagesActivity.class);
                    intent.putExtra("ParcelChapter", chapter.get(3));
                    intent.putExtra("ParcelBook", bookId);
                    // Neighbours are taken by list position. The first row has no previous chapter
                    // and the last row has no next. Example: tapping row 1 of [c3, c2, c1] gives
                    // previous c3 and next c1.
                    if (position > 0)
                        intent.putExtra("PreviousChapter", chapters.get(position - 1).get(3));
                    if (position + 1 < chapters.size())
                        intent.putExtra("NextChapter", chapters.get(position + 1).get(3));
                    startActivity(intent);
                }
            });
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's id and number; the activity does the downloading.
                    detailActivity.downloadchapter(bookId, chapter.get(3), chapter.get(0));
                }
            });
        }

        @Override
        public int getItemCount() {
            return chapters.size();
        }
    }

    private static class ChapterHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private Button download;

        ChapterHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every bind.
            title = (TextView) itemView.findViewById(R.id.chapter_title);
            download = (Button) itemView.findViewById(R.id.chapter_download);
        }
    }
}
