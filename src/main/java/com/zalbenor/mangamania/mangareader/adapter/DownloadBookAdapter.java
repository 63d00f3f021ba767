/*
 * Shows downloaded books as rows in a RecyclerView, where each book is a JSONObject holding a
 * byte-array cover, a name and an id. onCreateViewHolder inflates a row, and MangaListHolder looks
 * up its views once. onBindViewHolder then decodes the cover, fills in the name and attaches a
 * click listener that starts OfflineChapter with the book id. The constructor keeps a reference to
 * the caller's list, so getItemCount follows that list's current size.
 */
package com.zalbenor.mangamania.mangareader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.zalbenor.mangamania.mangareader.R;
import com.zalbenor.mangamania.mangareader.activity.OfflineChapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the downloaded manga list.
 * <p>
 * This class populates a recycler view with manga data and opens
 * the offline chapters of a manga when it is clicked.
 */

public class DownloadBookAdapter extends RecyclerView.Adapter<DownloadBookAdapter.MangaListHolder> {
private Context context;
    /**
     * One JSONObject per row, in display order; the adapter position indexes straight into this
     * list.
     */
    private ArrayList<JSONObject> mManga;

    public DownloadBookAdapter(Context context,ArrayList<JSONObject> manga){
        this.context=context;
        mManga=manga;


    }

    @Override
    public MangaListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_display, parent, false);
        return new MangaListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MangaListHolder holder, final int position) {
        final JSONObject manga= mManga.get(position);
        String mangaNameString;
        String mangaId;
        byte[] image;
        try {
            // The cover is read as raw image bytes stored under "cover", and BitmapFactory decodes
            // the whole array, from offset 0 through image.length bytes.
            image = (byte[]) manga.get("cover");
            Bitmap bitmap= BitmapFactory.decodeByteArray(image,0,image.length);
            Log.d("imageis", "onBindViewHolder: "+image);

            mangaNameString = manga.getString("bookname");
            mangaId = manga.getString("bookid");
            holder.imageView.setImageBitmap(bitmap);
            holder.mangaName.setText(mangaNameString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.materialRippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent=new Intent(view.getContext(), OfflineChapter.class);
                    // The id is read again at click time from the captured JSONObject and sent as
                    // a String under the "ParcelBook" extra.
                    intent.putExtra("ParcelBook",manga.getString("bookid"));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The shared layout's fav image is hidden on every bind, so downloaded rows show only the
        // cover and the name.
        holder.img.setVisibility(View.GONE);
    }



    @Override
    public int getItemCount() {
        return mManga.size();
    }

    /**
     * Caches the row's child views so that binding does not repeat findViewById; manga_cover is
     * the ripple wrapper that receives clicks.
     */
    public class MangaListHolder extends RecyclerView.ViewHolder{
        private ImageView imageView,img;
        private TextView mangaName;
        private MaterialRippleLayout materialRippleLayout;

        public  MangaListHolder(View itemView){
            super(itemView);
            imageView=(ImageView) itemView.findViewById(R.id.mana_photo);
            mangaName = (TextView) itemView.findViewById(R.id.manga_name);
            img= (ImageView) itemView.findViewById(R.id.fav);
            materialRippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.manga_cover);
        }
    }


}
