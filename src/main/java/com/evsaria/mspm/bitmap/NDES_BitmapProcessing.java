package com.evsaria.mspm.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Blends of the art screen's local effects.
 */
public class NDES_BitmapProcessing {

    /**
     * Soft-light blend (the W3C compositing formula) of overlay over base. The overlay is scaled to
     * the base's size and weighed by its own alpha; the result has the base's size and alpha.
     */
    public static Bitmap softLightImage(Context context, Bitmap base, Bitmap overlay) {
        int w = base.getWidth(), h = base.getHeight();
        Bitmap top = Bitmap.createScaledBitmap(overlay, w, h, true);
        int[] b = new int[w * h], s = new int[w * h];
        base.getPixels(b, 0, w, 0, 0, w, h);
        top.getPixels(s, 0, w, 0, 0, w, h);
        for (int i = 0; i < b.length; i++) {
            float sa = Color.alpha(s[i]) / 255f;
            b[i] = Color.argb(Color.alpha(b[i]),
                    softLight(Color.red(b[i]), Color.red(s[i]), sa),
                    softLight(Color.green(b[i]), Color.green(s[i]), sa),
                    softLight(Color.blue(b[i]), Color.blue(s[i]), sa));
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(b, 0, w, 0, 0, w, h);
        return result;
    }

    static int softLight(int base, int blend, float blendAlpha) {
        float cb = base / 255f, cs = blend / 255f, r;
        if (cs <= 0.5f) {
            r = cb - (1 - 2 * cs) * cb * (1 - cb);
        } else {
            float d = cb <= 0.25f ? ((16 * cb - 12) * cb + 4) * cb : (float) Math.sqrt(cb);
            r = cb + (2 * cs - 1) * (d - cb);
        }
        return Math.round((cb + (r - cb) * blendAlpha) * 255);
    }
}
