/*
 * Hosts the final photo-editing screen: it decodes the working image at NDES_Constant.IMAGE_PATH
 * into an editor view, lets the user lay text, clip-art and emoji overlays on it, and routes the
 * two icon bars to tool screens, interstitial ads and saving. Taps go through clickMethod. When
 * overlays exist, it first keeps a decode of the file in backupBitmap and calls saveImage with a
 * tool tag, and the save callback then opens that tool. Tool callbacks hand back a bitmap that
 * replaces the source, drops the overlays and is saved under "filterApplied". saveTag is the
 * shared state that lets the storage-permission prompts retry the same save later.
 */
package com.evsaria.mspm.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.NDES_BottomHeaderAdapter;
import com.evsaria.mspm.adapter.NDES_FirstHeaderAdapter;
import com.evsaria.mspm.editor.PhotoEditor;
import com.evsaria.mspm.editor.EditorListener;
import com.evsaria.mspm.editor.NDES_AddTextDialog;
import com.evsaria.mspm.editor.NDES_EditorView;
import com.evsaria.mspm.editor.NDES_ViewType;
import com.evsaria.mspm.fragments.NDES_EmojiAdapter;
import com.evsaria.mspm.interfc.BitmapCallback;
import com.evsaria.mspm.interfc.EffectListener;
import com.evsaria.mspm.interfc.PreviewListener;
import com.evsaria.mspm.interfc.StickerListener;
import com.evsaria.mspm.interfc.ImageSaveListener;
import com.evsaria.mspm.interfc.SaveCallback;
import com.evsaria.mspm.interfc.ViewTypeListener;
import com.evsaria.mspm.interfc.ResultCallback;
import com.evsaria.mspm.interfc.RecyclerTouchListener;
import com.evsaria.mspm.model.HeaderItem;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.LayoutHelper;
import com.evsaria.mspm.utils.JSONResponse;
import com.evsaria.mspm.utils.NDES_ClipArt;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;
import com.evsaria.mspm.utils.NDES_TextArtView;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements each callback interface it registers itself with, so the tool objects, the emoji
 * adapter and the PhotoEditor all report back into this one activity; onViewRemoved and the three
 * view-type callbacks have empty bodies.
 */
public class NDES_FinalActivity extends AppCompatActivity implements BitmapCallback, EffectListener, PreviewListener, StickerListener, ImageSaveListener, SaveCallback, ViewTypeListener, ResultCallback, EditorListener {

    // Toolbar Actions
    List<HeaderItem> topicon = new ArrayList<>();
    /**
     * Icon lists for the top and bottom bars; Top and Bottom clear and refill them on every
     * resetHeaders call, so each rebuild leaves exactly five entries per bar.
     */
    List<HeaderItem> bottomicon = new ArrayList<>();
    RecyclerView topheader, bottomheader;
    NDES_LoadingDialog loadingDialog;
    /**
     * Static copy of the image decoded in onCreate; the reset item puts this bitmap back into the
     * editor view, so it is the state a reset returns to.
     */
    public static Bitmap bitmap;
    /**
     * Set in clickMethod to a fresh decode of the working file just before overlays are flattened
     * into it, and set back to null after a successful "filterApplied" save; being static, it
     * outlives this activity instance.
     */
    public static Bitmap backupBitmap = null;
    NDES_FirstHeaderAdapter NDESFirstHeaderAdapter;
    NDES_BottomHeaderAdapter NDESBottomHeaderAdapter;
    /**
     * Wraps NDESEditorView; its addedViews list is what clickMethod checks to decide whether
     * overlays must be saved before a tool opens.
     */
    private PhotoEditor editor;
    private NDES_EditorView NDESEditorView;
    android.view.View view;
    /**
     * Constructed directly in onCreate and handed this activity as their callback; navigation
     * elsewhere in this class starts these classes through Intents instead of using these objects.
     */
    NDES_FilterActivity NDESFilterActivity;
    NDES_BlurActivity NDESBlurActivity;
    NDES_TextureActivity NDESTextureActivity;
    NDES_MagBrushActivity NDESMagBrushActivity;
    NDES_ArtActivity NDESArtActivity;
    NDES_FrameActivity frameActivity;
    /// Admob
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd fb_interstitialAd;
    /**
     * Default shared preferences, read here only for the two ad unit ids.
     */
    SharedPreferences prefs;
    NDES_EmojiAdapter emojiAdapter;
    LayoutHelper layoutHelper;
    /**
     * Pre-incremented before each clip or text art is added, so ids start at 1 and rise by one per
     * overlay; the delete listeners find addedViews entries by these ids.
     */
    int idCounter = 0;
    /**
     * Id of the text art most recently added or tapped.
     */
    int lastTouchedId;
    private android.app.Dialog dialog;
    /**
     * Open mode from AppUtils, read by openActivity and reset to 0 in onDestroy.
     */
    private int mode = 0;
    ArrayList<NDES_ClipArt> NDESClipArts = new ArrayList<>();
    ArrayList<NDES_TextArtView> NDESTextArtViews = new ArrayList<>();
    /**
     * Last tag passed to saveImage; onActivityResult and onRequestPermissionsResult call saveImage
     * again with it once storage permission arrives.
     */
    private String saveTag = "";
    /**
     * Private PERMISSION_PREFS store; the boolean under key STORAGE_PERMISSIONS[0] records that
     * the storage request flow has already run once.
     */
    private SharedPreferences preferences;
    private AppUtils appUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts every StrictMode thread check on the main thread, where this class
        // decodes image files in onCreate and in dialog and ad callbacks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_ndes_final);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // The ad unit id comes from prefs, with a fixed fallback string used when no value is
        // stored.
        mInterstitialAd.setAdUnitId(prefs.getString("interstitial", "3"));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        fb_interstitialAd = new InterstitialAd(this, prefs.getString("fb_interstitial", "8"));
        fb_interstitialAd.loadAd();
        appUtils = new AppUtils(this);
        appUtils.setScreenName("Final Activity");
        // Read once here; openActivity compares it against the three NDES_Constant modes.
        mode = appUtils.getOpenMode();
        loadingDialog = new NDES_LoadingDialog(this);
        preferences = getSharedPreferences(NDES_Constant.PERMISSION_PREFS, Context.MODE_PRIVATE);
        view = findViewById(android.R.id.content);
        topheader = findViewById(R.id.rv_header);
        bottomheader = findViewById(R.id.rv_bottom);
        NDESEditorView = findViewById(R.id.photoEditorView);
        emojiAdapter = new NDES_EmojiAdapter();
        // The same adapter feeds three callbacks: sticker paths to onStickerPath, drawable ids to
        // onResourceSelected, and resets to onReset.
        emojiAdapter.setStickerPathListener(this);
        emojiAdapter.setStickerResourceListener(this);
        emojiAdapter.setResetListener(this);
        NDESFilterActivity = new NDES_FilterActivity();
        NDESBlurActivity = new NDES_BlurActivity();
        NDESTextureActivity = new NDES_TextureActivity();
        NDESTextureActivity.setResultListener(this);
        NDESMagBrushActivity = new NDES_MagBrushActivity();
        NDESMagBrushActivity.setCallback(this);
        NDESArtActivity = new NDES_ArtActivity();
        NDESArtActivity.setResultListener(this);
        frameActivity = new NDES_FrameActivity();
        frameActivity.setListener(this);
        NDESFilterActivity.setImageSaveListener(this);
        NDESBlurActivity.setBitmapCallback(this);

        // Transparency is enabled on the editor that every save below flattens through saveAsFile.
        editor = new PhotoEditor.Builder(this, NDESEditorView)
                .setTransparencyEnabled(true)
                .build();

        // Deferred until after the first layout pass, since getWidth and getHeight return 0 before
        // it; until this runs, layoutHelper is null and addClipArt and addTextArt pass it on as it
        // is.
        NDESEditorView.post(new Runnable() {
            @Override
            public void run() {
                // Target and guide get the same width and height, both taken from the laid-out
                // editor view.
                int[] target = new int[]{NDESEditorView.getWidth(), NDESEditorView.getHeight()};
                int[] guide = new int[]{NDESEditorView.getWidth(), NDESEditorView.getHeight()};
                layoutHelper = LayoutHelper.create(NDES_FinalActivity.this, target, guide);
            }
        });
        // Both icon bars are built before the image is checked, so they exist even on the finish
        // path below.
        resetHeaders();

        // Decoding errors, including OutOfMemoryError, are swallowed and leave bitmap null, which
        // leads to the invalid-image snackbar and finish(); an empty path takes the same exit.
        String path = new File(NDES_Constant.IMAGE_PATH).getPath();
        if (!path.isEmpty()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception | OutOfMemoryError e) {

            }
            if (bitmap != null) {
                // The static field keeps this first decode for the reset item in clickMethod.
                NDES_FinalActivity.bitmap = bitmap;
                NDESEditorView.getSource().setImageBitmap(bitmap);
                // The editor listener is attached only once a valid image is showing.
                editor.setOnPhotoEditorListener(this);
            } else {
                appUtils.showSnackbar(view, getString(R.string.image_invalid));
                finish();
            }
        } else {
            appUtils.showSnackbar(view, getString(R.string.image_invalid));
            finish();
        }

    }

    @Override
    public void onViewRemoved(int i) {

    }

    /**
     * Each tool result callback takes the same three steps: drop all overlays, show the returned
     * bitmap as the new source, and save it under "filterApplied", which writes the IMAGE_NAME
     * file and clears backupBitmap once the save succeeds.
     */
    @Override
    public void onPreviewApplied(Bitmap bitmap) {
        if (editor != null) {
            editor.clearAllViews();
            NDESEditorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }

    @Override
    public void onViewTypeChanged(NDES_ViewType type) {

    }

    /**
     * Same clear, show and save sequence as onPreviewApplied, for a bitmap delivered through
     * BitmapCallback.
     */
    @Override
    public void onBitmapApplied(Bitmap bitmap) {
        if (editor != null) {
            editor.clearAllViews();
            NDESEditorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }
    /**
     * Same clear, show and save sequence, for a bitmap delivered through the image-result
     * callback.
     */
    @Override
    public void onImageApplied(Bitmap bitmap) {
        if (editor != null) {
            editor.clearAllViews();
            NDESEditorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }
    @Override
    public void onViewTypeRemoved(NDES_ViewType type) {

    }

    @Override
    public void onViewTypeIndexChanged(NDES_ViewType type, int indexNumber) {
    }

    /**
     * Creates a clip-art overlay from an already decoded bitmap, gives it the next id and
     * registers it twice: in NDESClipArts, which clearSelection walks, and in editor.addedViews,
     * whose size marks the image as carrying overlays.
     */
    private void addClipArt(JSONResponse.ClipArtEntity content, Bitmap resource) {
        NDES_ClipArt NDESClipArt = new NDES_ClipArt(this, layoutHelper);
        NDESClipArt.setContent(content, resource, NDES_Constant.CLIP_ART_TYPE, "");
        NDESClipArt.setId(++idCounter);
        NDESClipArts.add(NDESClipArt);
        editor.addViewToParent(NDESClipArt, NDES_ViewType.IMAGE);
        editor.addedViews.add(NDESClipArt);
        NDESClipArt.setOnClipArtListner(new NDES_ClipArt.ClipArtListener() {
            @Override
            public void onDelete(View clipArtView) {
                ((ViewGroup) clipArtView.getParent()).removeView(clipArtView);
                // The view is first detached from its parent, then its addedViews entry is looked
                // up by id rather than by reference and removed.
                if (editor.addedViews.size() > 0) {
                    for (int i = 0; i < editor.addedViews.size(); i++) {
                        if (editor.addedViews.get(i).getId() == clipArtView.getId()) {
                            editor.addedViews.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onEdit(View clipArtView) {
            }
        });
        NDESClipArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap raises the clip art above the other children of the editor view.
                NDESClipArt.bringToFront();
            }
        });
    }

    /**
     * Adds a text overlay registered in NDESTextArtViews and editor.addedViews under the next id;
     * style and textColor decide the drawn colour, as the comment below notes, and the new view
     * becomes lastTouchedId.
     */
    private void addTextArt(JSONResponse.TextArtEntity content, String text, int style, int textColor, Typeface font) {
        NDES_TextArtView NDESTextArtView2 = new NDES_TextArtView(this, layoutHelper);
        // style 2 draws the text with a transparent colour
        NDESTextArtView2.setContent(content, text, style == 2 ? getResources().getColor(android.R.color.transparent) : textColor, font, style);
        NDESTextArtView2.setId(++idCounter);
        NDESTextArtViews.add(NDESTextArtView2);
        lastTouchedId = idCounter;
        editor.addViewToParent(NDESTextArtView2, NDES_ViewType.IMAGE);
        editor.addedViews.add(NDESTextArtView2);
        NDESTextArtView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any later tap moves lastTouchedId to the tapped text art.
                lastTouchedId = v.getId();
            }
        });

        NDESTextArtView2.setOnTextArtListener(new NDES_TextArtView.TextArtListener() {
            @Override
            public void onDelete(View textArtView) {
                // Only the addedViews entry is removed in this handler; the clip-art handler also
                // detaches the view from its parent itself.
                if (editor.addedViews.size() > 0) {
                    for (int i = 0; i < editor.addedViews.size(); i++) {
                        if (editor.addedViews.get(i).getId() == textArtView.getId()) {
                            editor.addedViews.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onEdit(View textArtView, String text, int textColor, Typeface font) {
                // Reopens the text dialog filled with the current text, colour and font; the
                // edited values go back into the same view, and any exception from updateText is
                // dropped.
                NDES_AddTextDialog.showEdit(NDES_FinalActivity.this, text, textColor, font).setOnTextAddListener(new NDES_AddTextDialog.TextAddCallback() {
                    @Override
                    public void onTextAdded(String text, int textColor, Typeface font) {
                        try {
                            // textColor is passed twice, once as the text colour and once in the
                            // last parameter of updateText.
                            NDESTextArtView2.updateText(text, textColor, font, textColor);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the bottom bar of text, sticker, filter, frames and save; their positions 0 to 4 are
     * what clickMethod reads under BOTTOM_MENU.
     */
    private void Bottom() {
        if (bottomicon.size() > 0)
            bottomicon.clear();
        bottomicon.add(new HeaderItem(getString(R.string.text), "", R.drawable.ic_text));
        bottomicon.add(new HeaderItem(getString(R.string.sticker), "", R.drawable.sticker_btn));
        bottomicon.add(new HeaderItem(getString(R.string.filter), "", R.drawable.ic_filter));
        bottomicon.add(new HeaderItem("Frames", "", R.drawable.ic_frame));
        bottomicon.add(new HeaderItem(getString(R.string.save), "", R.drawable.saveimg));
        NDESBottomHeaderAdapter = new NDES_BottomHeaderAdapter(this, bottomicon);
        bottomheader.setAdapter(NDESBottomHeaderAdapter);
        // Five columns for five items keeps the bar in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        bottomheader.setLayoutManager(gridLayoutManager);
        bottomheader.addOnItemTouchListener(new RecyclerTouchListener(this, bottomheader, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection is exclusive across the two bars: the top selection, held statically
                // by its adapter class, is cleared, the tapped bottom item is marked, and both
                // adapters redraw before the action runs.
                NDES_FirstHeaderAdapter.setSelectedPosition(-1);
                NDES_BottomHeaderAdapter.setSelectedPosition(position);
                NDESFirstHeaderAdapter.notifyDataSetChanged();
                NDESBottomHeaderAdapter.notifyDataSetChanged();
                clickMethod(position, NDES_Constant.BOTTOM_MENU);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    /**
     * Flattens the editor into a PNG and acts on the outcome according to tag. Tool tags, "reset"
     * and "filterApplied" target the fixed IMAGE_NAME file in the save directory, while any other
     * tag, such as "save", gets a new name from the current time. Without storage permission it
     * runs the request flow instead.
     */
    private void saveImage(String tag) {
        // Stored before the permission check so that a later grant can repeat this exact save.
        this.saveTag = tag;
        if (appUtils.hasStoragePermission()) {
            loadingDialog.startLoadingDialog();

            String strDirectory = appUtils.getSaveDirectory();
            File file = null;
            // The eight named tags, matched ignoring case, all build the same path; no separator
            // is inserted, so it is the directory string, then IMAGE_NAME, then ".png".
            if (this.saveTag.equalsIgnoreCase("filter")) {
                Log.i("r2016","filtertop");
                String string1 = NDES_Constant.IMAGE_NAME;
                file = new File(strDirectory + string1 + ".png");
                //Replace Original image with this new one/
            } else {
                if (this.saveTag.equalsIgnoreCase("frames")) {
                    String string1 = NDES_Constant.IMAGE_NAME;
                    file = new File(strDirectory + string1 + ".png");
                    //Replace Original image with this new one
                } else {
                    if (this.saveTag.equalsIgnoreCase("focus")) {
                        String string1 = NDES_Constant.IMAGE_NAME;
                        file = new File(strDirectory + string1 + ".png");
                        //Replace Original image with this new one
                    } else {
                        if (this.saveTag.equalsIgnoreCase("texture")) {
                            String string1 = NDES_Constant.IMAGE_NAME;
                            file = new File(strDirectory + string1 + ".png");
                            //Replace Original image with this new one
                        } else if (this.saveTag.equalsIgnoreCase("magicBrush")) {
                            String string1 = NDES_Constant.IMAGE_NAME;
                            file = new File(strDirectory + string1 + ".png");
                            //Replace Original image with this new one
                        } else if (this.saveTag.equalsIgnoreCase("toon")) {
                            String string1 = NDES_Constant.IMAGE_NAME;
                            file = new File(strDirectory + string1 + ".png");
                            //Replace Original image with this new one
                        } else if (this.saveTag.equalsIgnoreCase("reset")) {
                            String string1 = NDES_Constant.IMAGE_NAME;
                            file = new File(strDirectory + string1 + ".png");
                            //Replace Original image with this new one
                        } else if (this.saveTag.equalsIgnoreCase("filterApplied")) {
                            String string1 = NDES_Constant.IMAGE_NAME;
                            file = new File(strDirectory + string1 + ".png");
                            //Replace Original image with this new one
                        } else {
                            String string1 = appUtils.getSaveDirectory();
                            // Milliseconds divided by 1000 gives whole seconds: 1234567890 ms
                            // becomes 1234567 and the file MSPE_1234567.png, so two saves within
                            // the same second share one name.
                            long time = System.currentTimeMillis() / 1000L;
                            file = new File(string1 + "MSPE_" + time + ".png");
                        }
                    }
                }
            }

            try {
                // createNewFile returns false without error when the file already exists, so the
                // fixed IMAGE_NAME file is reused and overwritten by saveAsFile; an IOException
                // here hides the loading dialog and reports a failed save.
                file.createNewFile();
                // saveAsFile runs only when WRITE_EXTERNAL_STORAGE is granted; otherwise this
                // branch does nothing further.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Final copy of file so the anonymous save listener can read it.
                    final File file1 = file;
                    editor.saveAsFile(file.getAbsolutePath(), new PhotoEditor.OnSaveListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Both outcomes dismiss the loading dialog and call resetHeaders,
                            // which rebuilds the bars and clears the highlight of the tapped item.
                            loadingDialog.dismissDialog();
                            resetHeaders();
                            // Tags "filter", "reset" and "filterApplied" report a generic error;
                            // every other tag, including the tool tags and "save", reports a
                            // failed image save.
                            if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("filter")) {
                                appUtils.showSnackbar(view, getString(R.string.something_went_wrong));
                            } else if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("reset")) {
                                resetHeaders();
                                appUtils.showSnackbar(view, getString(R.string.something_went_wrong));
                            } else if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("filterApplied")) {
                                appUtils.showSnackbar(view, getString(R.string.something_went_wrong));
                            } else {
                                appUtils.showSnackbar(view, getString(R.string.image_saving_failed));
                            }
                        }

                        @Override
                        public void onSuccess(String imagePath) {
                            Log.i("r2016", "save1");
                            loadingDialog.dismissDialog();
                            resetHeaders();
                            // On success, a tool tag opens the matching screen on the file just
                            // written. "reset" only reports, and "filterApplied" drops backupBitmap.
                            // Any other tag opens NDES_SaveActivity with the file as intent data.
                            if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("filter")) {
                                Log.i("r2016", "filter");
                                openActivity(NDES_FilterActivity.class.getName());
                            } else {
                                if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("focus")) {
                                    Log.i("r2016", "focus");
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_BlurActivity.class));
                                } else {
                                    if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("texture")) {
                                        Log.i("r2016", "texture");
                                        startActivity(new Intent(NDES_FinalActivity.this, NDES_TextureActivity.class));
                                    } else {
                                        if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("magicBrush")) {
                                            Log.i("r2016", "magicBrush");
                                            startActivity(new Intent(NDES_FinalActivity.this, NDES_MagBrushActivity.class));
                                        } else {
                                            if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("toon")) {
                                                Log.i("r2016", "toon");
                                                startActivity(new Intent(NDES_FinalActivity.this, NDES_ArtActivity.class));
                                            } else {

                                                // Frames reaches this branch after the "frames"
                                                // save, opening the frame screen on the overwritten
                                                // file.
                                                if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("frames")) {
                                                    Log.i("r2016", "frames");
                                                    Log.i("1212", "5");
                                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_FrameActivity.class));
                                                } else {
                                                    // Reset only confirms with a snackbar; the restored
                                                    // image was written to the IMAGE_NAME file by this
                                                    // save.
                                                    if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("reset")) {
                                                        Log.i("r2016", "reset");
                                                        Log.i("r2016", "savelast");
                                                        appUtils.showSnackbar(view, getString(R.string.image_reset_successfully));
                                                    } else {
                                                        if (NDES_FinalActivity.this.saveTag.equalsIgnoreCase("filterApplied")) {
                                                            Log.i("r2016", "filterApplied");
                                                            // Drops the decode kept by clickMethod now that the
                                                            // applied result has been written to the file.
                                                            backupBitmap = null;
                                                        } else {
                                                            Log.i("r2016", "save");
                                                            Intent intent = new Intent().setClass(NDES_FinalActivity.this, NDES_SaveActivity.class);
                                                            // The file path goes in as the intent data URI as a
                                                            // plain string, without a file scheme.
                                                            intent.setData(Uri.parse(String.valueOf(file1)));
                                                            startActivity(intent);
                                                            Log.i("r2016", "savelast");
                                                            appUtils.showSnackbar(view, getString(R.string.image_saved_successfully));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }


                    });
                }

            } catch (IOException e) {
                loadingDialog.dismissDialog();
                appUtils.showSnackbar(view, getString(R.string.image_saving_failed));
            }
        } else {

            // Rationale due for both permissions plus the stored flag set means the request has
            // run before: the dialog then leads to this app's system settings page, and
            // onActivityResult retries the save once the first permission is granted there. With
            // the flag unset, permissions are requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, NDES_Constant.STORAGE_PERMISSIONS[0]) && ActivityCompat.shouldShowRequestPermissionRationale(this, NDES_Constant.STORAGE_PERMISSIONS[1])) {
                if (preferences.getBoolean(NDES_Constant.STORAGE_PERMISSIONS[0], false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Started for a result so that onActivityResult can match
                            // REQUEST_APP_SETTINGS on return.
                            startActivityForResult(intent, NDES_Constant.REQUEST_APP_SETTINGS);
                            appUtils.showToast(getString(R.string.go_to_setting_grant_location_permission));
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this, NDES_Constant.STORAGE_PERMISSIONS, NDES_Constant.REQUEST_STORAGE_PERMISSION);
                }
            } else {
                // When rationale is not due for both permissions, the grant button sends the
                // request and onRequestPermissionsResult takes over from there.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.need_storage_permission));
                builder.setMessage(getString(R.string.suit_need_storage_permission));
                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(NDES_FinalActivity.this, NDES_Constant.STORAGE_PERMISSIONS, NDES_Constant.REQUEST_STORAGE_PERMISSION);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }

            // This local editor is a SharedPreferences.Editor that shadows the PhotoEditor field.
            // The flag is written after every permission branch above, so the next attempt can
            // take the settings route.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NDES_Constant.STORAGE_PERMISSIONS[0], true);
            editor.apply();
        }
    }





    /**
     * Builds the top bar of focus, texture, cartoon, magic brush and reset at positions 0 to 4,
     * the TOP_MENU positions clickMethod acts on; the "final" argument goes to the adapter
     * unchanged.
     */
    private void Top() {
        if (topicon.size() > 0)
            topicon.clear();
        topicon.add(new HeaderItem(getString(R.string.focus), "", R.drawable.ic_focus));
        topicon.add(new HeaderItem(getString(R.string.texture), "", R.drawable.ic_texture));
        topicon.add(new HeaderItem(getString(R.string.cartoon), "", R.drawable.ic_cartoon));
        topicon.add(new HeaderItem(getString(R.string.magic_brush), "", R.drawable.ic_paint));
        topicon.add(new HeaderItem(getString(R.string.reset), "", R.drawable.ic_refresh));

        NDESFirstHeaderAdapter = new NDES_FirstHeaderAdapter(this, topicon, "final");
        topheader.setAdapter(NDESFirstHeaderAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        topheader.setLayoutManager(gridLayoutManager);
        topheader.addOnItemTouchListener(new RecyclerTouchListener(this, topheader, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Mirror of the bottom bar handler: the tapped top item is marked, the bottom
                // selection is cleared, both redraw, then the action runs.
                NDES_FirstHeaderAdapter.setSelectedPosition(position);
                NDES_BottomHeaderAdapter.setSelectedPosition(-1);
                NDESFirstHeaderAdapter.notifyDataSetChanged();
                NDESBottomHeaderAdapter.notifyDataSetChanged();
                clickMethod(position, NDES_Constant.TOP_MENU);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }


    /**
     * Runs the tool at the given position in the given bar. When overlays exist, the current image
     * file is decoded into backupBitmap and saved with a tag, and the save callback opens the tool
     * screen. Without overlays the tool opens directly. Any exception here is caught and dropped.
     */
    private void clickMethod(int position, String menu) {
        // Logs the tapped position under a fixed tag.
        Log.i("kestrel", String.valueOf(position));
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Selection controls on every overlay are hidden before any tool or save runs.
            clearSelection();
            if (menu.equalsIgnoreCase(NDES_Constant.TOP_MENU)) {
                // Stays empty unless position 0 or 1 assigns a target screen directly; it is
                // started after the TOP_MENU branch for positions 0 to 3.
                Intent intent = new Intent();
                if (position == 0) {
                    // Focus with overlays asks the user first: yes keeps a decode of the working
                    // file in backupBitmap and saves under "focus", whose success opens
                    // NDES_BlurActivity, while no opens the blur screen without saving the
                    // overlays.
                    if (editor.addedViews.size() > 0) {
                        AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
                        alertDialog1.setMessage(getString(R.string.sticker_added_on_image));
                        alertDialog1.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                if (!path.isEmpty()) {
                                    // decodeFile returns null for an unreadable file, and
                                    // backupBitmap is then left as it was.
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null) {
                                        backupBitmap = bitmap;
                                    }
                                }

                                saveImage("focus");
                            }
                        });
                        alertDialog1.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                startActivity(new Intent(NDES_FinalActivity.this, NDES_BlurActivity.class));
                            }
                        });
                        alertDialog1.create().show();
                    } else {
                        intent = new Intent(this, NDES_BlurActivity.class);
                    }
                } else if (position == 1) {

                    // Ads are tried in order: Google interstitial, then Facebook, then StartApp.
                    // When an interstitial shows, the tool step waits for its close or dismiss
                    // callback; when neither is loaded, the step runs at once.
                    if (mInterstitialAd.isLoaded()) {
                        // The listener is set after googleInterShow returns but before the ad
                        // appears, because the show is posted 800 ms later.
                        googleInterShow();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Loading the next ad first keeps one ready for a later tap,
                                // whichever path follows.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                if (editor.addedViews.size() > 0) {
                                    Log.i("201666", "texturead2");

                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("texture");

                                } else {
                                    Log.i("201666", "texturead1");
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_TextureActivity.class));
                                }
                            }
                        });
                    } else if (fb_interstitialAd.isAdLoaded()) {
                        fbInterShow();
                        fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // The Facebook ad is reloaded on dismissal, matching the Google
                                // reload in onAdClosed.
                                fb_interstitialAd.loadAd();
                                if (editor.addedViews.size() > 0) {

                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("texture");
                                } else {
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_TextureActivity.class));
                                }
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
                        // With no loaded interstitial, texture either saves under "texture" or
                        // sets intent to the texture screen; StartAppAd.showAd is called in both
                        // cases.
                        if (editor.addedViews.size() > 0) {

                            String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                            if (!path.isEmpty()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    backupBitmap = bitmap;
                                }
                            }
                            saveImage("texture");

                        } else {
                            intent = new Intent(this, NDES_TextureActivity.class);
                        }

                        StartAppAd.showAd(getApplicationContext());
                    }
                } else if (position == 3) {

                    // Magic brush uses the same three-way ad flow as texture, ending in a
                    // "magicBrush" save when overlays exist or in NDES_MagBrushActivity otherwise.
                    if (mInterstitialAd.isLoaded()) {
                        googleInterShow();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                if (editor.addedViews.size() > 0) {

                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("magicBrush");
                                } else {
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_MagBrushActivity.class));
                                }
                            }
                        });
                    } else if (fb_interstitialAd.isAdLoaded()) {
                        fbInterShow();
                        fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                fb_interstitialAd.loadAd();
                                if (editor.addedViews.size() > 0) {

                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("magicBrush");
                                } else {
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_MagBrushActivity.class));
                                }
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
                        if (editor.addedViews.size() > 0) {

                            String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                            if (!path.isEmpty()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    backupBitmap = bitmap;
                                }
                            }
                            saveImage("magicBrush");
                        } else {
                            startActivity(new Intent(this, NDES_MagBrushActivity.class));
                        }
                        // Called whether or not overlays existed.
                        StartAppAd.showAd(getApplicationContext());

                    }
                } else if (position == 2) {
                    // Cartoon shows no interstitial: overlays lead to a "toon" save, whose success
                    // opens NDES_ArtActivity, and otherwise the art screen opens directly.
                    if (editor.addedViews.size() > 0) {

                        String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                        if (!path.isEmpty()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap != null) {
                                backupBitmap = bitmap;
                            }
                        }
                        saveImage("toon");

                    } else {
                        startActivity(new Intent(this, NDES_ArtActivity.class));
                    }
                } else {
                    if (position == 4) {
                        // Reset drops every overlay, puts back the static bitmap decoded in
                        // onCreate and saves it over the working file under "reset"; the return
                        // skips startActivity(intent) for this position and any other position not
                        // handled above.
                        editor.clearAllViews();
                        NDESEditorView.getSource().setImageBitmap(bitmap);
                        saveImage("reset");
                    }
                    return;
                }

                startActivity(intent);
            } else if (menu.equalsIgnoreCase(NDES_Constant.BOTTOM_MENU)) {
                if (position == 0) {
                    // Text is added with style 1, so the chosen colour is kept, and an entity
                    // built by createTextArt with an empty string serves as its content.
                    NDES_AddTextDialog.showNew(this).setOnTextAddListener(new NDES_AddTextDialog.TextAddCallback() {
                        @Override
                        public void onTextAdded(String text, int channelColor, Typeface font) {
                            addTextArt(JSONResponse.createTextArt(""), text, 1, channelColor, font);
                        }
                    });
                } else if (position == 1) {
                    // Stickers chosen in the dialog arrive later through onStickerPath or
                    // onResourceSelected.
                    showEmojiDialog();
                } else if (position == 2) {


                    // Filter opens through openActivity by class name after the ad step, or saves
                    // under "filter" when overlays exist.
                    if (mInterstitialAd.isLoaded()) {
                        googleInterShow();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                if (editor.addedViews.size() > 0) {

                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("filter");
                                } else {
                                    openActivity(NDES_FilterActivity.class.getName());
                                }
                            }
                        });
                    } else if (fb_interstitialAd.isAdLoaded()) {
                        fbInterShow();
                        fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                fb_interstitialAd.loadAd();
                                if (editor.addedViews.size() > 0) {
                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("filter");
                                } else {
                                    openActivity(NDES_FilterActivity.class.getName());
                                }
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
                        // In this no-ad branch StartAppAd.showAd is called only when there are no
                        // overlays, unlike texture, magic brush and frames.
                        if (editor.addedViews.size() > 0) {

                            String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                            if (!path.isEmpty()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    backupBitmap = bitmap;
                                }
                            }
                            saveImage("filter");

                        } else {
                            openActivity(NDES_FilterActivity.class.getName());
                            StartAppAd.showAd(getApplicationContext());
                        }
                    }




                } else if (position == 3) {


                    // Frames follows the same ad flow, ending in a "frames" save or
                    // NDES_FrameActivity.
                    if (mInterstitialAd.isLoaded()) {
                        googleInterShow();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                if (editor.addedViews.size() > 0) {

                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("frames");
                                } else {
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_FrameActivity.class));
                                }
                            }
                        });
                    } else if (fb_interstitialAd.isAdLoaded()) {
                        fbInterShow();
                        fb_interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                fb_interstitialAd.loadAd();
                                if (editor.addedViews.size() > 0) {
                                    String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                                    if (!path.isEmpty()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                                        if (bitmap != null) {
                                            backupBitmap = bitmap;
                                        }
                                    }
                                    saveImage("frames");
                                } else {
                                    startActivity(new Intent(NDES_FinalActivity.this, NDES_FrameActivity.class));
                                }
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
                        if (editor.addedViews.size() > 0) {

                            String path = new File(NDES_Constant.IMAGE_PATH).getPath();
                            if (!path.isEmpty()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                if (bitmap != null) {
                                    backupBitmap = bitmap;
                                }
                            }
                            saveImage("frames");
                        } else {
                            startActivity(new Intent(this, NDES_FrameActivity.class));
                        }
                        StartAppAd.showAd(getApplicationContext());
                    }
                } else if (position == 4) {
                    // Save uses tag "save", which falls through to the timestamped file name and,
                    // on success, opens NDES_SaveActivity with that file.
                    saveImage("save");
                }
            }
        } catch (Exception ex) {

        }

    }

    private void openActivity(String className) {
        // All three branches call startActivityByName with the same name, so the result is the
        // same for every mode value.
        if (mode == NDES_Constant.MODE_FIRST || mode == NDES_Constant.MODE_THIRD) {
            startActivityByName(className);
        } else if (mode == NDES_Constant.MODE_SECOND) {
            startActivityByName(className);
        } else {
            startActivityByName(className);
        }
    }

    private void showEmojiDialog() {
        // Creates a separate NDES_EmojiAdapter from the one wired up in onCreate and shows it
        // through the support fragment manager.
        NDES_EmojiAdapter emojiFragment = new NDES_EmojiAdapter();
        emojiFragment.show(getSupportFragmentManager(), emojiFragment.getTag());
    }

    private void startActivityByName(String className) {
        try {
            // Resolves the class by its fully qualified name; a name that does not load is logged
            // and no screen opens.
            Intent intent = new Intent(this, Class.forName(className));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both static selections and rebuilds both bars with new adapters; called from
     * onCreate, onResume, both save callbacks, onResourceSelected and onReset.
     */
    private void resetHeaders() {
        NDES_FirstHeaderAdapter.setSelectedPosition(-1);
        NDES_BottomHeaderAdapter.setSelectedPosition(-1);
        Top();
        Bottom();
    }

    /**
     * Hides the selection state of every overlay kind: clip and text arts get selected set to
     * false and their controls hidden, and emoji views lose their close icon and border.
     */
    private void clearSelection() {
        if (NDESClipArts != null && NDESClipArts.size() > 0) {
            for (int i = 0; i < NDESClipArts.size(); i++) {
                if (NDESClipArts.get(i) != null) {
                    NDESClipArts.get(i).selected = false;
                    NDESClipArts.get(i).hideControls();
                }
            }
        }
        if (NDESTextArtViews != null && NDESTextArtViews.size() > 0) {
            for (int i = 0; i < NDESTextArtViews.size(); i++) {
                if (NDESTextArtViews.get(i) != null) {
                    NDESTextArtViews.get(i).selected = false;
                    NDESTextArtViews.get(i).hideControls();
                }
            }
        }

        List<View> listPriorties = new ArrayList<>();
        if (editor != null) {
            // Each emoji view must contain iv_close and fl_border, since their lookups are used
            // without null checks; setBackgroundResource(0) removes the border background.
            listPriorties = editor.getEmojiViews();
            if (listPriorties != null && listPriorties.size() > 0) {
                for (int i = 0; i < listPriorties.size(); i++) {
                    View view = listPriorties.get(i);
                    TextView textView = view.findViewById(R.id.tv_emoji);
                    FrameLayout frameLayout = view.findViewById(R.id.fl_border);
                    ImageView imageView = view.findViewById(R.id.iv_close);
                    imageView.setVisibility(View.INVISIBLE);
                    frameLayout.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Same clear, show and save sequence for a bitmap from the EffectListener callback.
     */
    @Override
    public void onEffectApplied(Bitmap bitmap) {
        if (editor != null) {
            editor.clearAllViews();
            NDESEditorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }

    /**
     * Same clear, show and save sequence for a bitmap from the filter callback.
     */
    @Override
    public void onFilterApplied(Bitmap bitmap) {
        if (editor != null) {
            editor.clearAllViews();
            NDESEditorView.getSource().setImageBitmap(bitmap);
            saveImage("filterApplied");
        }
    }

    @Override
    public void onStickerPath(String path) {
        try {
            // Adds the sticker at the given path as an emoji view; any exception or
            // OutOfMemoryError is logged and the sticker is skipped.
            editor.addEmoji(path);
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResourceSelected(int id) {
        // Resets both bars, then decodes the drawable resource id into a clip-art overlay; decode
        // failures are logged and nothing is added.
        resetHeaders();
        try {
            addClipArt(JSONResponse.createClipArt(""), BitmapFactory.decodeResource(getResources(), id));
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from app settings retries the pending save with saveTag, but only when
        // STORAGE_PERMISSIONS[0] is now granted; the second permission is not checked here.
        if (requestCode == NDES_Constant.REQUEST_APP_SETTINGS && ContextCompat.checkSelfPermission(this, NDES_Constant.STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            saveImage(saveTag);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReset() {
        // A reset from the emoji adapter only rebuilds the icon bars.
        resetHeaders();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == NDES_Constant.REQUEST_STORAGE_PERMISSION) {
            // index works as an all-granted flag and stays 1 only if every result is GRANTED. For
            // {GRANTED, DENIED} the loop sets 1, then null, and breaks; an empty array leaves it
            // null and counts as a denial.
            Integer index = null;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    index = 1;
                } else {
                    index = null;
                    break;
                }
            }
            if (index != null) {
                saveImage(saveTag);
            } else {
                // When rationale is due for either permission, a dialog offers to ask again;
                // otherwise the denial is treated as final and only a message is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, NDES_Constant.STORAGE_PERMISSIONS[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, NDES_Constant.STORAGE_PERMISSIONS[1])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.need_storage_permission));
                    builder.setMessage(getString(R.string.suit_need_storage_permission));
                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(NDES_FinalActivity.this, NDES_Constant.STORAGE_PERMISSIONS, NDES_Constant.REQUEST_STORAGE_PERMISSION);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // Falls back to a toast when there is no content view to hold a snackbar.
                    if (view != null) {
                        appUtils.showSnackbar(view, getString(R.string.unable_to_get_permission));
                    } else {
                        appUtils.showToast(getString(R.string.unable_to_get_permission));
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Rebuilding the bars on every resume clears the highlight left from the tool or save that
        // was just tapped.
        resetHeaders();
        super.onResume();
    }

    private void googleInterShow() {
        // Shows a transparent, title-less dialog with the ad layout for 800 ms, then dismisses it
        // and shows the Google interstitial; the delay gives the caller time to attach its close
        // listener first.
        dialog = new android.app.Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.ndes_ad_dialog);
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                mInterstitialAd.show();
            }
        }, 800);
    }

    private void fbInterShow() {
        // Same 800 ms dialog lead-in as googleInterShow, ending in the Facebook interstitial.
        dialog = new android.app.Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.ndes_ad_dialog);
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                fb_interstitialAd.show();
            }
        }, 800);
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial; mode is set back to 0 after super.onDestroy.
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
        }

        super.onDestroy();
        mode = 0;
    }
}
