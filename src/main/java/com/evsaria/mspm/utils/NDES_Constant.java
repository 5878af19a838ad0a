package com.evsaria.mspm.utils;

import android.Manifest;
import android.os.Environment;

/**
 * Names, request codes and paths shared by the screens. Every hand-off between screens goes
 * through the paths below, so the working image is one file W in one directory D.
 */
public class NDES_Constant {

    // One directory D for the working files and the user's MSPE_ saves; AppUtils hands it out.
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MSPE/";

    // The working image W: the suit editor writes it, the final screen and every tool read it.
    public static final String IMAGE_NAME = "image";
    public static final String IMAGE_PATH = BASE_DIR + IMAGE_NAME + ".png";

    // Suit editor -> auto eraser, and the eraser's result back.
    public static final String ERASE_FILE_NAME = "erase";
    public static final String ERASE_IMAGE_PATH = BASE_DIR + ERASE_FILE_NAME + ".png";
    public static final String ERASED_FILE_NAME = "erased";
    public static final String ERASED_IMAGE_PATH = BASE_DIR + ERASED_FILE_NAME + ".png";

    // UCrop output in the cache directory; it carries its own extension.
    public static final String CROPPED_IMAGE_NAME = "cropped.jpg";

    // 1 = gallery, 2 = camera; set before the picker opens.
    public static int KIND_REQUEST = 1;

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    // [0] must stay WRITE: a grant of [0] repeats the pending save.
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final int REQUEST_STORAGE_PERMISSION = 101;
    public static final int REQUEST_APP_SETTINGS = 103;

    // The suit editor and the final screen share the "already asked" flag.
    public static final String PERMISSION_PREFS = "permission_prefs";
    public static final String APP_PREFS = "app_prefs";

    public static final String TOP_MENU = "top";
    public static final String BOTTOM_MENU = "bottom";

    public static final int CLIP_ART_TYPE = 1;
}
