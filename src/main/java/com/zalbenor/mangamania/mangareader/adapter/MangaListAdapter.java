package com.zalbenor.mangamania.mangareader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.activity.DetailActivity;
import com.zalbenor.mangamania.mangareader.model.Manga;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the manga grid.
 * <p>
 * This class populates a recycler view with covers and titles and opens
 * the details of a manga when it is clicked.
 */

public class MangaListAdapter extends RecyclerView.Adapter<MangaListAdapter.MangaListHolder> {
    private Context context;
    private ArrayList<Manga> mManga;

    /**
     * add() appends to the given list itself, so the caller's list keeps every manga shown.
     */
    public MangaListAdapter(Context context, ArrayList<Manga> manga) {
        this.context = context;
        mManga = manga;
    }

    @Override
    public MangaListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_display, parent, false);
        return new MangaListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MangaListHolder holder, int position) {
        final Manga manga = mManga.get(position);
        // Covers from the API are relative to the image host; scraped ones are whole addresses.
        String imagepath = manga.getIm();
        if (!(imagepath.contains("http://") || imagepath.contains("https://"))) {
            imagepath = MangaUtils.imageHost() + imagepath;
        }
        Picasso.with(context).load(imagepath).placeholder(R.drawable.bookicon).into(holder.imageView);
        holder.mangaName.setText(manga.getT());
        holder.materialRippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DetailActivity.class);
                intent.putExtra("ParcelId", manga.getI());
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mManga.size();
    }

    public void add(Manga manga) {
        mManga.add(manga);
        notifyDataSetChanged();
    }

    /**
     * Shows the given list instead; the list given at construction is left as it is.
     */
    public void filterList(ArrayList<Manga> filteredList) {
        mManga = filteredList;
        notifyDataSetChanged();
    }

    public class MangaListHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView mangaName;
        private MaterialRippleLayout materialRippleLayout;

        public MangaListHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.mana_photo);
            mangaName = (TextView) itemView.findViewById(R.id.manga_name);
            materialRippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.manga_cover);
        }
    }
}
