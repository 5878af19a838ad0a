/*
 * Binds an NDES_Styles list to rows that show each style's title and a thumbnail that Glide loads
 * from the style's URL. The list is read directly, so its size and order when a row is bound
 * decide what the rows show.
 */
package com.evsaria.mspm.arteffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evsaria.mspm.R;
import com.evsaria.mspm.arteffect.android.model.NDES_Style;
import com.evsaria.mspm.arteffect.android.model.NDES_Styles;

/**
 * Strip of the style service's styles. It is built on a worker thread, so the constructor only
 * keeps its arguments; a tap hands the style's id to the listener.
 */
public class NDES_StyleAdapter extends RecyclerView.Adapter<NDES_StyleAdapter.StyleViewHolder> {
    public interface ClickListener {
        void onClick(String styleId);
    }

    private final Context context;
    private final NDES_Styles styles;
    /**
     * Called on every tap without a null check, so a listener must be given.
     */
    private final ClickListener listener;

    public NDES_StyleAdapter(Context context, NDES_Styles styles, ClickListener listener) {
        this.context = context;
        this.styles = styles;
        this.listener = listener;
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ndes_item_style, parent, false));
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        // position indexes the style list directly.
        final NDES_Style style = styles.get(position);
        holder.title.setText(style.getTitle());
        // Glide loads the thumbnail off the UI thread. A new load into a recycled view replaces
        // that view's earlier request, so an old thumbnail doesn't land on a reused row.
        Glide.with(context).load(style.getUrl()).into(holder.thumbnail);
        // style is captured per bind, so the tap reports the style now shown in this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(style.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    static class StyleViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        StyleViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_style);
            title = itemView.findViewById(R.id.tv_style);
        }
    }
}
