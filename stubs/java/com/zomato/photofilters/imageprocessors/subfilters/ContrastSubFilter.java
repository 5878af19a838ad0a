// Stand-in for the Zomato photo filters' com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter
// (not served; the library works through a native image processor). Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Scales each colour channel's distance from 128 by contrast; 1.0 leaves the image unchanged.
 */
public class ContrastSubFilter extends PixelSubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    void apply(int[] rgb) {
        for (int i = 0; i < 3; i++) rgb[i] = Math.round((rgb[i] - 128) * contrast + 128);
    }
}
