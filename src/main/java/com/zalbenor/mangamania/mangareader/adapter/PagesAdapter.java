/*
 * Displays manga pages as zoomable PhotoView rows and loads each page image with Picasso. Each
 * list entry is a list of strings, and its element at index 1 is the image path. Relative paths
 * are prefixed with MangaUtils.imageHost(), while full URLs are used as they are. The constructor
 * keeps the caller's list, and add appends to that list and then refreshes the whole view.
 */
package com.zalbenor.mangamania.mangareader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalbenor.mangamania.mangareader.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalbenor.mangamania.mangareader.retrofit.MangaUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for manga pages.
 * <p>
 * This class populates a recycler view with manga pages.
 */

public class PagesAdapter extends RecyclerView.Adapter<PagesAdapter.PagesViewHolder> {
    private List<List<String>> mList;
    private Context mContext;

    public PagesAdapter(Context context, List<List<String>> list) {
        mList = list;
        mContext = context;
    }

    @Override
    public PagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pages_adapter, parent, false);
        return new PagesViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(PagesViewHolder holder, int position) {
        // Each entry must hold at least two strings, and only the one at index 1 is read.
        String imagepath = mList.get(position).get(1);
        if(!(imagepath.contains("http://") || imagepath.contains("https://")))
        {Picasso.with(mContext).load(MangaUtils.imageHost() + imagepath)
                .placeholder(R.drawable.progress_drawable).into(holder.imageView);}

        else
        {
            Picasso.with(mContext).load(imagepath)
                    .placeholder(R.drawable.progress_drawable).into(holder.imageView);
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends to the same list that was passed to the constructor, so that list must support add;
     * notifyDataSetChanged rebinds every row, not only the new one.
     */
    public void add(List<String> s) {
        mList.add(s);
        notifyDataSetChanged();
    }

    public class PagesViewHolder extends RecyclerView.ViewHolder {
        PhotoView imageView;

        public PagesViewHolder(View itemView) {
            super(itemView);
            imageView = (PhotoView) itemView.findViewById(R.id.pages_image);
        }
    }
}
