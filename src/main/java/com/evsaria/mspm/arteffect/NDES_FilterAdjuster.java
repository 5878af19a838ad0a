/*
 * Wraps one GPUImage filter given at construction. Each adjust call picks the setter by the
 * filter's runtime type, checking the four types in order.
 */
package com.evsaria.mspm.arteffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Maps a slider value 0..100 onto the parameter of the filter it wraps: contrast 0..2,
 * saturation 0..2, white balance 2000..8000 K, sharpness -4..4. Other filters are left alone.
 */
public class NDES_FilterAdjuster {
    private final GPUImageFilter filter;

    public NDES_FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Values outside 0..100 are not clamped and go beyond the ranges. For example, 50 gives
     * contrast 1, temperature 5000 and sharpness 0, while 150 gives contrast 3.
     */
    public void adjust(int percentage) {
        if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000f, 8000f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4f, 4f));
        }
    }

    private static float range(int percentage, float start, float end) {
        // Linear interpolation between start and end: range(25, -4, 4) = -4 + 8 * 25 / 100 = -2.
        return start + (end - start) * percentage / 100f;
    }
}
