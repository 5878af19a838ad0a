// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter (the served library
// renders with OpenGL ES, which cannot run here). Written from its callers.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Sharpens by a 3x3 kernel: the pixel weighs 1 + 4 * sharpness, its four direct neighbours
 * -sharpness each (edges repeat). 0 leaves the image unchanged; below 0 it softens.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected void apply(int[] pixels, int w, int h) {
        if (sharpness == 0f) {
            return;
        }
        int[] src = pixels.clone();
        float centre = 1 + 4 * sharpness;
        for (int y = 0; y < h; y++) {
            int up = Math.max(0, y - 1) * w, down = Math.min(h - 1, y + 1) * w, row = y * w;
            for (int x = 0; x < w; x++) {
                int c = src[row + x];
                int l = src[row + Math.max(0, x - 1)], r = src[row + Math.min(w - 1, x + 1)];
                int u = src[up + x], d = src[down + x];
                int out = c & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float v = centre * (c >> shift & 0xff) - sharpness
                            * ((l >> shift & 0xff) + (r >> shift & 0xff) + (u >> shift & 0xff) + (d >> shift & 0xff));
                    out |= clamp(v) << shift;
                }
                pixels[row + x] = out;
            }
        }
    }
}
