package com.evsaria.mspm.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A line of text over the photo. A drag moves it, a tap selects it (border, delete corner top
 * left, edit corner top right) and reaches performClick. Unlike NDES_ClipArt it removes itself
 * on delete before telling the listener; edit hands its current values to the listener.
 */
public class NDES_TextArtView extends NDES_OverlayView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controls = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private TextArtListener listener;

    public interface TextArtListener {
        void onDelete(View view);

        void onEdit(View view, String text, int textColor, Typeface font);
    }

    public NDES_TextArtView(Context context, LayoutHelper helper) {
        super(context, helper);
    }

    // The caller already turns style 2 into a transparent colour, so style needs no more work.
    public void setContent(JSONResponse.TextArtEntity entity, String text, int color, Typeface font, int style) {
        paint.setTextSize(helper.mapY(entity.size));
        setTranslationX(helper.mapX(entity.x));
        setTranslationY(helper.mapY(entity.y));
        updateText(text, color, font, color);
    }

    // The fourth value repeats the text colour at the only call site; it is not drawn apart.
    public void updateText(String text, int color, Typeface font, int strokeColor) {
        this.text = text;
        paint.setColor(color);
        paint.setTypeface(font);
        requestLayout();
        invalidate();
    }

    public void setOnTextArtListener(TextArtListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        setMeasuredDimension((int) (paint.measureText(text) + control), (int) (metrics.descent - metrics.ascent + control));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = control / 2;
        canvas.drawText(text, half, half - paint.getFontMetrics().ascent, paint);
        if (selected) {
            controls.setStyle(Paint.Style.STROKE);
            controls.setColor(Color.WHITE);
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, controls);
            controls.setStyle(Paint.Style.FILL);
            controls.setColor(Color.RED);
            canvas.drawCircle(half, half, half, controls);
            controls.setColor(Color.BLUE);
            canvas.drawCircle(getWidth() - half, half, half, controls);
        }
    }

    @Override
    protected void onTap(MotionEvent event) {
        boolean top = event.getY() < control;
        if (selected && top && event.getX() < control) {
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
            if (listener != null)
                listener.onDelete(this);
        } else if (selected && top && event.getX() > getWidth() - control) {
            if (listener != null)
                listener.onEdit(this, text, paint.getColor(), paint.getTypeface());
        } else {
            select();
        }
    }
}
