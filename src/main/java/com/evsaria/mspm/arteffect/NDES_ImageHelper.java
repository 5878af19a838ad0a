package com.evsaria.mspm.arteffect;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures for the art screen.
 */
public class NDES_ImageHelper {

    /**
     * Decodes the picture so that its longest side is at most maxSideLength (smaller pictures
     * keep their size). Throws when the Uri can't be read or decoded.
     */
    public static Bitmap loadSizeLimitedBitmapFromUri(Uri uri, ContentResolver resolver, int maxSideLength) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) throw new IOException("Can't decode " + uri);
        options.inJustDecodeBounds = false;
        // Sub-sampling keeps the decode small; the exact limit comes from the scale below.
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= maxSideLength) options.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("Can't decode " + uri);
        float scale = (float) maxSideLength / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
