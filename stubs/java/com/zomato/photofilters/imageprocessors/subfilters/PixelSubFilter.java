// Part of the stand-in for the Zomato photo filters' subfilters (not served; the library works through a native
// image processor): the shared pixel loop of BrightnessSubFilter, ContrastSubFilter and SaturationSubfilter.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Reads the bitmap's pixels, changes each pixel's RGB with apply (alpha is kept) and writes them back.
 */
abstract class PixelSubFilter implements SubFilter {

    @Override
    public Bitmap process(Bitmap inputImage) {
        int w = inputImage.getWidth();
        int h = inputImage.getHeight();
        int[] pixels = new int[w * h];
        inputImage.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgb[0] = p >> 16 & 0xff;
            rgb[1] = p >> 8 & 0xff;
            rgb[2] = p & 0xff;
            apply(rgb);
            pixels[i] = (p & 0xff000000) | clamp(rgb[0]) << 16 | clamp(rgb[1]) << 8 | clamp(rgb[2]);
        }
        inputImage.setPixels(pixels, 0, w, 0, 0, w, h);
        return inputImage;
    }

    /** Changes r, g, b (0-255 in, clamped after). */
    abstract void apply(int[] rgb);

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
