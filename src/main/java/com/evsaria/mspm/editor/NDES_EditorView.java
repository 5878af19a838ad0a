package com.evsaria.mspm.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The editing area: the photo in getSource(), with the overlay views added over it as children.
 */
public class NDES_EditorView extends RelativeLayout {
    private final ImageView source;

    public NDES_EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the view and keeps the photo's aspect ratio (FIT_CENTER), so overlays centred in
        // this view sit on the middle of the photo.
        source = new ImageView(context);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }
}
