package com.evsaria.mspm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker bitmap over the photo. A drag moves it, a tap selects it (border and delete corner
 * shown) and reaches performClick, and a tap on the delete corner of a selected sticker asks the
 * listener to remove it: the view is still attached when onDelete runs.
 */
public class NDES_ClipArt extends NDES_OverlayView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int width, height;
    private ClipArtListener listener;

    public interface ClipArtListener {
        void onDelete(View view);

        void onEdit(View view);
    }

    public NDES_ClipArt(Context context, LayoutHelper helper) {
        super(context, helper);
    }

    // type and name come with the sticker but do not change how it is drawn.
    public void setContent(JSONResponse.ClipArtEntity entity, Bitmap bitmap, int type, String name) {
        this.bitmap = bitmap;
        width = entity.width > 0 ? (int) helper.mapX(entity.width) : bitmap.getWidth();
        height = width * bitmap.getHeight() / bitmap.getWidth();
        setTranslationX(helper.mapX(entity.x));
        setTranslationY(helper.mapY(entity.y));
        requestLayout();
    }

    public void setOnClipArtListner(ClipArtListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width + (int) control, height + (int) control);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = control / 2;
        canvas.drawBitmap(bitmap, null, new RectF(half, half, half + width, half + height), paint);
        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(half, half, half + width, half + height, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(half, half, half, paint);
        }
    }

    @Override
    protected void onTap(MotionEvent event) {
        if (selected && event.getX() < control && event.getY() < control) {
            if (listener != null)
                listener.onDelete(this);
        } else {
            select();
        }
    }
}
