package com.evsaria.mspm.utils.magicbrush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evsaria.mspm.activities.NDES_MagBrushActivity;

import java.util.ArrayList;

/**
 * Transparent drawing layer of the magic brush screen. A drag stamps the chosen brush image along
 * the finger path; in ERASE mode it clears round spots of the eraser size instead. Strokes live in
 * their own bitmap, so erasing and reset never touch the photo underneath.
 */
public class NDES_DrawView extends View {
    public enum Mode { PAINT, ERASE }

    public Mode mode = Mode.PAINT;
    /**
     * True while the last touch was made in erase mode; NDES_MagBrushActivity.updateEraserVisibility
     * then keeps the brush panel hidden.
     */
    public static boolean isActive;
    // A stamp is penSize * 3 dp wide, so the size slider's 14..8 gives 42..24 dp.
    static final int STAMP_DP = 3;
    private final ArrayList<Bitmap> stamps = new ArrayList<>();
    private int penSize = 14, stampIndex;
    private Bitmap layer, stroke;
    private Canvas layerCanvas, strokeCanvas;
    private final Paint stampPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public NDES_DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Copies the stamp images (the caller reuses its list); null entries from failed decodes are skipped. */
    public void setBitmap(ArrayList<Bitmap> bitmaps) {
        stamps.clear();
        for (Bitmap b : bitmaps) if (b != null) stamps.add(b);
    }

    public void setPenBrushSize(int size) {
        penSize = size;
    }

    /** Opacity of the strokes drawn from now on (0..1); the view itself keeps its own alpha. */
    @Override
    public void setAlpha(float alpha) {
        alphaPaint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
    }

    /** Clears all strokes. */
    public void reset() {
        if (layer != null) {
            layer.eraseColor(Color.TRANSPARENT);
            stroke.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    int stampSize() {
        return Math.max(1, Math.round(penSize * STAMP_DP * getResources().getDisplayMetrics().density));
    }

    int eraserSize() {
        int progress = NDES_MagBrushActivity.eraser_seek != null ? NDES_MagBrushActivity.eraser_seek.getProgress() : 25;
        return Math.max(1, Math.round(progress * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        stroke = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        strokeCanvas = new Canvas(stroke);
        if (old != null) layerCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer == null) return;
        canvas.drawBitmap(layer, 0, 0, null);
        canvas.drawBitmap(stroke, 0, 0, alphaPaint);
    }

    private void dab(float x, float y) {
        if (mode == Mode.ERASE) {
            layerCanvas.drawCircle(x, y, eraserSize() / 2f, erasePaint);
        } else if (!stamps.isEmpty()) {
            Bitmap b = stamps.get(stampIndex++ % stamps.size());
            float w = stampSize(), h = w * b.getHeight() / b.getWidth();
            strokeCanvas.drawBitmap(b, null, new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2), stampPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layer == null) return false;
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isActive = mode == Mode.ERASE;
            NDES_MagBrushActivity.updateEraserVisibility(true);
            dab(x, y);
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Dabs every third of a stamp (or eraser) width, so a fast drag leaves no gaps.
            float step = Math.max(1f, (mode == Mode.ERASE ? eraserSize() : stampSize()) / 3f);
            float dx = x - lastX, dy = y - lastY, dist = (float) Math.hypot(dx, dy);
            int n = (int) (dist / step);
            for (int i = 1; i <= n; i++) dab(lastX + dx * i * step / dist, lastY + dy * i * step / dist);
            if (n > 0) {
                lastX += dx * n * step / dist;
                lastY += dy * n * step / dist;
            }
            if (action != MotionEvent.ACTION_MOVE) {
                // The finished stroke joins the others at the opacity chosen for it.
                layerCanvas.drawBitmap(stroke, 0, 0, alphaPaint);
                stroke.eraseColor(Color.TRANSPARENT);
                NDES_MagBrushActivity.updateEraserVisibility(false);
            }
        }
        invalidate();
        return true;
    }
}
