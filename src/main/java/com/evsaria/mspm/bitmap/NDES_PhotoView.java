/*
 * ImageView with the constructors used from code and from layout inflation; setImage just forwards
 * to setImageBitmap.
 */
package com.evsaria.mspm.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture view of the art screen's effects area.
 */
public class NDES_PhotoView extends ImageView {

    public NDES_PhotoView(Context context) {
        super(context);
    }

    public NDES_PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
