package com.evsaria.mspm.interfc;

import android.graphics.Bitmap;

/** The magic-brush and frame screens hand their results back through this. */
public interface SaveCallback {
    void onBitmapApplied(Bitmap bitmap);
}
