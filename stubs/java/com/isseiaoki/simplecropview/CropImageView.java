// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (not served). Written from its callers.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.InputStream;

/**
 * An ImageView with a crop frame over the shown image. The frame is kept as fractions of the image
 * (starting as a centred 80% frame, reset whenever the image changes); dragging inside it moves it,
 * dragging near a corner resizes it. A crop takes the same fractions of the source image at its
 * own resolution.
 */
public class CropImageView extends ImageView {

    private static final float INITIAL_FRAME = 0.8f;
    private static final float MIN_FRAME = 0.1f;

    // Frame in fractions of the image: left, top, right, bottom.
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float touchSlop;
    private int compressQuality = 100;

    // Drag state: which edges follow the finger, and the last touch point.
    private boolean moveLeft, moveTop, moveRight, moveBottom;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        dimPaint.setColor(0x88000000);
        resetFrame();
    }

    /**
     * JPEG quality for saving crops. This stand-in never saves, so the value is only kept.
     */
    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    /**
     * Starts a crop of the image at sourceUri (null crops the shown image) with the current frame.
     */
    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    /**
     * The part of the shown image under the frame, at the image's resolution, or null when no image
     * is shown.
     */
    public Bitmap getCroppedBitmap() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap src;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            src = ((BitmapDrawable) d).getBitmap();
        } else {
            src = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(src);
            Rect old = new Rect(d.getBounds());
            d.setBounds(0, 0, src.getWidth(), src.getHeight());
            d.draw(c);
            d.setBounds(old);
        }
        return cropFraction(src);
    }

    /**
     * A pending crop; execute runs it off the main thread and calls back on the main thread.
     */
    public class CropRequest {
        private final Uri sourceUri;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        public void execute(final CropCallback callback) {
            final RectF at = new RectF(frame);
            final Handler main = new Handler(Looper.getMainLooper());
            final Bitmap shown = sourceUri == null ? getCroppedBitmap() : null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = shown;
                    Throwable error = null;
                    try {
                        if (sourceUri != null) {
                            Bitmap src;
                            try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri)) {
                                src = BitmapFactory.decodeStream(in);
                            }
                            if (src == null) {
                                throw new IllegalArgumentException("Cannot decode " + sourceUri);
                            }
                            result = cropFraction(src, at);
                        } else if (result == null) {
                            throw new IllegalStateException("No image to crop");
                        }
                    } catch (Throwable t) {
                        error = t;
                    }
                    final Bitmap cropped = result;
                    final Throwable failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onError(failure);
                            } else {
                                callback.onSuccess(cropped);
                            }
                        }
                    });
                }
            }, "CropImageView").start();
        }
    }

    private Bitmap cropFraction(Bitmap src) {
        return cropFraction(src, frame);
    }

    private static Bitmap cropFraction(Bitmap src, RectF f) {
        int w = src.getWidth();
        int h = src.getHeight();
        int left = Math.round(f.left * w);
        int top = Math.round(f.top * h);
        int right = Math.max(left + 1, Math.min(w, Math.round(f.right * w)));
        int bottom = Math.max(top + 1, Math.min(h, Math.round(f.bottom * h)));
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
    }

    private void resetFrame() {
        float m = (1 - INITIAL_FRAME) / 2;
        frame.set(m, m, 1 - m, 1 - m);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can get here before the fields are set.
        if (dimPaint != null) {
            resetFrame();
            invalidate();
        }
    }

    /**
     * Where the image is drawn, in view coordinates, or null when there is no image.
     */
    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private RectF frameRect(RectF img) {
        return new RectF(img.left + frame.left * img.width(), img.top + frame.top * img.height(),
                img.left + frame.right * img.width(), img.top + frame.bottom * img.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF img = imageRect();
        if (img == null) {
            return;
        }
        RectF f = frameRect(img);
        // Dims the image above, below, left and right of the frame, then outlines the frame.
        canvas.drawRect(img.left, img.top, img.right, f.top, dimPaint);
        canvas.drawRect(img.left, f.bottom, img.right, img.bottom, dimPaint);
        canvas.drawRect(img.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, img.right, f.bottom, dimPaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF img = imageRect();
        if (img == null || img.width() <= 0 || img.height() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = frameRect(img);
                boolean nearLeft = Math.abs(x - f.left) < touchSlop;
                boolean nearRight = Math.abs(x - f.right) < touchSlop;
                boolean nearTop = Math.abs(y - f.top) < touchSlop;
                boolean nearBottom = Math.abs(y - f.bottom) < touchSlop;
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    // A corner: its two edges follow the finger.
                    moveLeft = nearLeft;
                    moveRight = !nearLeft;
                    moveTop = nearTop;
                    moveBottom = !nearTop;
                } else if (f.contains(x, y)) {
                    moveLeft = moveRight = moveTop = moveBottom = true;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragBy((x - lastX) / img.width(), (y - lastY) / img.height());
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the dragged edges by dx, dy (fractions of the image), keeping the frame inside the image
     * and at least MIN_FRAME wide and high.
     */
    private void dragBy(float dx, float dy) {
        if (moveLeft && moveRight) {
            dx = Math.max(-frame.left, Math.min(1 - frame.right, dx));
            frame.left += dx;
            frame.right += dx;
        } else if (moveLeft) {
            frame.left = Math.max(0, Math.min(frame.right - MIN_FRAME, frame.left + dx));
        } else if (moveRight) {
            frame.right = Math.min(1, Math.max(frame.left + MIN_FRAME, frame.right + dx));
        }
        if (moveTop && moveBottom) {
            dy = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
            frame.top += dy;
            frame.bottom += dy;
        } else if (moveTop) {
            frame.top = Math.max(0, Math.min(frame.bottom - MIN_FRAME, frame.top + dy));
        } else if (moveBottom) {
            frame.bottom = Math.min(1, Math.max(frame.top + MIN_FRAME, frame.bottom + dy));
        }
    }
}
