package com.evsaria.mspm.editor.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Unzoomed overlay above the image: draws the brush cursor that EraserView pushes while a finger is down.
 */
public class ShaderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cx, cy, radius;
    private boolean visible = false;

    public ShaderView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    // Position and radius are in this view's own pixels.
    public void setCursor(float x, float y, float r, boolean show) {
        cx = x;
        cy = y;
        radius = r;
        visible = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (visible) canvas.drawCircle(cx, cy, radius, paint);
    }
}
