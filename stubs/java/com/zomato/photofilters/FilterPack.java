// Stand-in for the Zomato photo filters' com.zomato.photofilters.FilterPack (not served). The filters here are this
// stand-in's own, built from the three subfilters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A small ready-made list of named filters.
 */
public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Bright", new BrightnessSubFilter(40), null, null));
        filters.add(filter("Punch", null, new ContrastSubFilter(1.4f), new SaturationSubfilter(1.3f)));
        filters.add(filter("Fade", new BrightnessSubFilter(20), new ContrastSubFilter(0.7f), new SaturationSubfilter(0.6f)));
        filters.add(filter("Mono", null, new ContrastSubFilter(1.2f), new SaturationSubfilter(0f)));
        return filters;
    }

    private static Filter filter(String name, BrightnessSubFilter b, ContrastSubFilter c, SaturationSubfilter s) {
        Filter f = new Filter(name);
        if (b != null) f.addSubFilter(b);
        if (c != null) f.addSubFilter(c);
        if (s != null) f.addSubFilter(s);
        return f;
    }
}
