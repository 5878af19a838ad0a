// Stands in for the host's blur in android.renderscript.ScriptIntrinsicBlur under Robolectric,
// whose own RenderScript shadow makes the objects but runs no script: setInput, setRadius and
// forEach do a Gaussian blur of each ARGB channel, sigma 0.4 * radius + 0.6 over ceil(radius)
// pixels each side, edges clamped, as a horizontal then a vertical pass.
package com.evsaria.mspm.stubs.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {

    private ShadowAllocation input;
    private float radius = 5f;

    @Implementation
    protected void setInput(Allocation ain) {
        input = Shadow.extract(ain);
    }

    @Implementation
    protected void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        ShadowAllocation out = Shadow.extract(aout);
        int w = input.width, h = input.height;
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, weights, r, 1, 0);
        pass(tmp, out.pixels, w, h, weights, r, 0, 1);
    }

    // One direction of the blur: (dx, dy) is (1, 0) for rows, (0, 1) for columns.
    private static void pass(int[] src, int[] dst, int w, int h, float[] weights, int r, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int sx = Math.min(w - 1, Math.max(0, x + i * dx));
                    int sy = Math.min(h - 1, Math.max(0, y + i * dy));
                    int c = src[sy * w + sx];
                    float k = weights[i + r];
                    a += k * (c >>> 24);
                    red += k * ((c >> 16) & 0xff);
                    g += k * ((c >> 8) & 0xff);
                    b += k * (c & 0xff);
                }
                dst[y * w + x] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}
