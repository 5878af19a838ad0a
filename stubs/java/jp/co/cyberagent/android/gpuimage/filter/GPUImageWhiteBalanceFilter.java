// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter (the served library
// renders with OpenGL ES, which cannot run here). Written from its callers.
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Warms or cools the picture by the temperature in kelvin: 5000 leaves it unchanged, higher raises
 * red and lowers blue, lower does the opposite (by up to a quarter, reached 4000 kelvin away from 5000).
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    protected void apply(int[] pixels, int w, int h) {
        float k = Math.max(-1f, Math.min(1f, (temperature - 5000f) / 4000f)) * 0.25f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff00ff00)
                    | clamp((p >> 16 & 0xff) * (1 + k)) << 16
                    | clamp((p & 0xff) * (1 - k));
        }
    }
}
