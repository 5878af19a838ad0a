package com.evsaria.mspm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a screen saves or loads. Starting it twice shows one dialog, and
 * dismissing it when it is not showing, or after the screen finished, does nothing.
 */
public class NDES_LoadingDialog {

    private final Activity activity;
    private Dialog dialog;

    public NDES_LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog() {
        if ((dialog != null && dialog.isShowing()) || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
