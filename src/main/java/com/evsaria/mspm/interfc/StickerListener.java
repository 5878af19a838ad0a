package com.evsaria.mspm.interfc;

/** The sticker sheet hands a picked emoji or sticker image through this. */
public interface StickerListener {
    void onStickerPath(String path);

    void onResourceSelected(int resId);
}
