// Stand-in for the Zomato photo filters' com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter
// (not served; the library works through a native image processor). Written from its callers.
package com.zomato.photofilters.imageprocessors.subfilters;

/**
 * Adds brightness to each colour channel; 0 leaves the image unchanged.
 */
public class BrightnessSubFilter extends PixelSubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    void apply(int[] rgb) {
        for (int i = 0; i < 3; i++) rgb[i] += brightness;
    }
}
