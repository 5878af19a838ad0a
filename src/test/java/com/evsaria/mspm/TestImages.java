/*
 * Writes test photos as PNG files and reads single pixels back from them; png fills a bitmap with
 * equal-width vertical stripes in the order of the given colours and returns the same File it was
 * given.
 */
package com.evsaria.mspm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

/** Test photos: a PNG of vertical stripes, one per colour, and a pixel read back from a file. */
public final class TestImages {

    public static File png(File file, int w, int h, int... colors) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        for (int i = 0; i < colors.length; i++) {
            p.setColor(colors[i]);
            // Integer edges split the width without gaps; for w = 60 and two colours the stripes
            // cover x 0..29 and 30..59.
            c.drawRect(w * i / colors.length, 0, w * (i + 1) / colors.length, h, p);
        }
        // Parent folders are created so the path may point into a directory that does not exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static int pixel(File file, int x, int y) {
        // decodeFile returns null for a missing or unreadable file, which makes this call throw.
        return BitmapFactory.decodeFile(file.getPath()).getPixel(x, y);
    }
}
