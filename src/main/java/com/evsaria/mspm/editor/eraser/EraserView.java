package com.evsaria.mspm.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.evsaria.mspm.activities.NDES_EraserActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The auto eraser's canvas. It edits its own copy of the photo: mode 2 (Auto) clears the pixels
 * near the brush point whose colour is close to the first touched one, mode 4 (Restore) paints
 * the original back from NDES_EraserActivity.backgroundShader. Other modes only draw.
 */
public class EraserView extends View {

    public interface ActionCallback {
        void onActionStateChanged(int state);

        void onProcessingStateChanged(int state);
    }

    public interface UndoRedoCallback {
        void onUndoStateChanged(boolean enabled, int count);

        void onRedoStateChanged(boolean enabled, int count);
    }

    /** One gesture: the pixels of its dirty rectangle before and after. */
    private static class Edit {
        Rect rect;
        int[] before, after;
        // Auto only, so applyThreshold can replay the gesture.
        ArrayList<PointF> points;
        int colour;
        float radius;
    }

    private Bitmap bitmap;
    private int mode = 0, radius = 20, threshold = 30, offset = 0;
    private float scale = 1f;
    private boolean touchEnabled = false;
    private ShaderView shaderView;
    private UndoRedoCallback undoRedoListener;
    private ActionCallback actionListener;
    private final ArrayList<Edit> undoList = new ArrayList<>(), redoList = new ArrayList<>();
    // The gesture in progress.
    private Bitmap snapshot;
    private Rect dirty;
    private Edit current;
    private PointF last;
    private final Paint restorePaint = new Paint();

    public EraserView(Context context) {
        super(context);
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        // Whole pixels: with the half pixel that brush() adds, every pixel that erase cleared.
        restorePaint.setAntiAlias(false);
    }

    // The caller recycles its bitmap right after, so the pixels are copied.
    public void setImageBitmap(Bitmap b) {
        bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        undoList.clear();
        redoList.clear();
        requestLayout();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setMODE(int m) { mode = m; }

    public void setOffset(int o) { offset = o; }

    public int getOffset() { return offset; }

    public void setRadius(int r) { radius = r; }

    public void setThreshold(int t) { threshold = t; }

    // main_rel's zoom: radius and offset are screen pixels, so they shrink in bitmap pixels.
    public void updateScale(float s) { scale = s > 0 ? s : 1f; }

    public void setShaderView(ShaderView v) { shaderView = v; }

    public void setActionListener(ActionCallback l) { actionListener = l; }

    public void setUndoRedoListener(UndoRedoCallback l) {
        undoRedoListener = l;
        fireUndoRedo();
    }

    /** A copy of the edited photo, erased areas transparent. Called off the UI thread. */
    public Bitmap getFinalBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || bitmap == null || (mode != 2 && mode != 4)) return false;
        // The brush point sits offset screen pixels below the finger (above when negative).
        PointF p = new PointF(event.getX(), event.getY() + offset / scale);
        float r = radius / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (actionListener != null) actionListener.onActionStateChanged(0);
                snapshot = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                dirty = new Rect();
                current = new Edit();
                current.radius = r;
                current.points = new ArrayList<>();
                last = null;
                brush(p, r);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) brush(p, r);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) endGesture();
                if (actionListener != null) actionListener.onActionStateChanged(1);
                break;
        }
        showCursor(p, event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_MOVE);
        invalidate();
        return true;
    }

    private void brush(PointF p, float r) {
        Rect box = new Rect((int) (p.x - r) - 2, (int) (p.y - r) - 2, (int) (p.x + r) + 3, (int) (p.y + r) + 3);
        if (mode == 2) {
            current.points.add(p);
            erase(p, r, current);
        } else {
            if (NDES_EraserActivity.backgroundShader == null) return;
            restorePaint.setShader(NDES_EraserActivity.backgroundShader);
            // Half a pixel more than erase's reach, so the drawn edge takes in each centre within r.
            restorePaint.setStrokeWidth(2 * r + 1);
            Canvas c = new Canvas(bitmap);
            if (last == null) c.drawCircle(p.x, p.y, r + 0.5f, restorePaint);
            else {
                c.drawLine(last.x, last.y, p.x, p.y, restorePaint);
                box.union((int) (last.x - r) - 2, (int) (last.y - r) - 2, (int) (last.x + r) + 3, (int) (last.y + r) + 3);
            }
            last = p;
        }
        if (box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) dirty.union(box);
    }

    /**
     * Flood from p through the pixels within r whose colour is within threshold of the gesture's
     * colour (the first opaque pixel touched), clearing them. Cleared pixels let the flood pass.
     * Distances are taken to pixel centres, as the restore brush covers them.
     */
    private void erase(PointF p, float r, Edit e) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cx = (int) p.x, cy = (int) p.y;
        if (cx < 0 || cy < 0 || cx >= w || cy >= h) return;
        if (e.colour == 0) e.colour = bitmap.getPixel(cx, cy);
        if (e.colour == 0) return;
        int x0 = Math.max(0, (int) Math.floor(p.x - r)), y0 = Math.max(0, (int) Math.floor(p.y - r));
        int bw = Math.min(w, (int) Math.ceil(p.x + r) + 1) - x0, bh = Math.min(h, (int) Math.ceil(p.y + r) + 1) - y0;
        int[] px = new int[bw * bh];
        bitmap.getPixels(px, 0, bw, x0, y0, bw, bh);
        boolean[] seen = new boolean[px.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add((cx - x0) + (cy - y0) * bw);
        while (!queue.isEmpty()) {
            int i = queue.poll();
            if (seen[i]) continue;
            seen[i] = true;
            int x = i % bw, y = i / bw;
            float dx = x + x0 + 0.5f - p.x, dy = y + y0 + 0.5f - p.y;
            if (dx * dx + dy * dy > r * r) continue;
            if (Color.alpha(px[i]) != 0 && !isNear(px[i], e.colour, threshold)) continue;
            px[i] = Color.TRANSPARENT;
            if (x > 0) queue.add(i - 1);
            if (x < bw - 1) queue.add(i + 1);
            if (y > 0) queue.add(i - bw);
            if (y < bh - 1) queue.add(i + bw);
        }
        bitmap.setPixels(px, 0, bw, x0, y0, bw, bh);
    }

    // Every colour channel differs by at most t.
    static boolean isNear(int a, int b, int t) {
        return Math.abs(Color.red(a) - Color.red(b)) <= t && Math.abs(Color.green(a) - Color.green(b)) <= t
                && Math.abs(Color.blue(a) - Color.blue(b)) <= t;
    }

    private void endGesture() {
        if (!dirty.isEmpty()) {
            current.rect = dirty;
            current.before = pixels(snapshot, dirty);
            current.after = pixels(bitmap, dirty);
            if (mode != 2) current.points = null;
            undoList.add(current);
            redoList.clear();
            fireUndoRedo();
        }
        snapshot.recycle();
        snapshot = null;
        current = null;
    }

    /** Re-runs the last Auto gesture with the current threshold, if it is still the last edit. */
    public void applyThreshold() {
        if (undoList.isEmpty()) return;
        Edit e = undoList.get(undoList.size() - 1);
        if (e.points == null) return;
        setPixels(e.rect, e.before);
        for (PointF p : e.points) erase(p, e.radius, e);
        e.after = pixels(bitmap, e.rect);
        invalidate();
    }

    public void undo() {
        if (undoList.isEmpty()) return;
        Edit e = undoList.remove(undoList.size() - 1);
        setPixels(e.rect, e.before);
        redoList.add(e);
        fireUndoRedo();
        invalidate();
    }

    public void redo() {
        if (redoList.isEmpty()) return;
        Edit e = redoList.remove(redoList.size() - 1);
        setPixels(e.rect, e.after);
        undoList.add(e);
        fireUndoRedo();
        invalidate();
    }

    private static int[] pixels(Bitmap b, Rect r) {
        int[] px = new int[r.width() * r.height()];
        b.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
        return px;
    }

    private void setPixels(Rect r, int[] px) {
        bitmap.setPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
    }

    private void fireUndoRedo() {
        if (undoRedoListener == null) return;
        undoRedoListener.onUndoStateChanged(!undoList.isEmpty(), undoList.size());
        undoRedoListener.onRedoStateChanged(!redoList.isEmpty(), redoList.size());
    }

    // The cursor lives in the unzoomed ShaderView: map the brush point through main_rel's zoom.
    private void showCursor(PointF p, boolean show) {
        if (shaderView == null) return;
        int[] me = new int[2], sv = new int[2];
        getLocationInWindow(me);
        shaderView.getLocationInWindow(sv);
        shaderView.setCursor(me[0] - sv[0] + p.x * scale, me[1] - sv[1] + p.y * scale, radius, show);
    }
}
