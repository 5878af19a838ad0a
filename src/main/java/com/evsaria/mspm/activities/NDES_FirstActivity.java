/*
 * Decodes the image file named by the launching intent's data Uri and edits it in an
 * NDES_BitmapHelper view placed in rl_main. Two header bars pass the tapped position into
 * click_method, which runs move, erase, opacity and contrast, undo, redo, reset, suit overlay,
 * background, "auto" and "next" by menu and position. "Auto" writes the helper's current bitmap to
 * a file and starts NDES_EraserActivity for request 200; its result replaces the helper with a new
 * one. "Next" draws rl_all into a PNG and opens NDES_FinalActivity. Interstitial and native ads
 * run before saves and before a suit or background is applied.
 */
package com.evsaria.mspm.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.NDES_BottomHeaderAdapter;
import com.evsaria.mspm.adapter.NDES_FirstHeaderAdapter;
import com.evsaria.mspm.adapter.NDES_Suit_BG_Adapter;
import com.evsaria.mspm.interfc.RecyclerTouchListener;
import com.evsaria.mspm.model.HeaderItem;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_BitmapHelper;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Shared state works like this: NDESBitmapHelper holds the image being edited and is replaced
 * whenever a new bitmap arrives. lastTouchedId tells the thumbnail strip which large list a tap
 * applies to. The dialog field holds the latest native-ad dialog so its delayed runnable and ad
 * callbacks can reach it.
 */
public class NDES_FirstActivity extends AppCompatActivity {

    /**
     * Created and first loaded in onCreate. Its onAdClosed listener loads a new ad after each
     * display, so one shown ad fetches the next.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Index into suit_large shown at startup; largesuit(1) shows the second entry of that list.
     */
    int defaultSuitIndex = 1;
    /**
     * Suit thumbnails and full-size suits are filled lazily from utils.getDrawableList on first
     * use and carry no leading placeholder, so thumbnail position n applies suit_large.get(n).
     */
    ArrayList<Integer> suit_small = new ArrayList<>();
    ArrayList<Integer> suit_large = new ArrayList<>();
    /**
     * Both background lists start with the placeholder 123 before the real drawables, so index 0
     * is the gallery tile and thumbnail position n lines up with background_large.get(n); for
     * example position 3 is the third real background in each list.
     */
    ArrayList<Integer> background_small = new ArrayList<>();
    ArrayList<Integer> background_large = new ArrayList<>();
    /**
     * rv_header is the top bar (opacity, reset, undo, redo, next), rv_bottom the bottom bar (move,
     * suit, erase, background, auto), and rv_suit_back the one strip reused for both suit and
     * background thumbnails.
     */
    RecyclerView rv_header,rv_bottom,rv_suit_back;
    /**
     * Rebuilt by Top and Bottom; the order of items in each list is the position that click_method
     * switches on, so reordering them changes which action a tap runs.
     */
    List<HeaderItem> top_icon = new ArrayList<>();
    List<HeaderItem> bottom_icon = new ArrayList<>();
    /**
     * rl_main hosts the helper view and is emptied before a new helper is added; rl_all is the
     * container drawn into the saved "next" image.
     */
    RelativeLayout rl_main,rl_all;
    /**
     * Wired in op_con: distance sets the helper's offsetDistance, erase sets the eraser stroke
     * width, opacity sets view alpha and contrast calls set_contrast.
     */
    AppCompatSeekBar sb_distance,sb_erase,sb_opacity,sb_contrast;
    /**
     * Replaced in onCreate, after the eraser result and on reset after an erase; other methods
     * read and write its public fields (matrix, inverseMatrix, paints, mode flags, currentBitmap)
     * directly.
     */
    NDES_BitmapHelper NDESBitmapHelper;
    /**
     * Panels shown by erase and opacity; VisibilMethod hides both before every click_method
     * dispatch.
     */
    LinearLayout ll_opacity_contrast,ll_erase;
    /**
     * Snackbar anchor; every message path falls back to a toast when this is null.
     */
    View view;
    /**
     * Permission preferences file; it stores a flag under the first storage permission's name once
     * storage access has been requested.
     */
    private SharedPreferences preferences;
    /**
     * 1 while the strip shows suits, 2 while it shows backgrounds. Both strips add a listener to
     * the same rv_suit_back, so a tap may reach listeners set up for either strip; each one reads
     * this value when its delay ends to choose suit or background.
     */
    private int lastTouchedId = 0;
    ImageView iv_suit,iv_background;
    private AppUtils utils;
    /**
     * Default shared preferences, read here only for ad unit ids by key, each with a built-in
     * fallback.
     */
    SharedPreferences prefs;
    private SharedPreferences appPreferences;
    /**
     * Facebook interstitial used when the Google one is not loaded; destroyed in onDestroy.
     */
    private InterstitialAd fb_interstitialAd;
    /**
     * Native-ad dialog from DialogBox_Ad. Each thumbnail tap overwrites it, and the delayed
     * runnable dismisses whatever dialog this field holds when it runs.
     */
    public Dialog dialog;
    /**
     * Short dialog shown for 800 ms before an interstitial is displayed.
     */
    public Dialog dialogad;


    NDES_FirstHeaderAdapter NDESFirstHeaderAdapter;
    NDES_BottomHeaderAdapter NDESBottomHeaderAdapter;
    /**
     * One adapter instance reused for both strips; the third constructor argument is 1 for suits
     * and 2 for backgrounds.
     */
    NDES_Suit_BG_Adapter suitBGAdapter;
    /**
     * Started before a save or eraser result is processed and dismissed on each outcome path,
     * including failures.
     */
    NDES_LoadingDialog loadingDialog;


    /**
     * bitmap holds the photo being edited. erasedBitmap is non-null only while the current image came
     * back from the eraser.
     */
    Bitmap bitmap,erasedBitmap;



    /**
     * Steps run in this order: ads, views, header bars, default suit, initial selection, move-mode
     * dispatch, then image decode and seekbar wiring. A decode failure finishes the activity after
     * a message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lets disk and network work run on the main thread, such as the PNG write in
        // EditFile, which runs on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_ndes_first);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Google interstitial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // The ad unit id is read from preferences by key; the second argument is used only when no
        // value is stored.
        mInterstitialAd.setAdUnitId(prefs.getString("interstitial", "3"));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        fb_interstitialAd = new InterstitialAd(this, prefs.getString("fb_interstitial", "8"));
        fb_interstitialAd.loadAd();

        Intent myIntent = getIntent();
        utils = new AppUtils(this);
        utils.setScreenName("First Activity");
        loadingDialog = new NDES_LoadingDialog(NDES_FirstActivity.this);
        preferences = getSharedPreferences(NDES_Constant.PERMISSION_PREFS, Context.MODE_PRIVATE);
        appPreferences = getSharedPreferences(NDES_Constant.APP_PREFS, Context.MODE_PRIVATE);
        view = findViewById(R.id.content);
        // The Uri's path part is used as a filesystem path, so the intent data must point at a
        // file on disk.
        Uri selectedimg= myIntent.getData();
        File directory = new File(selectedimg.getPath());
        String path = directory.getAbsolutePath();


        rv_header = findViewById(R.id.rv_header);
        rv_bottom = findViewById(R.id.rv_bottom);
        rv_suit_back = findViewById(R.id.rv_suit_back);
        rl_main=findViewById(R.id.rl_main);
        rl_all=findViewById(R.id.rl_all);
        iv_suit=findViewById(R.id.iv_suit);
        iv_background=findViewById(R.id.iv_background);
        sb_distance=findViewById(R.id.sb_distance);
        sb_erase=findViewById(R.id.sb_erase);
        sb_opacity=findViewById(R.id.sb_opacity);
        sb_contrast=findViewById(R.id.sb_contrast);
        ll_opacity_contrast=findViewById(R.id.ll_opacity_contrast);
        ll_erase=findViewById(R.id.ll_erase);

        // Top and Bottom create both header adapters; a failure here is swallowed and the activity
        // carries on.
        try{

            Top();
            Bottom();

        }catch (Exception | OutOfMemoryError ignored) { }

            // Loads suit_large on first use and shows entry defaultSuitIndex in iv_suit.
            largesuit(defaultSuitIndex);

        // setSelectedPosition is called on the adapter classes, not instances; -1 means nothing
        // highlighted, so only the bottom "move" item starts selected.
        NDES_FirstHeaderAdapter.setSelectedPosition(-1);
        NDES_BottomHeaderAdapter.setSelectedPosition(0);
        NDESFirstHeaderAdapter.notifyDataSetChanged();
        NDESBottomHeaderAdapter.notifyDataSetChanged();

        // Hides the panels and calls move(); the helper does not exist yet, so on this call only
        // the hiding takes effect.
        click_method(0, NDES_Constant.BOTTOM_MENU);

        // An empty path ends the activity after a snackbar or toast, with no helper created.
        if(path.isEmpty()){
            if(view!=null) {
                utils.showSnackbar(view,getString(R.string.image_invalid));
                finish();
            } else {
                utils.showToast(getString(R.string.image_invalid));
                finish();
            }
        } else {
            try {
                // decodeFile loads the image at full size and returns null for an unreadable or
                // undecodable file; OutOfMemoryError is caught below.
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // The same five steps recur after the eraser result and on reset: new helper,
                    // add to rl_main, move mode, offsetDistance 120, invalidate. 120 equals
                    // sb_distance progress 60, since the distance listener sets twice the
                    // progress.
                    NDESBitmapHelper = new NDES_BitmapHelper(this, bitmap);
                    rl_main.addView(NDESBitmapHelper);
                    NDESBitmapHelper.enableMoveMode();
                    NDESBitmapHelper.offsetDistance = 120;
                    NDESBitmapHelper.invalidate();
                } else {
                    if (view != null) {
                        utils.showSnackbar(view, getString(R.string.image_invalid));
                    } else {
                        utils.showToast(getString(R.string.image_invalid));
                    }
                    finish();
                }
            } catch (Exception | OutOfMemoryError ignored) { utils.showToast(getString(R.string.something_went_wrong));}

        }
        // The seekbar listeners check for a helper when each event arrives, so wiring them after a
        // failed decode does not throw.
        op_con();

    }


    /**
     * bottom is TOP_MENU or BOTTOM_MENU, compared ignoring case; position is the tapped item's
     * index in top_icon or bottom_icon. Any exception in an action is printed and the tap is
     * dropped.
     */
    private void click_method(int position, String bottom) {
        // handles clicks on every header icon
        try {

            VisibilMethod();
            if ((bottom.equalsIgnoreCase(NDES_Constant.TOP_MENU))) {
                // Opens the opacity/contrast panel, then clearOverlays turns off drawing and erase
                // and hides the cursor, outline and erase paints.
                if (position == 0) {
                    opacity();
                    clearOverlays();

                } else if (position == 1) {
                    resetimg();
                } else if (position == 2) {
                    undo();

                } else if (position == 3) {
                    redo();

                }  else if (position == 4) {
                    clearOverlays();
                    if(suit_large != null && (suit_large.size()>0)) {
                        // With storage permission the loading dialog shows and a worker thread
                        // waits 500 ms. EditFile then runs on the UI thread because it draws
                        // views; the finally block makes it run even when the sleep is
                        // interrupted.
                        if (utils.hasStoragePermission()) {
                            loadingDialog.startLoadingDialog();
                            new Thread() {
                                public void run() {
                                    // short delay before the layout is saved
                                    try {
                                        sleep(500);
                                    } catch (final InterruptedException e) {
                                    } finally {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    EditFile();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });

                                    }

                                }
                            }.start();

                        } else {
                            // Runs only when the system says a rationale is due for both storage
                            // permissions. If the flag is already set, a dialog offers the app
                            // settings screen (REQUEST_APP_SETTINGS); either way the system
                            // request is made again and the flag is set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(NDES_FirstActivity.this, NDES_Constant.STORAGE_PERMISSIONS[0]) && ActivityCompat.shouldShowRequestPermissionRationale(NDES_FirstActivity.this, NDES_Constant.STORAGE_PERMISSIONS[1])) {
                                // Flag example: the first denied attempt finds the flag false, so
                                // it skips the settings dialog, requests and sets the flag; on a
                                // later attempt with a rationale due the settings dialog appears.
                                if (preferences.getBoolean(NDES_Constant.STORAGE_PERMISSIONS[0], false)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getString(R.string.need_storage_permission));
                                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, NDES_Constant.REQUEST_APP_SETTINGS);
                                            utils.showToast(getString(R.string.go_to_setting_grant_location_permission));
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean(NDES_Constant.STORAGE_PERMISSIONS[0], true);
                                    editor.apply();

                                }
                                ActivityCompat.requestPermissions(NDES_FirstActivity.this, NDES_Constant.STORAGE_PERMISSIONS, NDES_Constant.REQUEST_STORAGE_PERMISSION);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean(NDES_Constant.STORAGE_PERMISSIONS[0], true);
                                editor.apply();
                            }
                            // Grant asks for both storage permissions with
                            // REQUEST_STORAGE_PERMISSION. Cancel only closes the prompt.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.need_storage_permission));
                            builder.setMessage(getString(R.string.suit_need_storage_permission));
                            builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(NDES_FirstActivity.this, NDES_Constant.STORAGE_PERMISSIONS, NDES_Constant.REQUEST_STORAGE_PERMISSION);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                            // Every path without permission ends by setting the flag.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(NDES_Constant.STORAGE_PERMISSIONS[0], true);
                            editor.apply();
                        }
                    } else {
                        // Without suits loaded the user stays on this screen with a message.
                        if(view!=null) {
                            utils.showSnackbar(view,getString(R.string.cant_go_without_suit));
                        } else {
                            utils.showToast(getString(R.string.cant_go_without_suit));
                        }
                    }

                }
            } else if ((bottom.equalsIgnoreCase(NDES_Constant.BOTTOM_MENU))) {
                // Bottom bar: 0 move, 1 suit strip, 2 erase, 3 background strip, 4 auto erase.
                if (position == 0) {
                    move();
                } else if (position == 1) {
                    clearOverlays();
                    smallsuit();
                } else if (position == 2) {
                    erase();
                } else if (position == 3) {
                    clearOverlays();
                    smallbackg();
                } else if (position == 4) {

                    // Google first, then Facebook, then no ad. With an ad the save waits until it
                    // is closed. The listener is set after googleInterShow returns; the ad itself
                    // shows 800 ms later, so the listener is in place before the ad appears.
                    if (mInterstitialAd.isLoaded()) {
                        googleInterShow();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Fetches the next interstitial so a later "auto" tap can show
                                // one.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                appPreferences = getSharedPreferences(NDES_Constant.APP_PREFS, Context.MODE_PRIVATE);
                                Bitmap btm = null;
                                try {
                                    // Read inside try so a null helper leaves btm null and ends in
                                    // the toast below instead of a crash.
                                    btm = NDESBitmapHelper.currentBitmap;
                                } catch (Exception ignored) {}

                                if (btm != null) {
                                    // Writes the bitmap on a background thread, then starts
                                    // NDES_EraserActivity with request code 200.
                                    new SaveBitmapTask(btm).execute();

                                } else {
                                    utils.showToast(getString(R.string.something_went_wrong));
                                }
                                // Rebuilds both header bars and clears both highlights.
                                refreshHeaders();
                            }
                        });
                    } else {
                        if (fb_interstitialAd.isAdLoaded()) {
                            fbInterShow();
                            // Set after fbInterShow returns and before its 800 ms delay ends, so
                            // dismissal is caught; only onInterstitialDismissed acts.
                            fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Loads the next Facebook interstitial after this one is
                                    // dismissed.
                                    fb_interstitialAd.loadAd();
                                    appPreferences = getSharedPreferences(NDES_Constant.APP_PREFS, Context.MODE_PRIVATE);
                                    Bitmap btm = null;
                                    try {
                                        btm = NDESBitmapHelper.currentBitmap;
                                    } catch (Exception ignored) {}

                                    if (btm != null) {
                                        new SaveBitmapTask(btm).execute();

                                    } else {
                                        utils.showToast(getString(R.string.something_went_wrong));
                                    }
                                    refreshHeaders();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                        } else {

                            // No ad is ready, so the save and eraser launch start at once.
                            appPreferences = getSharedPreferences(NDES_Constant.APP_PREFS, Context.MODE_PRIVATE);
                            Bitmap btm = null;
                            try {
                                btm = NDESBitmapHelper.currentBitmap;
                            } catch (Exception ignored) {}

                            if (btm != null) {
                                new SaveBitmapTask(btm).execute();

                            } else {
                                utils.showToast(getString(R.string.something_went_wrong));
                            }
                            refreshHeaders();

                        }
                    }



                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights item i in one bar and clears the other with -1; for example (BOTTOM_MENU, 0)
     * clears the top bar and highlights "move". The static setters work without instances, while
     * the notify calls are guarded because an adapter may not have been built.
     */
    private void updateHeaderSelection(String val_1, int i) {
        if (val_1.equalsIgnoreCase(NDES_Constant.TOP_MENU)) {
            NDES_FirstHeaderAdapter.setSelectedPosition(i);
            NDES_BottomHeaderAdapter.setSelectedPosition(-1);
        } else {
            NDES_FirstHeaderAdapter.setSelectedPosition(-1);
            NDES_BottomHeaderAdapter.setSelectedPosition(i);
        }

        if (NDESFirstHeaderAdapter != null)
            NDESFirstHeaderAdapter.notifyDataSetChanged();
        if (NDESBottomHeaderAdapter != null)
            NDESBottomHeaderAdapter.notifyDataSetChanged();
    }

    /**
     * Item order fixes positions 0 to 4 for click_method's top-menu branch; a grid span of 5 puts
     * all five in one row. The "first" argument is passed to the adapter as given.
     */
    private void Top() {
        try {
            if (top_icon != null && top_icon.size() > 0) {
                top_icon.clear();
            }
            top_icon.add(new HeaderItem(getString(R.string.opacity), "", R.drawable.ic_opacity));
            top_icon.add(new HeaderItem(getString(R.string.reset), "", R.drawable.ic_refresh));
            top_icon.add(new HeaderItem(getString(R.string.undo), "", R.drawable.ic_undo));
            top_icon.add(new HeaderItem(getString(R.string.redo), "", R.drawable.ic_redo));
            top_icon.add(new HeaderItem(getString(R.string.next), "", R.drawable.next_icon));
            if (top_icon != null && top_icon.size() > 0) {
                NDESFirstHeaderAdapter = new NDES_FirstHeaderAdapter(this, top_icon,"first");
                rv_header.setAdapter(NDESFirstHeaderAdapter);
                rv_header.setLayoutManager(new GridLayoutManager(this, 5));
                rv_header.addOnItemTouchListener(new RecyclerTouchListener(this, rv_header, new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only the bottom highlight is cleared here; the top bar's selected
                        // position is left as it was.
                        NDES_BottomHeaderAdapter.setSelectedPosition(-1);
                        NDESFirstHeaderAdapter.notifyDataSetChanged();
                        NDESBottomHeaderAdapter.notifyDataSetChanged();
                        click_method(position, NDES_Constant.TOP_MENU);
                    }

                    @Override
                    public void onLongItemClick(View view, int i) {

                    }
                }));
            } else {
                try {
                    recreate();
                } catch (Exception ignored) { }
            }

        } catch (Exception e) {
            // Any failure while building the bar ends in a toast and leaves rv_header as it was.
            utils.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Item order fixes positions 0 to 4 for click_method's bottom-menu branch; "auto" at 4 starts
     * the eraser save.
     */
    private void Bottom() {
        if (bottom_icon.size() > 0) {
            bottom_icon.clear();
        }
        try {
            bottom_icon.add(new HeaderItem(getString(R.string.move), "", R.drawable.move));
            bottom_icon.add(new HeaderItem(getString(R.string.suit), "", R.drawable.ic_suit));
            bottom_icon.add(new HeaderItem(getString(R.string.erase), "", R.drawable.ic_erase));
            bottom_icon.add(new HeaderItem(getString(R.string.background), "", R.drawable.bg_btn));
            bottom_icon.add(new HeaderItem(getString(R.string.auto), "", R.drawable.ic_auto_erase));



            if (bottom_icon != null && bottom_icon.size() > 0) {
                NDESBottomHeaderAdapter = new NDES_BottomHeaderAdapter(this, bottom_icon);
                rv_bottom.setAdapter(NDESBottomHeaderAdapter);
                rv_bottom.setLayoutManager(new GridLayoutManager(this, 5));

                rv_bottom.addOnItemTouchListener(new RecyclerTouchListener(this, rv_bottom, new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A bottom tap clears the top highlight and marks the tapped item before
                        // dispatching.
                        NDES_FirstHeaderAdapter.setSelectedPosition(-1);
                        NDES_BottomHeaderAdapter.setSelectedPosition(position);
                        NDESFirstHeaderAdapter.notifyDataSetChanged();
                        NDESBottomHeaderAdapter.notifyDataSetChanged();
                        click_method(position, NDES_Constant.BOTTOM_MENU);
                    }

                    @Override
                    public void onLongItemClick(View view, int i) {

                    }
                }));
            } else {
                try {
                    recreate();
                } catch (Exception ignored) { }
            }

        } catch (Exception e) {
            utils.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Loads suit thumbnails on first call, then shows the strip, sets lastTouchedId to 1 and
     * attaches a fresh kind-1 adapter in a horizontal list. An empty list leaves the strip hidden.
     */
    private void smallsuit() {

        if (suit_small != null && suit_small.size() <= 0) {
            suit_small = utils.getDrawableList("suit_small");
        }
        if (suit_small != null && suit_small.size() > 0) {

            rv_suit_back.setVisibility(View.VISIBLE);
            lastTouchedId = 1;
            suitBGAdapter = new NDES_Suit_BG_Adapter(NDES_FirstActivity.this, suit_small,1);
            rv_suit_back.setAdapter(suitBGAdapter);
            rv_suit_back.setLayoutManager(new LinearLayoutManager(NDES_FirstActivity.this, LinearLayoutManager.HORIZONTAL, false));
            rv_suit_back.addOnItemTouchListener(new RecyclerTouchListener(this, rv_suit_back, new RecyclerTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Each tap opens the non-cancelable ad dialog; after 4000 ms the runnable
                    // closes it and applies the tapped position. The position comes from this tap,
                    // not from later taps.
                    DialogBox_Ad();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            dialog.dismiss();
                            if (lastTouchedId == 1) {
                                // A suit is applied only if utils.isUnlocked accepts its
                                // position.
                                if (utils.isUnlocked(position)) {
                                    largesuit(position);
                                }
                            } else if (lastTouchedId == 2) {
                                // Reached when the strip was switched to backgrounds before the
                                // delay ended.
                                largebackg(position);

                            }

                        }
                    }, 4000);
                }

                @Override
                public void onLongItemClick(View view, int _position) {

                }
            }));


        }

    }

    /**
     * Loads full-size suits on first call; position indexes suit_large directly, so it must be
     * within that list.
     */
    private void largesuit(int position) {
        if (suit_large != null && suit_large.size() <= 0) {
            suit_large = utils.getDrawableList("suit_large");
        }
        if (suit_large != null && suit_large.size() > 0) {

            if (position == 0) {
                try {
                    iv_suit.setVisibility(View.GONE);
                }catch (Exception | OutOfMemoryError e) {
                    loadingDialog.dismissDialog();
                    return;
                } }
            // Puts the chosen suit drawable into iv_suit and makes it visible.
            iv_suit.setImageResource(suit_large.get(position));
            iv_suit.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Prepends the placeholder 123 so position 0 is the gallery tile. The strip shows only when
     * the list holds more than that one entry. If getDrawableList throws after the add, the list
     * keeps just the placeholder, the strip stays hidden and the load is not retried.
     */
    private void smallbackg() {

        if (background_small.size() <= 0) {
            try {
                background_small.add(123);
                background_small.addAll(utils.getDrawableList("background_small"));
            } catch (Exception ignored) {
            }
        }
        if (background_small != null && background_small.size() > 1) {
            rv_suit_back.setVisibility(View.VISIBLE);
            lastTouchedId = 2;
            // Kind 2 tells the shared adapter these are backgrounds.
            suitBGAdapter = new NDES_Suit_BG_Adapter(NDES_FirstActivity.this, background_small,2);
            rv_suit_back.setAdapter(suitBGAdapter);
            rv_suit_back.setLayoutManager(new LinearLayoutManager(NDES_FirstActivity.this, LinearLayoutManager.HORIZONTAL, false));
            rv_suit_back.addOnItemTouchListener(new RecyclerTouchListener(this, rv_suit_back, new RecyclerTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    DialogBox_Ad();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            dialog.dismiss();
                            // Backgrounds go to largebackg, including position 0, which starts the
                            // gallery flow; the else branch handles a listener left over from the
                            // suit strip.
                            if (lastTouchedId == 2) {
                                Log.i("2016r", "Cropimage1");
                                largebackg(position);
                            } else {
                                Log.i("2016r", "Cropimage2");
                                if (utils.isUnlocked(position)) {
                                    Log.i("2016r", "Cropimage3");
                                    largesuit(position);
                                }
                            }

                        }
                    }, 4000);

                }

                @Override
                public void onLongItemClick(View view, int _position) {

                }
            }));
        }
    }

    /**
     * Full-size backgrounds are loaded once, with the same leading entry as the thumbnails. A
     * failed setImageResource, whether a bad id or out of memory, is swallowed and the previous
     * background stays. Position 0, the gallery tile, opens the picker (request 102).
     */
    private void largebackg(int position) {
        if (position == 0) {
            // KIND_REQUEST 1 marks a gallery pick, as opposed to 2 for the camera, for the
            // request-102 handler.
            NDES_Constant.KIND_REQUEST = 1;
            ActivityCompat.requestPermissions(this, NDES_Constant.STORAGE_PERMISSIONS, 102);
            return;
        }
        // Filled with the same leading placeholder as background_small so that both lists use the
        // same positions.
        if (background_large.size() <= 0) {
            background_large.add(123);
            background_large.addAll(utils.getDrawableList("background_large"));
        }
        if (background_large != null && background_large.size() > 0) {
            try {
                // Applies the full-size drawable at the thumbnail's position to iv_background.
                iv_background.setImageResource(background_large.get(position));
            } catch (Exception | OutOfMemoryError ignored) { }
        } else {
            if (view != null) {
                utils.showSnackbar(view,getString(R.string.something_went_wrong));
            } else {
                utils.showToast(getString(R.string.something_went_wrong));
            }
        }

    }

    /**
     * After the helper restores a state, inverseMatrix is recomputed from matrix so the two stay
     * inverses of each other; this is skipped until the helper is initialized and holds a bitmap.
     */
    private void redo() {
        if (NDESBitmapHelper != null) {
            NDESBitmapHelper.redo();
            if(NDESBitmapHelper.isInitialized() && NDESBitmapHelper.currentBitmap != null) {
                NDESBitmapHelper.matrix.invert(NDESBitmapHelper.inverseMatrix);
            }
        }
    }

    /**
     * Same inverse-matrix refresh as redo after the helper steps back.
     */
    private void undo() {
        if (NDESBitmapHelper != null) {
            NDESBitmapHelper.undo();
            if(NDESBitmapHelper.isInitialized() && NDESBitmapHelper.currentBitmap != null) {
                NDESBitmapHelper.matrix.invert(NDESBitmapHelper.inverseMatrix);
            }

        }

    }

    /**
     * Asks for confirmation; only "yes" resets the helper and, after an erase, rebuilds it from
     * bitmap.
     */
    private void resetimg() {
        AlertDialog.Builder builder1;
        if (Build.VERSION.SDK_INT >= 21) {
            builder1 = new AlertDialog.Builder(this);
        } else {
            builder1 = new AlertDialog.Builder(this);
        }
        builder1.setTitle(R.string.reset);
        builder1.setMessage(R.string.alert_dialog_reset);
        builder1.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Runs the helper's own reset first, on every confirmed reset, whether or not an
                // erase happened.
                if (NDESBitmapHelper != null) {
                    NDESBitmapHelper.reset();
                }
                // erasedBitmap is non-null only after a return from the eraser. bitmap was overwritten
                // with the erased image at the same moment, so the rebuilt helper starts from the
                // erased image, not the first photo. erasedBitmap is cleared first, so a second reset
                // only calls reset().
                if (erasedBitmap != null) {
                    erasedBitmap = null;
                    try {
                        rl_main.removeAllViews();
                        NDESBitmapHelper = new NDES_BitmapHelper(NDES_FirstActivity.this, bitmap);
                        rl_main.addView(NDESBitmapHelper);
                        NDESBitmapHelper.enableMoveMode();
                        NDESBitmapHelper.offsetDistance = 120;
                        NDESBitmapHelper.invalidate();

                    } catch (Exception ignored) { }
                }
                // This dialog is the DialogInterface parameter, which hides the activity's dialog
                // field, so the reset prompt is what closes.
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        builder1.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Turns on erase mode, refreshes inverseMatrix and shows the eraser size panel; without a
     * helper nothing happens, including the panel.
     */
    private void erase() {
        if (NDESBitmapHelper != null) {
            NDESBitmapHelper.isEraseMode = true;
            NDESBitmapHelper.enableEraseMode();
            if(NDESBitmapHelper.isInitialized() && NDESBitmapHelper.currentBitmap != null) {
                NDESBitmapHelper.matrix.invert(NDESBitmapHelper.inverseMatrix);
            }
            ll_erase.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves erase and drawing off and shows the opacity/contrast panel even when no helper
     * exists.
     */
    private void opacity() {
        if (NDESBitmapHelper != null) {
            NDESBitmapHelper.isEraseMode = false;
            NDESBitmapHelper.isDrawing = false;
        }
        ll_opacity_contrast.setVisibility(View.VISIBLE);
    }

    /**
     * Turns erase off, enters move mode and refreshes inverseMatrix; errors in the matrix step are
     * swallowed.
     */
    private void move() {
        if (NDESBitmapHelper != null) {
            NDESBitmapHelper.isEraseMode = false;
            NDESBitmapHelper.enableMoveMode();
            try {
                if(NDESBitmapHelper.isInitialized() && NDESBitmapHelper.currentBitmap != null) {
                    NDESBitmapHelper.matrix.invert(NDESBitmapHelper.inverseMatrix);
                }

            } catch (Exception ignored) { }
        }
    }

    /**
     * Called at the start of every click_method, so each action starts from a screen with no panel
     * or strip and reopens only what it needs.
     */
    private void VisibilMethod() {
        ll_erase.setVisibility(View.GONE);
        ll_opacity_contrast.setVisibility(View.GONE);
        rv_suit_back.setVisibility(View.GONE);
    }

    private void op_con() {
        sb_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar sb) {
            }

            public void onStopTrackingTouch(SeekBar sb) {
            }

            // offsetDistance becomes twice the progress, so 60 gives 120, the value set when a
            // helper is created. invalidate only schedules a redraw, so setting the field after it
            // still takes effect on the next frame.
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

                if (NDESBitmapHelper != null) {
                    try {
                        NDESBitmapHelper.invalidate();
                        NDESBitmapHelper.offsetDistance = 2*progress;
                    }catch (Exception ignored) { }

                }
            }
        });
        sb_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar sb) {
            }

            public void onStopTrackingTouch(SeekBar sb) {
            }

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
            {
                if (NDESBitmapHelper != null) {
                    try {
                        // Progress is passed unchanged; any exception from the helper is
                        // swallowed.
                        NDESBitmapHelper.set_contrast(progress);
                    }catch (Exception ignored) {}

                }
            }
        });

        sb_erase.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar sb) {
            }

            public void onStopTrackingTouch(SeekBar sb) {
            }

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
            {
                if (NDESBitmapHelper != null) {

                    // Progress of 25 or less leaves the stroke at its last width; 40 sets a stroke
                    // of 40 and an eraseRadius of 20. The view redraws in either case.
                    if(progress > 25){
                        try {
                            float f = progress;
                            NDESBitmapHelper.erasePaint.setStrokeWidth(f);
                            NDESBitmapHelper.eraseRadius = f / 2.0F;
                        }catch (Exception e) {
                            return;
                        }
                    }
                    NDESBitmapHelper.invalidate();
                }
            }
        });

        sb_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Progress over 100 gives view alpha, so 50 gives 0.5 and 100 gives full
                    // opacity; a null helper throws and is ignored.
                    NDESBitmapHelper.setAlpha((float) progress / 100);
                } catch (Exception ignored) { }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Captures rl_all and writes it as a PNG named IMAGE_NAME, overwriting the previous
     * file. It then opens NDES_FinalActivity with the path in the "editedFile" extra. A failed
     * capture or write dismisses the loading dialog and shows a toast.
     */
    private void EditFile() {
        Bitmap btm = null;
        try {
            // captureLayoutBitmap returns null on failure; the null check below turns that into a
            // toast.
            btm = captureLayoutBitmap();
        }catch (Exception | OutOfMemoryError ignored) { }

        if (btm != null) {
            try {
                File file = new File(utils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                String path = file.getPath();
                // The return value is ignored; FileOutputStream truncates an existing file, so the
                // previous image is overwritten.
                file.createNewFile();
                ByteArrayOutputStream defValue = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                btm.compress(Bitmap.CompressFormat.PNG, 100, defValue);
                byte[] byteData = defValue.toByteArray();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(byteData);
                    fileOutputStream.flush();
                }
                // Headers are rebuilt and the loading dialog closed before NDES_FinalActivity
                // starts.
                refreshHeaders();
                loadingDialog.dismissDialog();
                if (!path.equalsIgnoreCase("")) {
                    Log.i("20166", "editsvae5");
                    Intent intent = new Intent();
                    intent.setClass(NDES_FirstActivity.this, NDES_FinalActivity.class);
                    intent.putExtra("editedFile", path);
                    startActivity(intent);
                }
            } catch (Exception e) {
                loadingDialog.dismissDialog();
                utils.showToast(getString(R.string.something_went_wrong));
            }
        } else {
            loadingDialog.dismissDialog();
            utils.showToast(getString(R.string.something_went_wrong));
        }

    }

    /**
     * onPreExecute shows the loading dialog on the UI thread, doInBackground writes
     * ERASE_FILE_NAME.png, and onPostExecute closes the dialog and starts NDES_EraserActivity for
     * request 200. Errors during the write are swallowed and the same result string is returned,
     * so onPostExecute decides only by whether bitmap is non-null.
     */
    public class SaveBitmapTask extends AsyncTask<Void, String, String> {
        String outputPath = "";
        /**
         * The bitmap to write, taken from the helper's currentBitmap; it hides the activity's
         * bitmap field inside this class.
         */
        Bitmap bitmap;

        public SaveBitmapTask(Bitmap btm) {
            this.bitmap = btm;
        }

        @Override
        public void onPreExecute() {
            loadingDialog.startLoadingDialog();
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                File file = new File(utils.getSaveDirectory(), NDES_Constant.ERASE_FILE_NAME + ".png");
                // Set before writing, so the eraser receives this path as soon as the file object
                // exists.
                outputPath = file.getPath();
                file.createNewFile();
                ByteArrayOutputStream defValue = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, defValue);
                byte[] byteData = defValue.toByteArray();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(byteData);
                    fileOutputStream.flush();
                }
            } catch (Exception | OutOfMemoryError ignored) {}

            return "Executed";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingDialog.dismissDialog();
            try {
                // A null bitmap finishes the whole activity after a toast; otherwise the eraser
                // result comes back in onActivityResult with code 200.
                if (bitmap != null) {
                    Intent intent = new Intent(NDES_FirstActivity.this, NDES_EraserActivity.class);
                    intent.putExtra("eraseImage", outputPath);
                    startActivityForResult(intent, 200);
                } else {
                    utils.showToast(getString(R.string.something_went_wrong));
                    finish();
                }
            } catch (Exception e) {
                utils.showToast(getString(R.string.something_went_wrong));
                finish();
            }
        }
    }

    /**
     * Not cancelable by touch or back, so it stays until the 4-second runnable in the thumbnail
     * listener dismisses it. A Google native ad loads into native_ad_container; on failure a
     * Facebook native ad fills native_ad_container_fb in this same dialog.
     */
    public void DialogBox_Ad() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ndes_suits_ad);
        LinearLayout linearLayout = dialog.findViewById(R.id.native_ad_container);
        showGOOGLEAdvance(linearLayout);
        dialog.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 102, from the background gallery tile, is handled here; all other codes go
        // to super.
        switch (requestCode) {
            case 102:
                // Only the first permission's result is checked. KIND_REQUEST 1 opens the gallery,
                // or the document picker when no gallery app exists; 2 opens the camera. A denial
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (NDES_Constant.KIND_REQUEST == 1) {
                            if (EasyImage.canDeviceHandleGallery(this)) {
                                EasyImage.openGallery(this, 0);

                            } else {
                                EasyImage.openDocuments(this, 0);
                            }
                        } else if (NDES_Constant.KIND_REQUEST == 2) {
                            EasyImage.openCamera(this, 0);

                        }
                    } catch (Exception e) {
                        // If opening the picker throws, the same calls are tried once more and a
                        // second failure is only printed.
                        try {
                            if (NDES_Constant.KIND_REQUEST == 1) {
                                if (EasyImage.canDeviceHandleGallery(this)) {
                                    EasyImage.openGallery(this, 0);
                                } else {
                                    EasyImage.openDocuments(this, 0);
                                }
                            } else if (NDES_Constant.KIND_REQUEST == 2) {
                                EasyImage.openCamera(this, 0);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial before the activity is torn down.
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the small ad dialog for 800 ms and then the Facebook interstitial. The caller sets the
     * listener after this returns, which is still before the ad appears.
     */
    private void fbInterShow() {

        dialogad = new Dialog(NDES_FirstActivity.this);
        dialogad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogad.setContentView(R.layout.ndes_ad_dialog);
        dialogad.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialogad.dismiss();
                fb_interstitialAd.show();
            }
        }, 800);

    }

    /**
     * Same 800 ms lead-in as fbInterShow, for the Google interstitial.
     */
    private void googleInterShow() {
        dialogad = new Dialog(NDES_FirstActivity.this);
        dialogad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogad.setContentView(R.layout.ndes_ad_dialog);
        dialogad.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialogad.dismiss();
                mInterstitialAd.show();
            }
        }, 800);

    }

    /**
     * On RESULT_OK the request code chooses the path: UCrop crop, eraser return (200) or an
     * EasyImage pick. A crop error is then logged. On every result, including cancel, the bottom
     * "move" item is reselected and move mode runs again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }else if (requestCode == 200) {
                try {
                    loadingDialog.startLoadingDialog();

                    // Wrapping in File only normalizes the path; the eraser result is read from
                    // this fixed path, not from the returned intent.
                    String newDir =  new File(NDES_Constant.ERASED_IMAGE_PATH).getPath();

                    if (newDir.isEmpty()) {
                        loadingDialog.dismissDialog();
                        utils.showToast(getString(R.string.something_went_wrong));

                    } else {

                        bitmap = BitmapFactory.decodeFile(newDir);
                        // Setting erasedBitmap marks that the current image came from the eraser.
                        // resetimg rebuilds the helper from bitmap only when this is set.
                        erasedBitmap=bitmap;

                        if (bitmap != null) {

                            // The old helper view is removed before the new one is added, so
                            // rl_main holds one helper.
                            rl_main.removeAllViews();
                            NDESBitmapHelper = new NDES_BitmapHelper(this, bitmap);
                            rl_main.addView(NDESBitmapHelper);
                            NDESBitmapHelper.enableMoveMode();
                            NDESBitmapHelper.offsetDistance = 120;
                            NDESBitmapHelper.invalidate();
                        } else {
                            // dismissDialog runs on every path through this block, including after
                            // a failed decode and after an exception.
                            loadingDialog.dismissDialog();
                            utils.showToast(getString(R.string.something_went_wrong));

                        }
                        loadingDialog.dismissDialog();

                    }
                    loadingDialog.dismissDialog();

                } catch (Exception e) {
                    loadingDialog.dismissDialog();
                }
            }else{
                // Other request codes go to EasyImage: picked files go to onPhotosReturned, and a
                // cancelled camera shot has its leftover photo file deleted.
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onImagesPicked(@NonNull List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                        onPhotosReturned(imagesFiles);
                    }

                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        if (source == EasyImage.ImageSource.CAMERA) {
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(NDES_FirstActivity.this);
                            if (photoFile != null) photoFile.delete();
                        }
                    }

                });
            }
        }
        // Checked apart from RESULT_OK because UCrop reports failures with its own result code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

        updateHeaderSelection(NDES_Constant.BOTTOM_MENU, 0);
        click_method(0, NDES_Constant.BOTTOM_MENU);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleCropResult(Intent result) {
         // The output Uri is the cache file given as destination in onPhotosReturned.
         Uri resultUri = UCrop.getOutput(result);
         // The crop file keeps its name, so it is decoded anew rather than set by its Uri.
         iv_background.setImageBitmap(BitmapFactory.decodeFile(resultUri.getPath()));
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        // The message is logged under this tag; the crop failure does not change the background.
        Log.i("Photos to Collage", cropError.getMessage());
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // The cropped file is written as JPEG.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        return uCrop.withOptions(options);
    }

    private UCrop basisConfig(@NonNull UCrop uCrop) {

        // Keeps the photo's own aspect ratio and caps the output at 1440 by 1440, so a 4000 by
        // 3000 photo comes back at most 1440 by 1080.
        return uCrop.useSourceImageAspectRatio()
                .withMaxResultSize(1440, 1440);

    }


    /**
     * Only the first returned file is cropped. The destination is CROPPED_IMAGE_NAME in the cache
     * directory, overwritten on each crop, and the result returns with UCrop.REQUEST_CROP.
     */
    public void onPhotosReturned(List<File> returnedPhotos) {
        UCrop uCrop = UCrop.of(Uri.fromFile(returnedPhotos.get(0)), Uri.fromFile(new File(getCacheDir(), NDES_Constant.CROPPED_IMAGE_NAME)));
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);
        uCrop.start(NDES_FirstActivity.this);
    }

    public void showfbNative(final Context context, final NativeAdLayout nativeAdLayout) {

        // The ad id is read from preferences under "fb_native"; the ad view is built only in
        // onAdLoaded, and load errors are ignored.
        final NativeAd nativeAd = new NativeAd(this, prefs.getString("fb_native", "9"));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Clears any earlier registration before this ad is bound to the newly inflated
                // view.
                nativeAd.unregisterView();

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_fb_native, nativeAdLayout, false);
                nativeAdLayout.addView(adView);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button are registered as clickable.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }


    public void showGOOGLEAdvance(final LinearLayout linearLayout) {
        AdLoader.Builder builder;

        // The AdLoader uses the unit id stored under "native_id"; each call builds a new loader
        // and makes one request.
        builder = new AdLoader.Builder(this, prefs.getString("native_id", "6"));

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unit_admob_exit, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // The container is emptied first, so a loaded ad replaces whatever it
                        // held.
                        linearLayout.removeAllViews();
                        linearLayout.addView(adView);
                    }
                });
        VideoOptions videoOptions =
                new VideoOptions.Builder().build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // fall back to a Facebook native ad
                showfbNative(NDES_FirstActivity.this, (NativeAdLayout) dialog.findViewById(R.id.native_ad_container_fb));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Chooses between a video MediaView and a still image, fills the text assets, and hides
     * optional ones the ad lacks before binding the view with setNativeAd.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
        if (vc.hasVideoContent()) {
            // With video content the media view shows and the still image is hidden; otherwise the
            // reverse, using the first image in the ad's list.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());

        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            // Price and store use INVISIBLE, which keeps their layout space; icon, rating and
            // advertiser use GONE.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }


        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }


        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Draws the whole rl_all tree into a new ARGB_8888 bitmap, which takes 4 bytes per pixel,
     * about 6.9 MB for 1080 by 1600. The cursor and outline paints are set to alpha 0 first so
     * they do not appear in the image. A zero-size layout or a null helper throws, and null is
     * returned.
     */
    private Bitmap captureLayoutBitmap() {
        try {
            Bitmap returnedBitmap = Bitmap.createBitmap(this.rl_all.getWidth(), this.rl_all.getHeight(), Bitmap.Config.ARGB_8888);
            NDESBitmapHelper.cursorPaint.setAlpha(0);
            NDESBitmapHelper.outlinePaint.setAlpha(0);


            Canvas canvas = new Canvas(returnedBitmap);
            this.rl_all.draw(canvas);

            return returnedBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stops drawing and erasing and hides the cursor, outline and erase paints by zeroing their
     * alpha, then redraws. It runs before the suit and background strips, the opacity panel and
     * "next".
     */
    private void clearOverlays() {
        if (NDESBitmapHelper != null) {
            NDESBitmapHelper.isDrawing = false;
            NDESBitmapHelper.isEraseMode = false;
            NDESBitmapHelper.cursorPaint.setAlpha(0);
            NDESBitmapHelper.outlinePaint.setAlpha(0);
            NDESBitmapHelper.erasePaint.setAlpha(0);

            NDESBitmapHelper.invalidate();
        }
    }


    /**
     * Clears both static selections, then rebuilds both item lists and adapters through Top and
     * Bottom.
     */
    private void refreshHeaders() {
        NDES_FirstHeaderAdapter.setSelectedPosition(-1);
        NDES_BottomHeaderAdapter.setSelectedPosition(-1);
        Top();
        Bottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




}
