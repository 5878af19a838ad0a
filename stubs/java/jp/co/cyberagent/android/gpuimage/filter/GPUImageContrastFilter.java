// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter (the served library renders
// with OpenGL ES, which cannot run here). Written from its callers.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Scales each colour channel's distance from mid-grey (128) by contrast; 1.0 leaves it unchanged.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 1.0f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void apply(int[] pixels, int w, int h) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | clamp(((p >> 16 & 0xff) - 128) * contrast + 128) << 16
                    | clamp(((p >> 8 & 0xff) - 128) * contrast + 128) << 8
                    | clamp(((p & 0xff) - 128) * contrast + 128);
        }
    }
}
