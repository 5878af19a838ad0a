// Stand-in for the Zomato photo filters' com.zomato.photofilters.imageprocessors.Filter (not served; the library
// works through a native image processor). Written from its callers.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of subfilters, run in the order they were added.
 */
public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    public Filter() {
    }

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Runs every subfilter on the bitmap, changing a mutable bitmap in place (an immutable one is
     * copied first), and returns the result.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap out = inputImage;
        if (out != null && !out.isMutable()) {
            out = out.copy(Bitmap.Config.ARGB_8888, true);
        }
        for (SubFilter subFilter : subFilters) {
            out = subFilter.process(out);
        }
        return out;
    }
}
