package com.evsaria.mspm.interfc;

import android.graphics.Bitmap;

/** The cartoon (art) screen hands its result back through this. */
public interface PreviewListener {
    void onEffectApplied(Bitmap bitmap);
}
