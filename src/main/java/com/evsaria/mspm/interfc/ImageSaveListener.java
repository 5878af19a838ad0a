package com.evsaria.mspm.interfc;

import android.graphics.Bitmap;

/** The filter screen hands its result back through this. */
public interface ImageSaveListener {
    void onPreviewApplied(Bitmap bitmap);
}
