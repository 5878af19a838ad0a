package com.evsaria.mspm.interfc;

import android.graphics.Bitmap;

/** The texture screen hands its result back through this. */
public interface ResultCallback {
    void onImageApplied(Bitmap bitmap);
}
