// Stand-in for the Zomato photo filters' com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter
// (not served; the library works through a native image processor). Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Mixes each pixel with its luminance: 0 is grey, 1.0 leaves the image unchanged, above 1 is more vivid.
 */
public class SaturationSubfilter extends PixelSubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    void apply(int[] rgb) {
        float lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (int i = 0; i < 3; i++) rgb[i] = Math.round(lum + (rgb[i] - lum) * level);
    }
}
