package com.evsaria.mspm.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.utils.NDES_OverlayView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the overlays of an NDES_EditorView and renders the photo with them into a file.
 */
public class PhotoEditor {
    /**
     * Every overlay on the photo. The caller lists its clip art and text art itself after
     * addViewToParent; addEmoji lists emoji here too, so any overlay makes the tools save first.
     */
    public List<View> addedViews = new ArrayList<>();
    private final List<View> emojiViews = new ArrayList<>();
    private final Context context;
    private final NDES_EditorView parentView;
    private final boolean transparencyEnabled;
    private EditorListener listener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        transparencyEnabled = builder.transparencyEnabled;
    }

    // Attached only once an image has loaded, so every call below checks for null.
    public void setOnPhotoEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * Only attaches the view, centred on the editor; it is not added to addedViews here.
     */
    public void addViewToParent(View view, NDES_ViewType type) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(view, params);
        if (listener != null)
            listener.onViewTypeIndexChanged(type, addedViews.size() + 1);
    }

    /**
     * Adds an emoji (the text the sticker sheet hands over) as an overlay. A drag moves it as it
     * moves a sticker; a tap selects it and shows its border and close icon; the close icon
     * removes it.
     */
    public void addEmoji(String emoji) {
        final View view = LayoutInflater.from(context).inflate(R.layout.ndes_view_emoji, parentView, false);
        ((TextView) view.findViewById(R.id.tv_emoji)).setText(emoji);
        final FrameLayout border = view.findViewById(R.id.fl_border);
        final ImageView close = view.findViewById(R.id.iv_close);
        view.setOnTouchListener(new NDES_OverlayView.DragTouchListener(context));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                border.setBackgroundResource(R.drawable.tempsquare_border);
                close.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onViewTypeChanged(NDES_ViewType.EMOJI);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentView.removeView(view);
                addedViews.remove(view);
                emojiViews.remove(view);
                if (listener != null)
                    listener.onViewRemoved(addedViews.size());
            }
        });
        addViewToParent(view, NDES_ViewType.EMOJI);
        addedViews.add(view);
        emojiViews.add(view);
    }

    public List<View> getEmojiViews() {
        return emojiViews;
    }

    /**
     * Removes every overlay from the editor, deleted ones included, and empties both lists.
     */
    public void clearAllViews() {
        for (View view : addedViews)
            parentView.removeView(view);
        addedViews.clear();
        emojiViews.clear();
    }

    /**
     * Draws the editor into a bitmap the size of the source photo, so the photo keeps its pixels
     * and the overlays land where they show, and writes it as PNG over imagePath. The callback
     * is posted to the UI thread.
     */
    public void saveAsFile(final String imagePath, final OnSaveListener onSaveListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            ImageView source = parentView.getSource();
            Drawable drawable = source.getDrawable();
            Bitmap photo = ((BitmapDrawable) drawable).getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!transparencyEnabled)
                canvas.drawColor(Color.WHITE);
            // Undo the view's placement of the photo: editor coordinates -> photo pixels.
            Matrix toView = new Matrix(source.getImageMatrix());
            toView.postTranslate(source.getLeft() + source.getPaddingLeft(), source.getTop() + source.getPaddingTop());
            Matrix toPhoto = new Matrix();
            toView.invert(toPhoto);
            canvas.scale(photo.getWidth() / (float) drawable.getIntrinsicWidth(), photo.getHeight() / (float) drawable.getIntrinsicHeight());
            canvas.concat(toPhoto);
            parentView.draw(canvas);
            FileOutputStream out = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSaveListener.onSuccess(imagePath);
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSaveListener.onFailure(e);
                }
            });
        }
    }

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final NDES_EditorView parentView;
        private boolean transparencyEnabled = true;

        public Builder(Context context, NDES_EditorView parentView) {
            this.context = context;
            this.parentView = parentView;
        }

        // Kept: areas of the photo without pixels stay transparent in the saved PNG.
        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
