package com.evsaria.mspm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The photo layer of the suit editor. In move mode a drag moves and a pinch scales the photo
 * (matrix); in erase mode a drag erases currentBitmap to transparent pixels offsetDistance above
 * the finger. Erase strokes and moves are kept as steps for undo and redo.
 */
public class NDES_BitmapHelper extends View {

    // The contrast slider's starting progress, which leaves the photo unchanged.
    private static final int NEUTRAL_CONTRAST = 100;
    private static final int CURSOR_ALPHA = 90;

    public Bitmap currentBitmap;
    public Matrix matrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public int offsetDistance = 120;
    public boolean isEraseMode, isDrawing;
    public Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float eraseRadius = 20;

    private final Bitmap original;
    private final Canvas eraseCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix initialMatrix = new Matrix();
    private final Matrix gestureStart = new Matrix();
    private boolean initialized;
    private float lastX, lastY, spacing;
    private Path path;

    // One history step: an erase stroke (path in view space, the inverse matrix it was drawn
    // with, its paint) or a move (path null, the matrix after it). count steps are applied.
    private static class Step {
        Path path;
        Matrix m;
        Paint paint;
    }

    private final ArrayList<Step> steps = new ArrayList<>();
    private int count;

    public NDES_BitmapHelper(Context context, Bitmap bitmap) {
        super(context);
        original = bitmap;
        currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(currentBitmap);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(2 * eraseRadius);
        cursorPaint.setColor(Color.RED);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        showOverlays();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void enableMoveMode() {
        isEraseMode = false;
        isDrawing = false;
        showOverlays();
    }

    public void enableEraseMode() {
        isEraseMode = true;
        showOverlays();
    }

    // The activity zeroes these alphas to hide the overlays; a mode switch brings them back.
    private void showOverlays() {
        erasePaint.setAlpha(255);
        cursorPaint.setAlpha(CURSOR_ALPHA);
        outlinePaint.setAlpha(255);
        invalidate();
    }

    public void undo() {
        if (count > 0) {
            count--;
            replay();
        }
    }

    public void redo() {
        if (count < steps.size()) {
            count++;
            replay();
        }
    }

    // Back to the photo as opened, fitted as at first layout; the history is dropped.
    public void reset() {
        steps.clear();
        count = 0;
        replay();
    }

    /**
     * progress / NEUTRAL_CONTRAST is the contrast factor around mid grey: 0 is flat grey, the
     * neutral progress leaves the photo as it is, twice that doubles the contrast.
     */
    public void set_contrast(int progress) {
        float c = progress / (float) NEUTRAL_CONTRAST, t = 128 * (1 - c);
        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0})));
        invalidate();
    }

    // Redraws the photo and the first count erase steps, and takes the last applied move.
    private void replay() {
        currentBitmap.eraseColor(Color.TRANSPARENT);
        eraseCanvas.drawBitmap(original, 0, 0, null);
        matrix.set(initialMatrix);
        for (int i = 0; i < count; i++) {
            Step s = steps.get(i);
            if (s.path == null) {
                matrix.set(s.m);
            } else {
                eraseCanvas.save();
                eraseCanvas.concat(s.m);
                eraseCanvas.drawPath(s.path, s.paint);
                eraseCanvas.restore();
            }
        }
        matrix.invert(inverseMatrix);
        invalidate();
    }

    private void addStep(Path p, Matrix m, Paint paint) {
        while (steps.size() > count) steps.remove(steps.size() - 1);
        Step s = new Step();
        s.path = p;
        s.m = new Matrix(m);
        s.paint = paint;
        steps.add(s);
        count++;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The photo is fitted to the view and centred once, at the first layout.
        if (!initialized && w > 0 && h > 0) {
            float s = Math.min(w / (float) original.getWidth(), h / (float) original.getHeight());
            initialMatrix.setScale(s, s);
            initialMatrix.postTranslate((w - s * original.getWidth()) / 2, (h - s * original.getHeight()) / 2);
            matrix.set(initialMatrix);
            matrix.invert(inverseMatrix);
            initialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(currentBitmap, matrix, bitmapPaint);
        if (isEraseMode && isDrawing) {
            canvas.drawCircle(lastX, lastY, eraseRadius, cursorPaint);
            canvas.drawCircle(lastX, lastY, eraseRadius, outlinePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isEraseMode) {
                    isDrawing = true;
                    path = new Path();
                    path.moveTo(x, y - offsetDistance);
                    path.lineTo(x, y - offsetDistance);
                    erase(x, y - offsetDistance, x, y - offsetDistance);
                } else {
                    gestureStart.set(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                spacing = spacing(e);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int keep = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(keep);
                lastY = e.getY(keep);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isEraseMode && path != null) {
                    path.lineTo(x, y - offsetDistance);
                    erase(lastX, lastY, x, y - offsetDistance);
                } else if (!isEraseMode && e.getPointerCount() > 1) {
                    float d = spacing(e);
                    if (spacing > 0 && d > 0) {
                        matrix.postScale(d / spacing, d / spacing, (x + e.getX(1)) / 2, (y + e.getY(1)) / 2);
                    }
                    spacing = d;
                } else if (!isEraseMode) {
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                matrix.invert(inverseMatrix);
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (isEraseMode && path != null) {
                        addStep(path, inverseMatrix, new Paint(erasePaint));
                    } else if (!isEraseMode && !matrix.equals(gestureStart)) {
                        addStep(null, matrix, null);
                    }
                    path = null;
                }
                invalidate();
                break;
        }
        // While erasing, lastX/lastY is the cursor point; while moving, the finger.
        lastX = x;
        lastY = isEraseMode ? y - offsetDistance : y;
        return true;
    }

    // Erases a segment given in view space from currentBitmap, in bitmap space.
    private void erase(float x0, float y0, float x1, float y1) {
        eraseCanvas.save();
        eraseCanvas.concat(inverseMatrix);
        eraseCanvas.drawLine(x0, y0, x1, y1, erasePaint);
        eraseCanvas.restore();
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }
}
