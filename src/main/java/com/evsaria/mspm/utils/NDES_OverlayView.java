package com.evsaria.mspm.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Common part of the stickers and text over the photo: a drag moves the view, and a touch that
 * did not move is handed to onTap.
 */
public abstract class NDES_OverlayView extends View {
    public boolean selected;
    protected final LayoutHelper helper;
    // Side of each corner control; the content is drawn inset by half of it.
    protected final float control;
    private float lastX, lastY;
    private boolean moved;

    NDES_OverlayView(Context context, LayoutHelper helper) {
        super(context);
        // The helper is null for overlays added before the editor was laid out.
        this.helper = helper != null ? helper : LayoutHelper.create(context, new int[]{1, 1}, new int[]{1, 1});
        control = 24 * getResources().getDisplayMetrics().density;
    }

    // Safe on a detached view: deleted overlays stay in the caller's list.
    public void hideControls() {
        invalidate();
    }

    protected abstract void onTap(MotionEvent event);

    // Shows the border and corner controls and reaches performClick.
    protected void select() {
        selected = true;
        invalidate();
        performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                if (moved || Math.abs(dx) + Math.abs(dy) > control / 4) {
                    moved = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved)
                    onTap(event);
                return true;
        }
        return false;
    }
}
