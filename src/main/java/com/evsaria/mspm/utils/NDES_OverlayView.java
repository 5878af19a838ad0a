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
    private final DragTouchListener drag;

    NDES_OverlayView(Context context, LayoutHelper helper) {
        super(context);
        // The helper is null for overlays added before the editor was laid out.
        this.helper = helper != null ? helper : LayoutHelper.create(context, new int[]{1, 1}, new int[]{1, 1});
        control = 24 * getResources().getDisplayMetrics().density;
        drag = new DragTouchListener(context) {
            @Override
            protected void onTap(View view, MotionEvent event) {
                NDES_OverlayView.this.onTap(event);
            }
        };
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
        return drag.onTouch(this, event);
    }

    /**
     * Moves the view it is set on by a drag of more than a quarter of a corner control; a touch
     * that did not move is a tap, which clicks the view. The emoji overlays use it as it is.
     */
    public static class DragTouchListener implements OnTouchListener {
        private final float slop;
        private float lastX, lastY;
        private boolean moved;

        public DragTouchListener(Context context) {
            slop = 6 * context.getResources().getDisplayMetrics().density;
        }

        protected void onTap(View view, MotionEvent event) {
            view.performClick();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                    if (moved || Math.abs(dx) + Math.abs(dy) > slop) {
                        moved = true;
                        view.setTranslationX(view.getTranslationX() + dx);
                        view.setTranslationY(view.getTranslationY() + dy);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved)
                        onTap(view, event);
                    return true;
            }
            return false;
        }
    }
}
