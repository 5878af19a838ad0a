package com.evsaria.mspm.arteffect;

import android.view.View;

/**
 * Constants of the art screen's effect list.
 */
public class NDES_AppUtils {
    // Visibility given to an effect's lock badge (none of them is locked).
    public static final int GONE = View.GONE;
}
