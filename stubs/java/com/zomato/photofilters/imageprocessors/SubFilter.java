// Stand-in for the Zomato photo filters' com.zomato.photofilters.imageprocessors.SubFilter (not served; the library
// works through a native image processor). Written from its callers.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a Filter: changes the bitmap's pixels and returns the bitmap.
 */
public interface SubFilter {

    Bitmap process(Bitmap inputImage);
}
