/*
 * Binds a fixed array of asset paths to thumbnails, decoding each one at bind time to fit 128 x
 * 128. A tap forwards the item's path to a listener that is set after construction.
 */
package com.evsaria.mspm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.bitmap.NDES_BitmapLoader;

/**
 * Strip of the local effects: shows each asset thumbnail and hands its path to the listener.
 */
public class NDES_GalleryAdapter extends RecyclerView.Adapter<NDES_GalleryAdapter.GalleryViewHolder> {
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String effect);
    }

    private final String[] paths;
    private final Context context;
    /**
     * May stay null; taps are then ignored.
     */
    private OnRecyclerViewItemClickListener listener;

    public NDES_GalleryAdapter(String[] paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ndes_item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        final String path = paths[position];
        // Decoded again on every bind. When the asset is missing the loader returns null, and the
        // view shows no picture.
        holder.image.setImageBitmap(NDES_BitmapLoader.loadFromAsset(context, new int[]{128, 128}, path));
        // Rebound on every bind, so a recycled holder reports the path of the position it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.length;
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gallery);
        }
    }
}
