// Stand-in for the Zomato photo filters' com.zomato.photofilters.utils.ThumbnailItem (not served). Written from
// its callers.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of a filter strip: the thumbnail, the filter it previews and the name shown under it.
 */
public class ThumbnailItem {

    public Bitmap image;
    public Filter filter;
    public String filterName;
}
