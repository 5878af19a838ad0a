/*
 * Loads an image from a fixed path, fits it to the screen, and hosts an EraserView with auto,
 * restore and zoom tools, undo and redo, background cycling and saving. onCreate measures the
 * working area and posts LoadBackgroundTask, which loads the checkered background and then calls
 * loadSourceImage. loadSourceImage decodes on the main thread and resizes on a worker thread;
 * dismissing its progress dialog leads to setupEditor or to finish(). Tool taps in onClick switch
 * the EraserView mode, touch handling and seekbars, while EraserView callbacks toggle the seekbar
 * panel and refresh the undo and redo counters. SaveImageTask writes the result as PNG, sets the
 * activity result and closes the screen.
 */
package com.evsaria.mspm.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.evsaria.mspm.R;
import com.evsaria.mspm.editor.eraser.ZoomTouchListener;
import com.evsaria.mspm.editor.eraser.ImageUtils;
import com.evsaria.mspm.editor.eraser.ShaderView;
import com.evsaria.mspm.editor.eraser.EraserView;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class NDES_EraserActivity extends AppCompatActivity implements View.OnClickListener {
    TextView redo_counter, undo_counter, auto, restore, zoom, headertext;
    /**
     * Holds the decoded image, which the resize worker replaces with its scaled copy; setupEditor
     * hands it to both views and then recycles it.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Written by the resize worker thread and read by the progress dialog's dismiss listener on
     * the main thread, which uses it to choose between setupEditor and finish().
     */
    private boolean loadFailed = false;
    RelativeLayout main_rel, bottom, main_rel_parent;
    RelativeLayout rl_seekbar;
    LinearLayout ll_seekbar_auto, ll_restore, ll_zoom, ll_auto;
    AppCompatSeekBar sb_auto, sb_seek_offset, sb_size, sb_threshold;
    private ImageView origImageView;
    private EraserView editorView;
    /**
     * The area images are fitted to: full screen width, and screen height less the pixels for
     * 150dp; both are set in onCreate before any image is loaded.
     */
    private int maxWidth, maxHeight;
    NDES_LoadingDialog loadingDialog;
    AppUtils appUtils;
    ImageButton save_image_btn;
    ImageView tbg_img, iv_bg, iv_undo, iv_redo, iv_auto, iv_restore, iv_zoom;
    /**
     * Set by SaveImageTask from editorView.getFinalBitmap() and recycled in onDestroy.
     */
    public Bitmap finalBitmap = null;
    /**
     * Static, so it is shared by every instance of this class; LoadBackgroundTask and
     * cycleBackground replace it with the full-size drawable of the current theme.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Static repeating shader built by createOverlayBitmap from the source image resized to the
     * working area.
     */
    public static BitmapShader backgroundShader;
    /**
     * Position in the background cycle, from 1 to 5; cycleBackground advances it and wraps from 5
     * back to 1.
     */
    public int themeIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ndes_eraser);
        appUtils = new AppUtils(this);
        appUtils.setScreenName("Auto Erase Activity");
        // Both image views are built in code rather than taken from the layout; setupEditor later
        // adds them to main_rel.
        editorView = new EraserView(this);
        origImageView = new ImageView(this);
        // Binds the layout views and attaches every click and seekbar listener; later steps assume
        // these fields are already set.
        initViews();
        loadingDialog = new NDES_LoadingDialog(NDES_EraserActivity.this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heights = dm.heightPixels;
        maxWidth = dm.widthPixels;
        // The vertical limit excludes 150dp of the screen; how many pixels that is depends on
        // ImageUtils.dpToPx and the display density.
        maxHeight = heights - ImageUtils.dpToPx(NDES_EraserActivity.this, 150);

        themeIndex = 1;
        // The 100 ms delayed post runs LoadBackgroundTask on the main thread once the view
        // hierarchy is attached, rather than inside onCreate itself.
        main_rel.postDelayed(new LoadBackgroundTask(NDES_EraserActivity.this), 100);

    }

    /**
     * Shows the first background, fills backgroundBitmap and then starts the image load. Any
     * Exception or OutOfMemoryError is swallowed, so a failure before loadSourceImage leaves the
     * editor unset and no error is shown.
     */
    class LoadBackgroundTask implements Runnable {
        LoadBackgroundTask(NDES_EraserActivity activity) {
        }

        @Override
        public void run() {
            try {
                tbg_img.setImageBitmap(ImageUtils
                        .loadScaledResource(NDES_EraserActivity.this, R.drawable.tbg1,
                                maxWidth, maxHeight));
                // The on-screen background is scaled to the working area, whereas backgroundBitmap
                // keeps the drawable at its loaded size.
                backgroundBitmap = ImageUtils.loadResource(NDES_EraserActivity.this,
                        R.drawable.tbg1);
                loadSourceImage();
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
    }


    private void initViews() {
        headertext = findViewById(R.id.headertext);
        undo_counter = findViewById(R.id.tv_undo_counter);
        redo_counter = findViewById(R.id.tv_redo_counter);
        auto = findViewById(R.id.tv_auto);
        restore = findViewById(R.id.tv_restore);
        zoom = findViewById(R.id.tv_zoom);
        bottom = findViewById(R.id.rl_bottom);

        tbg_img = findViewById(R.id.tbg_img);
        iv_bg = findViewById(R.id.iv_bg);
        iv_undo = findViewById(R.id.iv_undo);
        iv_redo = findViewById(R.id.iv_redo);
        iv_auto = findViewById(R.id.iv_auto);
        iv_restore = findViewById(R.id.iv_restore);
        iv_zoom = findViewById(R.id.iv_zoom);

        save_image_btn = findViewById(R.id.save_image_btn);
        main_rel = findViewById(R.id.main_rel);
        main_rel_parent = findViewById(R.id.main_rel_parent);
        rl_seekbar = findViewById(R.id.rl_seekbar);
        ll_seekbar_auto = findViewById(R.id.ll_seekbar_auto);
        ll_auto = findViewById(R.id.ll_auto);
        ll_restore = findViewById(R.id.ll_restore);
        ll_zoom = findViewById(R.id.ll_zoom);


        iv_bg.setOnClickListener(this);
        save_image_btn.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        ll_auto.setOnClickListener(this);
        ll_restore.setOnClickListener(this);
        ll_zoom.setOnClickListener(this);
        sb_seek_offset = findViewById(R.id.sb_seek_offset);
        sb_size = findViewById(R.id.sb_size);
        sb_auto = findViewById(R.id.sb_auto);
        sb_threshold = findViewById(R.id.sb_threshold);
        // One listener instance serves both offset seekbars, so moving either of them writes the
        // same EraserView offset.
        OffsetSeekListener offsetSeekListener = new OffsetSeekListener(this);
        sb_seek_offset.setOnSeekBarChangeListener(offsetSeekListener);
        sb_auto.setOnSeekBarChangeListener(offsetSeekListener);


        sb_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                if (editorView != null) {
                    // Progress maps to radius with an offset of 2; for example, progress 0 gives
                    // radius 2 and progress 30 gives radius 32.
                    editorView.setRadius(progress + 2);
                    editorView.invalidate();

                }
            }
        });
        sb_threshold
                .setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (editorView != null) {
                            // The threshold is progress plus 10, for example progress 25 gives 35.
                            // It is applied only when the finger lifts, not on every progress
                            // step.
                            editorView.setThreshold(seekBar.getProgress() + 10);
                            editorView.applyThreshold();

                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }
                });
    }

    /**
     * Decodes the file named by NDES_Constant.ERASE_IMAGE_PATH, then resizes it on a worker thread.
     * Dismissing the dialog triggers the next step: setupEditor on success, or finish() when
     * loadFailed is set.
     */
    private void loadSourceImage() {
        // Reset so that a failure flag left from an earlier run cannot make the next dismiss
        // finish the activity.
        loadFailed = false;
        final ProgressDialog progressDialog = new ProgressDialog(this,
                R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        // The dialog cannot be cancelled by the user, so the only thing that dismisses it is the
        // worker's dismiss call.
        progressDialog.setCancelable(false);
        String path = new File(NDES_Constant.ERASE_IMAGE_PATH).getPath();

        // With an empty path no decode takes place and the worker starts with whatever
        // sourceBitmap already holds; a null there makes getWidth throw, and the worker's catch
        // then sets loadFailed.
        if (!path.isEmpty()) {
            try {
                // Decoding runs on the main thread; a null result, an exception or an
                // OutOfMemoryError each show a toast and finish the activity before the worker is
                // started.
                Bitmap decoded = BitmapFactory.decodeFile(path);
                if (decoded == null) {
                    appUtils.showToast(getString(R.string.something_went_wrong));
                    finish();
                    return;
                }
                sourceBitmap = decoded;
            } catch (Exception ex) {
                appUtils.showToast(getString(R.string.something_went_wrong));
                finish();
                return;
            } catch (OutOfMemoryError e) {
                appUtils.showToast(getString(R.string.something_went_wrong));
                finish();
                return;
            }
        }
        // The worker only resizes and reports, and never touches views; control goes back to the
        // main thread through the dialog's dismiss listener.
        Thread resizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // scale when the image is larger than the area in any direction or smaller in both
                    if (sourceBitmap.getWidth() > maxWidth
                            || sourceBitmap.getHeight() > maxHeight
                            || sourceBitmap.getWidth() < maxWidth
                            && sourceBitmap.getHeight() < maxHeight) {
                        // For example, with a 1080 by 1500 area, a 4000 by 3000 photo is scaled
                        // because it is wider, and a 500 by 400 image is scaled because it is
                        // smaller on both sides; a 500 by 2000 image also qualifies by height.
                        sourceBitmap = ImageUtils.resizeBitmap(
                                sourceBitmap, maxWidth,
                                maxHeight);
                    }
                    // A null from resizeBitmap is reported the same way as an exception.
                    if (sourceBitmap == null) loadFailed = true;
                    Thread.sleep(100);
                } catch (Exception e) {
                    loadFailed = true;
                    progressDialog.dismiss();

                } catch (OutOfMemoryError e) {
                    loadFailed = true;
                    progressDialog.dismiss();
                }
                // Dialog.dismiss is called here from the worker thread; Android forwards it to the
                // dialog's own thread, so the dismiss listener runs on the main thread.
                progressDialog.dismiss();
            }
        });
        resizeThread.start();
        // The listener is attached after the worker starts; the next step happens only through
        // this dismiss callback.
        progressDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (loadFailed) {
                            Toast.makeText(
                                    NDES_EraserActivity.this,
                                    NDES_EraserActivity.this.getResources().getString(R.string.something_went_wrong),
                                    Toast.LENGTH_LONG).show();
                            NDES_EraserActivity.this.finish();
                            return;
                        }
                        setupEditor();
                    }
                });
    }

    /**
     * Runs on the main thread after a successful load. It puts the scaled image into the
     * EraserView, prepares the tinted copy for restore mode, adds a full-size ShaderView to the
     * parent and registers the editor callbacks. Touch stays off (mode 0) until the user picks a
     * tool.
     */
    private void setupEditor() {
        editorView.setImageBitmap(sourceBitmap);
        // createOverlayBitmap also rebuilds the static backgroundShader as a side effect, so it
        // must run while sourceBitmap is still valid, before the recycle below.
        origImageView.setImageBitmap(createOverlayBitmap(sourceBitmap));
        editorView.setTouchEnabled(false);
        editorView.setMODE(0);
        editorView.invalidate();
        RelativeLayout parentLayout = findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) parentLayout
                .getLayoutParams();
        // The ShaderView is added above everything else in main_rel_parent with match_parent size,
        // and the EraserView keeps a reference to it.
        ShaderView shaderView = new ShaderView(
                this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shaderView.setLayoutParams(params);
        parentLayout.addView(shaderView);
        editorView.setShaderView(shaderView);
        // Clearing main_rel and resetting its scale to 1 drops any earlier children and zoom
        // before the two image layers are added.
        this.main_rel.removeAllViews();
        this.main_rel.setScaleX(1);
        this.main_rel.setScaleY(1);
        // Child order sets drawing order: origImageView is added first, so the EraserView draws on
        // top of the green-tinted copy.
        this.main_rel.addView(origImageView);
        this.main_rel.addView(editorView);
        parentLayout.setLayoutParams(parentParams);
        editorView.invalidate();
        origImageView.setVisibility(View.VISIBLE);
        editorView.setUndoRedoListener(new UndoRedoListener(this));
        // The bitmap is recycled here once both views have been given it.
        sourceBitmap.recycle();
        editorView
                .setActionListener(new EditorActionListener(this));

    }


    /**
     * Moves to the next of five backgrounds. The scaled version goes into tbg_img, the drawable
     * becomes iv_bg's background, and backgroundBitmap is reloaded at full size. For example,
     * themeIndex 1 shows tbg and becomes 2, and themeIndex 5 shows tbg4 and wraps back to 1.
     */
    private void cycleBackground() {
        // Starts as tbg4 so that case 5, which never assigns i, still reloads the same drawable it
        // displays.
        int i = R.drawable.tbg4;
        switch (this.themeIndex) {
            case 1:
                this.themeIndex = 2;
                this.tbg_img.setImageBitmap(null);
                this.tbg_img.setImageBitmap(ImageUtils
                        .loadScaledResource(this, R.drawable.tbg, this.maxWidth,
                                this.maxHeight));
                this.iv_bg.setBackgroundResource(R.drawable.tbg);
                i = R.drawable.tbg;
                break;
            case 2:
                this.themeIndex = 3;
                this.tbg_img.setImageBitmap(null);
                this.tbg_img.setImageBitmap(ImageUtils
                        .loadScaledResource(this, R.drawable.tbg1, this.maxWidth,
                                this.maxHeight));
                this.iv_bg.setBackgroundResource(R.drawable.tbg1);
                i = R.drawable.tbg1;
                break;
            case 3:
                this.themeIndex = 4;
                this.tbg_img.setImageBitmap(null);
                this.tbg_img.setImageBitmap(ImageUtils
                        .loadScaledResource(this, R.drawable.tbg2, this.maxWidth,
                                this.maxHeight));
                this.iv_bg.setBackgroundResource(R.drawable.tbg2);
                i = R.drawable.tbg2;
                break;
            case 4:
                this.themeIndex = 5;
                this.tbg_img.setImageBitmap(null);
                this.tbg_img.setImageBitmap(ImageUtils
                        .loadScaledResource(this, R.drawable.tbg3, this.maxWidth,
                                this.maxHeight));
                this.iv_bg.setBackgroundResource(R.drawable.tbg3);
                i = R.drawable.tbg3;
                break;
            case 5:
                this.themeIndex = 1;
                this.tbg_img.setImageBitmap(null);
                this.tbg_img.setImageBitmap(ImageUtils
                        .loadScaledResource(this, R.drawable.tbg4, this.maxWidth,
                                this.maxHeight));
                this.iv_bg.setBackgroundResource(R.drawable.tbg4);
                break;
            // Only reached if themeIndex is outside 1 to 5: the displayed image is left as it is
            // and backgroundBitmap becomes tbg.
            default:
                i = R.drawable.tbg;
        }

        backgroundBitmap = ImageUtils.loadResource(this, i);

    }

    /**
     * Receives EraserView state changes and forwards them to the main thread. State 0 hides the
     * seekbar panel, state 1 shows it, and any other value leaves it as it is.
     */
    class EditorActionListener implements EraserView.ActionCallback {
        final NDES_EraserActivity activity;

        EditorActionListener(NDES_EraserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onActionStateChanged(int state) {

            NDES_EraserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == 0) {
                        activity.rl_seekbar.setVisibility(View.GONE);

                    }
                    if (state == 1) {
                        activity.rl_seekbar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onProcessingStateChanged(int state) {
            NDES_EraserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Maps EraserView's undo and redo availability onto the toolbar. The enabled flag chooses
     * between the normal icon and the variant ending in _1, and sets whether the button can be
     * clicked; the count is shown as text.
     */
    class UndoRedoListener implements EraserView.UndoRedoCallback {
        final NDES_EraserActivity activity;

        UndoRedoListener(NDES_EraserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRedoStateChanged(boolean enabled, final int count) {
            if (enabled) {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.redo_counter, count, NDES_EraserActivity.this.iv_redo, R.drawable.tempic_redo, enabled);
                return;
            } else {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.redo_counter, count, NDES_EraserActivity.this.iv_redo, R.drawable.tempic_redo_1, enabled);
                return;
            }

        }

        @Override
        public void onUndoStateChanged(boolean enabled, final int count) {
            if (enabled) {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.undo_counter, count, NDES_EraserActivity.this.iv_undo, R.drawable.tempic_undo, enabled);
                return;
            } else {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.undo_counter, count, NDES_EraserActivity.this.iv_undo, R.drawable.tempic_undo_1, enabled);
                return;
            }
        }
    }

    /**
     * Maps seekbar progress to an offset centred on 100, so progress 100 gives offset 0, 130 gives
     * 30 and 80 gives -20. onToolSelected applies the inverse, 100 + offset, when it syncs a
     * seekbar.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        OffsetSeekListener(NDES_EraserActivity activity) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (editorView != null) {
                editorView.setOffset(progress - 100);
                editorView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Produces the green-tinted copy used as the restore reference and, as a side effect, replaces
     * the static backgroundShader. The source is first copied onto a new bitmap of the same size
     * and config, and that copy, resized to the working area, becomes a repeating shader.
     */
    public Bitmap createOverlayBitmap(Bitmap bitmap) {
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(b);
        // Clears the new bitmap to fully transparent before the source is drawn onto it.
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        backgroundShader = new BitmapShader(ImageUtils.resizeBitmap(b,
                maxWidth, maxHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), bitmap.getConfig());
        Canvas overlayCanvas = new Canvas(overlay);
        Paint tint = new Paint();
        tint.setColor(Color.GREEN);
        // An alpha of 80 out of 255 gives green at about 31% opacity.
        tint.setAlpha(80);
        overlayCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        // drawPaint fills the whole canvas with the tint drawn over the image, so transparent
        // areas of the source are tinted as well.
        overlayCanvas.drawPaint(tint);
        return overlay;
    }


    /**
     * Sets the icons and labels of all three tools back to white; the select methods call this
     * first so that only one tool is highlighted.
     */
    public void resetToolColors() {
        iv_auto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        iv_restore.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        iv_zoom.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        auto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        restore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        zoom.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));


    }

    /**
     * Updates the header, seekbars and reference layer for the tapped tool. Only restore shows the
     * tinted origImageView. For auto and restore, the EraserView gets main_rel's current scaleX so
     * that edits line up with any zoom already applied.
     */
    public void onToolSelected(int toolId) {
        if (toolId == R.id.ll_auto) {
            // setProgress fires the shared listener, which writes progress - 100, the same offset,
            // back to the EraserView; the two bars therefore stay in step.
            this.sb_auto.setProgress(100 + this.editorView.getOffset());
            this.ll_seekbar_auto.setVisibility(View.VISIBLE);
            this.headertext.setText(getResources().getString(R.string.auto));
            selectAutoTool();

        }
        if (toolId == R.id.ll_restore) {
            this.sb_seek_offset.setProgress(100 + editorView.getOffset());
            this.ll_seekbar_auto.setVisibility(View.GONE);
            this.headertext.setText(getResources().getString(R.string.restore));
            selectRestoreTool();

        }
        if (toolId == R.id.ll_zoom) {
            this.ll_seekbar_auto.setVisibility(View.GONE);
            this.headertext.setText(getResources().getString(R.string.zoom));
            selectZoomTool();
        }
        if (toolId == R.id.ll_restore) {
            origImageView.setVisibility(View.VISIBLE);
        } else {
            origImageView.setVisibility(View.GONE);
        }
        // The zoom tool skips this, since its scale is still changing under ZoomTouchListener; the
        // scale is read again when the user moves on to auto or restore.
        if (toolId != R.id.ll_zoom) {
            float f = main_rel.getScaleX();
            editorView
                    .updateScale(f);
        }
    }

    /**
     * Posts to the main thread because the EraserView callbacks that call this are not tied to one
     * thread. The icon background, enabled state and counter text are set together in one posted
     * block.
     */
    public void updateCounter(final TextView textView, final int count, final ImageView imageView, final int backgroundRes,
                              final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setBackgroundResource(backgroundRes);
                imageView.setEnabled(enabled);
                textView.setText(
                        String.valueOf(count));
            }
        });
    }


    /**
     * Highlights the auto tool in indigo after the other tools have been reset to white.
     */
    public void selectAutoTool() {
        resetToolColors();
        iv_auto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        auto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    public void selectRestoreTool() {
        resetToolColors();
        iv_restore.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        restore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
    }

    public void selectZoomTool() {
        resetToolColors();
        iv_zoom.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
        zoom.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));


    }

    /**
     * Leaving by Back reports RESULT_CANCELED with the string extra isEraseApplied set to "no";
     * the save path sets no extras.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isEraseApplied", "no");
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
        finish();
    }

    /**
     * Handles every clickable view registered in initViews. Undo and redo run through a worker
     * thread and a blocking dialog, while the tool buttons change EraserView mode and touch
     * handling directly on the main thread.
     */
    @Override
    public void onClick(View view) {
        if (editorView != null) {
            switch (view.getId()) {
                case R.id.iv_redo:
                    // The non-cancellable dialog blocks further taps while redo runs. The worker
                    // only posts the redo to the main thread, sleeps 500 ms and then dismisses, so
                    // the dialog stays up for about half a second.
                    final ProgressDialog redoDialog = new ProgressDialog(
                            this
                    );
                    redoDialog.setMessage(getString(R.string.please_wait));
                    redoDialog.show();
                    redoDialog.setCancelable(false);
                    final Thread redoThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                class RedoRunnable implements Runnable {
                                    @Override
                                    public void run() {
                                        editorView.redo();
                                    }
                                }
                                runOnUiThread(new RedoRunnable());
                                Thread.sleep(500L);
                            } catch (Exception ignored) {
                            }
                            redoDialog.dismiss();
                        }
                    });
                    redoThread.start();
                    return;
                // Same pattern as redo: undo is posted to the main thread, and the dialog is
                // dismissed after about 500 ms.
                case R.id.iv_undo:
                    final ProgressDialog undoDialog = new ProgressDialog(
                            this
                    );
                    undoDialog.setMessage(getString(R.string.please_wait));
                    undoDialog.show();
                    undoDialog.setCancelable(false);
                    final Thread undoThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                class UndoRunnable implements Runnable {
                                    @Override
                                    public void run() {
                                        editorView.undo();
                                    }
                                }
                                runOnUiThread(new UndoRunnable());
                                Thread.sleep(500L);
                            } catch (Exception ignored) {
                            }
                            undoDialog.dismiss();
                        }
                    });
                    undoThread.start();
                    return;
                case R.id.iv_bg:
                    this.cycleBackground();
                    break;
                case R.id.ll_auto:
                    onToolSelected(R.id.ll_auto);
                    // Auto and restore turn EraserView touch on and remove the zoom listener from
                    // main_rel, so gestures reach the editor instead of panning or scaling the
                    // container.
                    editorView.setTouchEnabled(true);
                    main_rel.setOnTouchListener(null);
                    editorView.setMODE(2);

                    editorView.invalidate();
                    break;

                case R.id.ll_restore:
                    onToolSelected(R.id.ll_restore);
                    editorView.setTouchEnabled(true);
                    main_rel.setOnTouchListener(null);
                    editorView.setMODE(4);
                    editorView.invalidate();
                    break;

                case R.id.ll_zoom:
                    // Zoom works the other way round: EraserView touch is turned off and main_rel
                    // gets a ZoomTouchListener, so gestures scale and move the container holding
                    // both image layers.
                    this.editorView.setTouchEnabled(false);
                    this.main_rel.setOnTouchListener(new ZoomTouchListener());

                    onToolSelected(R.id.ll_zoom);
                    editorView.setMODE(0);
                    editorView.invalidate();
                    break;

                case R.id.save_image_btn:
                    // Runs SaveImageTask, which blocks the screen with the loading dialog and
                    // finishes the activity when it completes.
                    new SaveImageTask(this).execute();
                    break;
            }
        }
    }

    /**
     * Frees the bitmaps this activity still refers to; both are then nulled so the checks cannot
     * see them again.
     */
    @Override
    protected void onDestroy() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Writes the editor's final bitmap as PNG to the output directory as NDES_Constant.ERASED_FILE_NAME +
     * ".png", replacing any file of that name. The result code depends only on whether filePath
     * was set and the file written.
     */
    public class SaveImageTask extends AsyncTask<Void, String, String> {
        /**
         * Empty means nothing was written; onPostExecute turns a non-empty path into RESULT_OK.
         */
        String filePath = "";

        public SaveImageTask(NDES_EraserActivity activity) {
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // Runs on AsyncTask's background thread; a null bitmap returns at once and leaves
                // filePath empty, which yields RESULT_CANCELED.
                finalBitmap = editorView.getFinalBitmap();
                if (finalBitmap == null) {
                    return "Executed";
                } else {
                    // The file goes into the directory returned by AppUtils.getSaveDirectory,
                    // always under the same name.
                    File sd = new File(appUtils.getSaveDirectory());

                    String fileName;
                    fileName = NDES_Constant.ERASED_FILE_NAME;
                    File fo = new File(sd, fileName + ".png");
                    filePath = fo.getPath();
                    // createNewFile returns false when the file already exists; FileOutputStream
                    // then truncates it, so the old content is replaced either way.
                    fo.createNewFile();
                    // The whole PNG is encoded into memory first and written in one call; an
                    // OutOfMemoryError from either step clears filePath.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    // try-with-resources closes the stream even if the write throws; that
                    // exception then reaches the outer catch, which clears filePath.
                    try (FileOutputStream fos = new FileOutputStream(fo)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }

                }
            } catch (Exception e) {
                // A failed write leaves no usable file, so it counts as no path: RESULT_CANCELED.
                filePath = "";
            } catch (OutOfMemoryError e) {
                filePath = "";
            }
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the loading dialog is
            // visible for the whole save.
            loadingDialog.startLoadingDialog();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after doInBackground has returned, so filePath
            // already holds its final value.
            loadingDialog.dismissDialog();


                try {
                    // RESULT_OK is sent once the file was written. The result intent carries
                    // no extras in either case.
                    if (filePath != null && !filePath.equalsIgnoreCase("")) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                    }




                finish();
            } catch (Exception ex) {
                // Any failure while setting the result still closes the screen, with
                // RESULT_CANCELED.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }


}
