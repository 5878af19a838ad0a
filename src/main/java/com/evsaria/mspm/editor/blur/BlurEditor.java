package com.evsaria.mspm.editor.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Draws the blurred image over layout_blur, whose background is the sharp original, and leaves a
 * clear focus area (circle or square) where the original shows through. A drag moves the focus
 * area and a pinch sizes it. Modes: 0 shows the original only, 1 square focus, 2 circular focus.
 */
public class BlurEditor {

    private final RelativeLayout layout;
    private final FocusView focusView;
    private Bitmap blurredBitmap;
    private int mode = 2;

    // Focus area in view pixels: its centre and half its size. radius 0 means "not placed yet".
    private float centerX, centerY, radius;
    private float lastX, lastY, lastSpan;

    public BlurEditor(Context context, RelativeLayout layout) {
        this.layout = layout;
        this.focusView = new FocusView(context);
    }

    /**
     * The caller passes the same blurred bitmap twice; the second one is not needed here. Unless
     * keepFocus is set, the focus area goes back to the middle. The view joins layout_blur on the
     * first call, in place of any older editor's view.
     */
    public void updateImages(boolean keepFocus, Bitmap blurred, Bitmap unused) {
        blurredBitmap = blurred;
        if (!keepFocus) {
            radius = 0;
        }
        if (focusView.getParent() == null) {
            layout.removeAllViews();
            layout.addView(focusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void refresh() {
        focusView.invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        focusView.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        focusView.invalidate();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        placeFocus();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A lifted finger restarts the drag from the remaining one.
                int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        radius = Math.max(10, radius * span / lastSpan);
                    }
                    lastSpan = span;
                } else {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                focusView.invalidate();
                break;
        }
        return true;
    }

    // Puts the focus area in the middle, a quarter of the shorter side in size, once there is a size.
    private void placeFocus() {
        if (radius == 0 && focusView.getWidth() > 0) {
            centerX = focusView.getWidth() / 2f;
            centerY = focusView.getHeight() / 2f;
            radius = Math.min(focusView.getWidth(), focusView.getHeight()) / 4f;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The blurred image, stretched like the background, with the focus area cut out. */
    private class FocusView extends View {

        FocusView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            placeFocus();
            if (blurredBitmap == null || mode == 0 || radius == 0) {
                return;
            }
            Path focus = new Path();
            if (mode == 1) {
                focus.addRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, Path.Direction.CW);
            } else {
                focus.addCircle(centerX, centerY, radius, Path.Direction.CW);
            }
            // An inverse fill type clips to everything outside the focus area.
            focus.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.save();
            canvas.clipPath(focus);
            canvas.drawBitmap(blurredBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            canvas.restore();
        }
    }
}
