package com.evsaria.mspm.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap and unit helpers of the eraser screen.
 */
public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes a drawable and stretches it over the whole image area (used for the backdrops).
     */
    public static Bitmap loadScaledResource(Context context, int resId, int maxWidth, int maxHeight) {
        Bitmap b = loadResource(context, resId);
        return b == null ? null : Bitmap.createScaledBitmap(b, maxWidth, maxHeight, true);
    }

    public static Bitmap loadResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Fits the bitmap into maxWidth x maxHeight keeping its aspect, up or down. A bitmap that
     * already fits this way is returned as it is, so a second call changes nothing.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) return null;
        float s = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * s));
        int h = Math.max(1, Math.round(bitmap.getHeight() * s));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
