package com.evsaria.mspm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

/**
 * Messages, permission check, directories, resource lists and the lock rule shared by the
 * screens. The constructor only keeps the context: screens build it in field initializers.
 */
public class AppUtils {

    // Positions below this are free; nothing in the app unlocks the others.
    private static final int FREE_ITEMS = 3;

    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // Like Snackbar.make, a null view throws.
    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void setScreenName(String name) {
        Log.d("AppUtils", "screen " + name);
    }

    public boolean hasStoragePermission() {
        for (String permission : NDES_Constant.STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isUnlocked(int position) {
        return position < FREE_ITEMS;
    }

    // Drawables named key_1, key_2, ... up to the first missing one.
    public ArrayList<Integer> getDrawableList(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        int id;
        while ((id = context.getResources().getIdentifier(key + "_" + (list.size() + 1), "drawable", context.getPackageName())) != 0) {
            list.add(id);
        }
        return list;
    }

    // Every screen opens its tools the same way, so there is one mode.
    public int getOpenMode() {
        return NDES_Constant.MODE_FIRST;
    }

    // The one working directory; callers create files in it directly.
    public String getSaveDirectory() {
        new File(NDES_Constant.BASE_DIR).mkdirs();
        return NDES_Constant.BASE_DIR;
    }

}
