package com.evsaria.mspm.editor.eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch-zooms (uniform scaleX/scaleY) and one-finger pans (translation) the view it is set on.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 1f, MAX_SCALE = 10f;
    private float lastX, lastY, startDist, startScale;
    // 0 none, 1 pan, 2 pinch
    private int mode = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                mode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDist = spacing(v, event);
                    startScale = v.getScaleX();
                    mode = startDist > 0 ? 2 : 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (mode == 2 && event.getPointerCount() >= 2) {
                    float s = startScale * spacing(v, event) / startDist;
                    s = Math.max(MIN_SCALE, Math.min(MAX_SCALE, s));
                    v.setScaleX(s);
                    v.setScaleY(s);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A new down starts the next gesture, so nothing jumps when one finger of a pinch lifts.
                mode = 0;
                break;
        }
        return true;
    }

    // Finger distance in screen pixels: the event is in the view's own (scaled) coordinates.
    private static float spacing(View v, MotionEvent e) {
        float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * v.getScaleX();
    }
}
