// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter (the served library
// renders with OpenGL ES, which cannot run here). Written from its callers.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Mixes each pixel with its grey (luminance): 0 is grey, 1.0 unchanged, above 1 more vivid.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1.0f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void apply(int[] pixels, int w, int h) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000)
                    | clamp(lum + (r - lum) * saturation) << 16
                    | clamp(lum + (g - lum) * saturation) << 8
                    | clamp(lum + (b - lum) * saturation);
        }
    }
}
