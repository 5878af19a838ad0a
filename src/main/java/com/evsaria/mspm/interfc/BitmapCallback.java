package com.evsaria.mspm.interfc;

import android.graphics.Bitmap;

/** The focus (blur) screen hands its result back through this. */
public interface BitmapCallback {
    void onFilterApplied(Bitmap bitmap);
}
