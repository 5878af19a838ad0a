package com.evsaria.mspm.utils;

import android.content.Context;

/**
 * Maps overlay geometry given for a guide size onto the editor's target size.
 */
public class LayoutHelper {
    private final float scaleX;
    private final float scaleY;

    private LayoutHelper(int[] target, int[] guide) {
        // A zero guide (editor not laid out) keeps the scale at 1.
        scaleX = guide[0] > 0 ? (float) target[0] / guide[0] : 1f;
        scaleY = guide[1] > 0 ? (float) target[1] / guide[1] : 1f;
    }

    public static LayoutHelper create(Context context, int[] target, int[] guide) {
        return new LayoutHelper(target, guide);
    }

    public float mapX(float x) {
        return x * scaleX;
    }

    public float mapY(float y) {
        return y * scaleY;
    }
}
