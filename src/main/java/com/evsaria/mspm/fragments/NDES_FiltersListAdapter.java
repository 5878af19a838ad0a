package com.evsaria.mspm.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.NDES_FilterAdapter;
import com.evsaria.mspm.utils.NDES_Constant;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Filters tab: a strip of thumbnails of the working image, one per filter, through
 * NDES_FilterAdapter. The first thumbnail is the image unfiltered and is selected at start.
 */
public class NDES_FiltersListAdapter extends Fragment implements NDES_FilterAdapter.OnFilterSelectedListener {

    // Longest side of a thumbnail, in pixels.
    private static final int THUMBNAIL_SIZE = 100;

    private FilterSelectListener listener;

    public interface FilterSelectListener {
        void onFilterSelected(Filter filter);
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ndes_fragment_filters_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new NDES_FilterAdapter(getActivity(), loadThumbnails(), this));
        return view;
    }

    /**
     * Decodes the working image, the same file NDES_FilterActivity shows, and runs each filter on
     * a small copy of it. An unreadable file gives an empty strip.
     */
    private List<ThumbnailItem> loadThumbnails() {
        List<ThumbnailItem> thumbnails = new ArrayList<>();
        Bitmap source = BitmapFactory.decodeFile(NDES_Constant.IMAGE_PATH);
        if (source == null) {
            return thumbnails;
        }
        float scale = (float) THUMBNAIL_SIZE / Math.max(source.getWidth(), source.getHeight());
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);

        // "Normal" has no subfilter, so it gives the image back unchanged.
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Normal"));
        filters.addAll(FilterPack.getFilterPack(getActivity()));
        for (Filter filter : filters) {
            ThumbnailItem item = new ThumbnailItem();
            item.filterName = filter.getName();
            item.filter = filter;
            item.image = filter.processFilter(small.copy(Bitmap.Config.ARGB_8888, true));
            thumbnails.add(item);
        }
        return thumbnails;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        if (listener != null) {
            listener.onFilterSelected(filter);
        }
    }
}
