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
    private Bitmap sourceBitmap = null;
    private boolean loadFailed = false;
    RelativeLayout main_rel, bottom, main_rel_parent;
    RelativeLayout rl_seekbar;
    LinearLayout ll_seekbar_auto, ll_restore, ll_zoom, ll_auto;
    AppCompatSeekBar sb_auto, sb_seek_offset, sb_size, sb_threshold;
    private ImageView origImageView;
    private EraserView editorView;
    private int maxWidth, maxHeight;
    NDES_LoadingDialog loadingDialog;
    AppUtils appHelper;
    ImageButton save_image_btn;
    ImageView tbg_img, iv_bg, iv_undo, iv_redo, iv_auto, iv_restore, iv_zoom;
    public Bitmap finalBitmap = null;
    public static Bitmap backgroundBitmap;
    public static BitmapShader backgroundShader;
    public int themeIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ndes_eraser);
        appHelper = new AppUtils(this);
        appHelper.setScreenName("Auto Erase Activity");
        editorView = new EraserView(this);
        origImageView = new ImageView(this);
        initViews();
        loadingDialog = new NDES_LoadingDialog(NDES_EraserActivity.this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heights = dm.heightPixels;
        maxWidth = dm.widthPixels;
        // The bottom 150 dp are taken from the screen height. For example, if dpToPx returns 450
        // on a 1920 px screen, the image area is 1920 − 450 = 1470 px high.
        maxHeight = heights - ImageUtils.dpToPx(NDES_EraserActivity.this, 150);

        themeIndex = 1;
        // Runs on the UI thread 100 ms after onCreate. maxWidth and maxHeight are already set, and
        // the loaders below depend on them.
        main_rel.postDelayed(new LoadBackgroundTask(NDES_EraserActivity.this), 100);

    }

    /**
     * Shows the tbg1 backdrop scaled to the image area, keeps an unscaled copy in the static
     * backgroundBitmap, then starts loading the source image.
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
                backgroundBitmap = ImageUtils.loadResource(NDES_EraserActivity.this,
                        R.drawable.tbg1);
                loadSourceImage();
            } catch (Exception | OutOfMemoryError localException) {
            }
        }
    }


    private void initViews() {
        headertext = (TextView) findViewById(R.id.headertext);
        undo_counter = (TextView) findViewById(R.id.tv_undo_counter);
        redo_counter = (TextView) findViewById(R.id.tv_redo_counter);
        auto = (TextView) findViewById(R.id.tv_auto);
        restore = (TextView) findViewById(R.id.tv_restore);
        zoom = (TextView) findViewById(R.id.tv_zoom);
        bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        tbg_img = (ImageView) findViewById(R.id.tbg_img);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_undo = (ImageView) findViewById(R.id.iv_undo);
        iv_redo = (ImageView) findViewById(R.id.iv_redo);
        iv_auto = (ImageView) findViewById(R.id.iv_auto);
        iv_restore = (ImageView) findViewById(R.id.iv_restore);
        iv_zoom = (ImageView) findViewById(R.id.iv_zoom);

        save_image_btn = (ImageButton) findViewById(R.id.save_image_btn);
        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        main_rel_parent = (RelativeLayout) findViewById(R.id.main_rel_parent);
        rl_seekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        ll_seekbar_auto = (LinearLayout) findViewById(R.id.ll_seekbar_auto);
        ll_auto = (LinearLayout) findViewById(R.id.ll_auto);
        ll_restore = (LinearLayout) findViewById(R.id.ll_restore);
        ll_zoom = (LinearLayout) findViewById(R.id.ll_zoom);


        iv_bg.setOnClickListener(this);
        save_image_btn.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        ll_auto.setOnClickListener(this);
        ll_restore.setOnClickListener(this);
        ll_zoom.setOnClickListener(this);
        sb_seek_offset = (AppCompatSeekBar) findViewById(R.id.sb_seek_offset);
        sb_size = (AppCompatSeekBar) findViewById(R.id.sb_size);
        sb_auto = (AppCompatSeekBar) findViewById(R.id.sb_auto);
        sb_threshold = (AppCompatSeekBar) findViewById(R.id.sb_threshold);
        OffsetSeekListener offsetSeekListener = new OffsetSeekListener(this);
        sb_seek_offset.setOnSeekBarChangeListener(offsetSeekListener);
        sb_auto.setOnSeekBarChangeListener(offsetSeekListener);


        sb_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar paramSeekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar paramSeekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar paramSeekBar,
                                          int paramInt, boolean paramBoolean) {
                if (editorView != null) {
                    // A progress of 0 still gives a brush radius of 2, so the radius is always
                    // progress + 2.
                    editorView.setRadius(paramInt + 2);
                    editorView.invalidate();

                }
            }
        });
        sb_threshold
                .setOnSeekBarChangeListener(new AppCompatSeekBar.OnSeekBarChangeListener() {
                    // The threshold is applied only when the drag ends, so applyThreshold runs
                    // once per gesture instead of on every step.
                    @Override
                    public void onStopTrackingTouch(SeekBar paramSeekBar) {
                        if (editorView != null) {
                            // The threshold is offset by 10. Progress 0 gives 10, and progress 50
                            // gives 60.
                            editorView.setThreshold(paramSeekBar.getProgress() + 10);
                            editorView.applyThreshold();

                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar paramSeekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar paramSeekBar,
                                                  int paramInt, boolean paramBoolean) {
                    }
                });
    }

    /**
     * Decodes the file named by NDES_Constant.ERASE_IMAGE_PATH, then resizes it on a worker thread.
     * Dismissing the dialog triggers the next step: setupEditor on success, or finish() when
     * loadFailed is set.
     */
    private void loadSourceImage() {
        loadFailed = false;
        final ProgressDialog localProgressDialog = new ProgressDialog(this,
                R.style.AppCompatAlertDialogStyle);
        localProgressDialog.setMessage(getString(R.string.please_wait));
        localProgressDialog.show();
        localProgressDialog.setCancelable(false);
        String path = new File(NDES_Constant.ERASE_IMAGE_PATH).getPath();

        // An empty path skips decoding and leaves sourceBitmap null. The worker's getWidth() then
        // throws, loadFailed is set, and the dismiss listener closes the screen.
        if (!path.isEmpty()) {
            try {
                Bitmap localBitmap = BitmapFactory.decodeFile(path);
                if (localBitmap == null) {
                    appHelper.showToast(getString(R.string.something_went_wrong));
                    finish();
                    return;
                }
                sourceBitmap = localBitmap;
            } catch (Exception ex) {
                appHelper.showToast(getString(R.string.something_went_wrong));
                finish();
                return;
            } catch (OutOfMemoryError localOutOfMemoryError) {
                appHelper.showToast(getString(R.string.something_went_wrong));
                finish();
                return;
            }
        }
        Thread localThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder str = new StringBuilder();
                    str.append(sourceBitmap.getWidth());
                    str.append(" ");
                    str.append(maxWidth);
                    str.append(" Resizing Image ");
                    if (sourceBitmap.getWidth() <= maxWidth) {
                        sourceBitmap.getHeight();
                    }

                    // scale when the image is larger than the area in any direction or smaller in both
                    if (sourceBitmap.getWidth() > maxWidth
                            || sourceBitmap.getHeight() > maxHeight
                            || sourceBitmap.getWidth() < maxWidth
                            && sourceBitmap.getHeight() < maxHeight) {
                        sourceBitmap = ImageUtils.resizeBitmap(
                                sourceBitmap, maxWidth,
                                maxHeight);
                    }
                    // A null result from resizeBitmap counts as a load failure.
                    if (sourceBitmap == null) loadFailed = true;
                    Thread.sleep(100);
                } catch (Exception localException) {
                    loadFailed = true;
                    localProgressDialog.dismiss();

                } catch (OutOfMemoryError localOutOfMemoryError) {
                    loadFailed = true;
                    localProgressDialog.dismiss();
                }
                // This runs on every path, including after a caught error, so the dismiss listener
                // always decides the outcome.
                localProgressDialog.dismiss();
            }
        });
        localThread.start();
        localProgressDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface paramDialogInterface) {
                        if (loadFailed) {
                            Toast.makeText(
                                    NDES_EraserActivity.this,
                                    NDES_EraserActivity.this.getResources().getString(R.string.something_went_wrong),
                                    1).show();
                            NDES_EraserActivity.this.finish();
                            return;
                        }
                        setupEditor();
                    }
                });
    }

    /**
     * Runs once the source is ready. It hands the bitmap to the editor, builds the tinted overlay,
     * adds a ShaderView, and stacks the overlay and editor inside main_rel.
     */
    private void setupEditor() {
        // These first two calls read sourceBitmap's pixels. They must stay before the recycle()
        // further down.
        editorView.setImageBitmap(sourceBitmap);
        origImageView.setImageBitmap(createOverlayBitmap(sourceBitmap));
        editorView.setTouchEnabled(false);
        // The editor starts with touch off in mode 0, the same state the zoom tool sets.
        editorView.setMODE(0);
        editorView.invalidate();
        RelativeLayout localRelativeLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) localRelativeLayout
                .getLayoutParams();
        ShaderView shaderView = new ShaderView(
                this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -1, -1);
        shaderView.setLayoutParams(params);
        localRelativeLayout.addView(shaderView);
        editorView.setShaderView(shaderView);
        this.main_rel.removeAllViews();
        RelativeLayout localRelativeLayout3 = this.main_rel;
        float f = 1;
        // The scale is reset to 1 so the editor starts unzoomed.
        localRelativeLayout3.setScaleX(f);
        RelativeLayout localRelativeLayout4 = this.main_rel;
        localRelativeLayout4.setScaleY(1);
        // origImageView is added first, so editorView draws above it.
        this.main_rel.addView(origImageView);
        this.main_rel.addView(editorView);
        localRelativeLayout.setLayoutParams(localLayoutParams);
        editorView.invalidate();
        origImageView.setVisibility(View.VISIBLE);
        editorView.setUndoRedoListener(new UndoRedoListener(this));
        // From here on sourceBitmap must not be drawn or read. onDestroy recycles it again if the
        // field is still set.
        sourceBitmap.recycle();
        editorView
                .setActionListener(new EditorActionListener(this));

    }


    /**
     * Each tap moves to the next of five backdrops: index 1→2→3→4→5→1 shows tbg, tbg1, tbg2, tbg3,
     * tbg4 in turn. The index starts at 1 to match the tbg1 loaded at startup.
     */
    private void cycleBackground() {
        // Case 5 does not assign i, so it relies on this initial tbg4.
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
            default:
                // An index outside 1–5 keeps the current image and index and only reloads
                // backgroundBitmap from tbg.
                i = R.drawable.tbg;
        }

        // The static backgroundBitmap is the full-size resource, while tbg_img shows a copy scaled
        // to the image area.
        backgroundBitmap = ImageUtils.loadResource(this, i);

    }

    class EditorActionListener implements EraserView.ActionCallback {
        final NDES_EraserActivity activity;

        EditorActionListener(NDES_EraserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onActionStateChanged(int paramInt) {

            // Posted to the UI thread so the editor can report from any thread.
            NDES_EraserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 0 hides the seek-bar panel and 1 shows it. Any other value leaves the
                    // panel as it is.
                    if (paramInt == 0) {
                        activity.rl_seekbar.setVisibility(View.GONE);

                    }
                    if (paramInt == 1) {
                        activity.rl_seekbar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onProcessingStateChanged(int paramInt) {
            NDES_EraserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    class UndoRedoListener implements EraserView.UndoRedoCallback {
        final NDES_EraserActivity activity;

        UndoRedoListener(NDES_EraserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRedoStateChanged(boolean paramBoolean, final int paramInt) {
            // The enabled flag picks the icon; the _1 drawable is used while the action is
            // unavailable. The count is shown either way.
            if (paramBoolean) {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.redo_counter, paramInt, NDES_EraserActivity.this.iv_redo, R.drawable.tempic_redo, paramBoolean);
                return;
            } else {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.redo_counter, paramInt, NDES_EraserActivity.this.iv_redo, R.drawable.tempic_redo_1, paramBoolean);
                return;
            }

        }

        @Override
        public void onUndoStateChanged(boolean paramBoolean, final int paramInt) {
            if (paramBoolean) {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.undo_counter, paramInt, NDES_EraserActivity.this.iv_undo, R.drawable.tempic_undo, paramBoolean);
                return;
            } else {
                NDES_EraserActivity.this.updateCounter(NDES_EraserActivity.this.undo_counter, paramInt, NDES_EraserActivity.this.iv_undo, R.drawable.tempic_undo_1, paramBoolean);
                return;
            }
        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        OffsetSeekListener(NDES_EraserActivity activity) {
        }

        @Override
        public void onProgressChanged(SeekBar paramSeekBar, int paramInt,
                                      boolean paramBoolean) {
            if (editorView != null) {
                // The seek bar's midpoint means no offset. Progress 100 gives offset 0, 40 gives
                // −60, and 150 gives +50. Both sb_seek_offset and sb_auto share this mapping.
                editorView.setOffset(paramInt - 100);
                editorView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar paramSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar paramSeekBar) {
        }
    }

    /**
     * Sets the static backgroundShader from a copy of the image resized to the image area and
     * tiled with REPEAT. Returns another copy with translucent green painted over every pixel.
     */
    public Bitmap createOverlayBitmap(Bitmap paramBitmap) {
        Bitmap b = Bitmap.createBitmap(paramBitmap.getWidth(),
                paramBitmap.getHeight(), paramBitmap.getConfig());
        Canvas localCanvas1 = new Canvas(b);
        localCanvas1.drawColor(Color.TRANSPARENT);
        localCanvas1.drawBitmap(paramBitmap, 0.0F, 0.0F, null);
        Shader.TileMode localTileMode1 = Shader.TileMode.REPEAT;
        Shader.TileMode localTileMode2 = Shader.TileMode.REPEAT;
        backgroundShader = new BitmapShader(ImageUtils.resizeBitmap(b,
                maxWidth, maxHeight), localTileMode1, localTileMode2);
        Bitmap localBitmap2 = Bitmap.createBitmap(paramBitmap.getWidth(),
                paramBitmap.getHeight(), paramBitmap.getConfig());
        Canvas localCanvas2 = new Canvas(localBitmap2);
        Paint localPaint = new Paint();
        localPaint.setColor(Color.GREEN);
        // Alpha 80 of 255 is about 31% opacity.
        localPaint.setAlpha(80);
        localCanvas2.drawBitmap(paramBitmap, 0.0F, 0.0F, null);
        // drawPaint fills the whole canvas, so transparent areas of the image are tinted as well.
        localCanvas2.drawPaint(localPaint);
        return localBitmap2;
    }


    public void resetToolColors() {
        iv_auto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        iv_restore.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        iv_zoom.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        auto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        restore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        zoom.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));


    }

    /**
     * Updates the header, seek bars and highlight for the chosen tool. Only the restore tool shows
     * the green overlay.
     */
    public void onToolSelected(int paramInt) {
        if (paramInt == R.id.ll_auto) {
            // This is the inverse of the listener's progress − 100, so the bar opens at the
            // current offset. Setting the progress fires onProgressChanged, which writes the same
            // offset back.
            this.sb_auto.setProgress(100 + this.editorView.getOffset());
            this.ll_seekbar_auto.setVisibility(View.VISIBLE);
            this.headertext.setText(getResources().getString(R.string.auto));
            selectAutoTool();

        }
        if (paramInt == R.id.ll_restore) {
            this.sb_seek_offset.setProgress(100 + editorView.getOffset());
            this.ll_seekbar_auto.setVisibility(View.GONE);
            this.headertext.setText(getResources().getString(R.string.restore));
            selectRestoreTool();

        }
        if (paramInt == R.id.ll_zoom) {
            this.ll_seekbar_auto.setVisibility(View.GONE);
            this.headertext.setText(getResources().getString(R.string.zoom));
            selectZoomTool();
        }
        if (paramInt == R.id.ll_restore) {
            origImageView.setVisibility(View.VISIBLE);
        } else {
            origImageView.setVisibility(View.GONE);
        }
        // Auto and restore pass main_rel's current scale to the editor so brush work follows
        // whatever zoom was left in place.
        if (paramInt != R.id.ll_zoom) {
            float f = main_rel.getScaleX();
            editorView
                    .updateScale(f);
        }
    }

    /**
     * Posted to the UI thread because callers may run on another thread.
     */
    public void updateCounter(final TextView textView, final int paramInt, final ImageView imageView, final int backgroundRes,
                              final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setBackgroundResource(backgroundRes);
                imageView.setEnabled(enabled);
                textView.setText(
                        String.valueOf(paramInt));
            }
        });
    }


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

    @Override
    public void onBackPressed() {
        Intent locIntent = new Intent();
        // The caller reads "isEraseApplied" as a string, not a boolean.
        locIntent.putExtra("isEraseApplied", "no");
        setResult(RESULT_CANCELED, locIntent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View paramView) {
        // Every action is ignored until editorView exists.
        if (editorView != null) {
            switch (paramView.getId()) {
                case R.id.iv_redo:
                    final ProgressDialog progressDialog3 = new ProgressDialog(
                            this
                    );
                    progressDialog3.setMessage(getString(R.string.please_wait));
                    progressDialog3.show();
                    // The non-cancelable dialog blocks further taps for 500 ms around each redo,
                    // so repeated taps cannot stack.
                    progressDialog3.setCancelable(false);
                    final Thread localThread2 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                class RedoRunnable implements Runnable {
                                    @Override
                                    public void run() {
                                        editorView.redo();
                                    }
                                }
                                // redo() itself runs on the UI thread. The worker only keeps the
                                // dialog up and then dismisses it.
                                runOnUiThread(new RedoRunnable());
                                Thread.sleep(500L);
                            } catch (Exception localException) {
                            }
                            progressDialog3.dismiss();
                        }
                    });
                    localThread2.start();
                    return;
                case R.id.iv_undo:
                    final ProgressDialog progressDialog2 = new ProgressDialog(
                            this
                    );
                    progressDialog2.setMessage(getString(R.string.please_wait));
                    progressDialog2.show();
                    progressDialog2.setCancelable(false);
                    final Thread localThread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                class UndoRunnable implements Runnable {
                                    @Override
                                    public void run() {
                                        editorView.undo();
                                    }
                                }
                                // Undo follows the same pattern as redo, with the same 500 ms
                                // hold.
                                runOnUiThread(new UndoRunnable());
                                Thread.sleep(500L);
                            } catch (Exception localException) {
                            }
                            progressDialog2.dismiss();
                        }
                    });
                    localThread1.start();
                    return;
                case R.id.iv_bg:
                    this.cycleBackground();
                    break;
                case R.id.ll_auto:
                    onToolSelected(R.id.ll_auto);
                    editorView.setTouchEnabled(true);
                    // The zoom listener is detached so touches reach the editor in auto and
                    // restore modes.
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
                    // Zoom turns off editor touch and lets main_rel handle gestures.
                    // onToolSelected skips updateScale for this tool.
                    this.editorView.setTouchEnabled(false);
                    this.main_rel.setOnTouchListener(new ZoomTouchListener());

                    onToolSelected(R.id.ll_zoom);
                    editorView.setMODE(0);
                    editorView.invalidate();
                    break;

                case R.id.save_image_btn:
                    new SaveImageTask(this).execute();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled here to release their pixel memory when the screen goes away.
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
        String filePath = "";

        public SaveImageTask(NDES_EraserActivity activity) {
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                finalBitmap = editorView.getFinalBitmap();
                // A null result from getFinalBitmap leaves filePath empty, which leads to
                // RESULT_CANCELED.
                if (finalBitmap == null) {
                    return "Executed";
                } else {
                    File sd = new File(appHelper.getSaveDirectory());

                    String fileName;
                    fileName = NDES_Constant.ERASED_FILE_NAME;
                    File fo = new File(sd, fileName + ".png");
                    filePath = fo.getPath();
                    fo.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect.
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    // FileOutputStream truncates the existing file before writing.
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
            loadingDialog.startLoadingDialog();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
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
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }


}
