/*
 * Screen that blurs the image at NDES_Constant.IMAGE_PATH and lets the user choose a circular or a
 * square focus area, drawn by BlurEditor over layout_blur. onCreate decodes the file and posts
 * LayoutSetupTask, which builds the editor, wires the buttons and seek bar and starts the first
 * BlurTask. Each seek bar release runs another BlurTask, whose result goes to the editor on the
 * main thread together with the mode picked from showOriginal, circularMode and squareMode. Done
 * captures layout_blur, writes it as a PNG and passes it to the static bitmapCallback; close and
 * back instead rewrite the same file from NDES_FinalActivity.backupBitmap.
 */
package com.evsaria.mspm.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.evsaria.mspm.R;
import com.evsaria.mspm.editor.blur.BlurEditor;
import com.evsaria.mspm.interfc.BitmapCallback;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NDES_BlurActivity  extends AppCompatActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    /**
     * Latest blur result, written by doInBackground off the main thread.
     */
    private Bitmap blurredBitmap;
    private Bitmap originalBitmap;
    /**
     * Mutable ARGB_8888 copy of originalBitmap made for each blur pass; that config matches the
     * U8_4 element the blur script uses.
     */
    private Bitmap workingBitmap;
    /**
     * Starts at 30, the seek bar's initial progress; blurBitmap clamps it, so the first pass blurs
     * at 25.
     */
    private int blurRadius = 30;

    RelativeLayout rl_main,rl_save,layout_blur;
    ImageView close,done,square,circular;
    AppCompatSeekBar sb_blur;
    TextView tv_circular,tv_square;
    NDES_LoadingDialog loadingDialog;
    /**
     * Set by any seek bar change and never cleared here; passed to BlurEditor.updateImages with
     * each result.
     */
    private boolean progressChanged;
    /**
     * After each blur pass these flags choose the editor mode: showOriginal gives 0, otherwise
     * circularMode gives 2, otherwise squareMode gives 1. Circular is the starting choice.
     */
    private boolean showOriginal;
    private boolean circularMode=true;
    private boolean squareMode;
    /**
     * Created once by LayoutSetupTask; the click and touch handlers that use it are attached in
     * that task only after it exists.
     */
    private BlurEditor blurEditor;
    AppUtils appUtils;
    View contentView;

    /**
     * Static, so it is shared by every instance and can be set before the activity starts;
     * saveBitmap calls it only after the PNG is written.
     */
    public static BitmapCallback bitmapCallback;
    /**
     * Runs RenderScript's intrinsic Gaussian blur into a new ARGB_8888 bitmap of the same size.
     * The intrinsic accepts radii in (0, 25], so the value is clamped: 0 becomes 0.1 and 40
     * becomes 25. A new RenderScript context is created and destroyed on each call.
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        if (radius <= 0.0f) {
            radius = 0.1f;
        } else if (radius > 25.0f) {
            radius = 25.0f;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(this);
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
        // U8_4 matches the four 8-bit channels of ARGB_8888, the config of both the output and the
        // copy that doInBackground passes in.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setInput(inputAllocation);
        blurScript.setRadius(radius);
        blurScript.forEach(outputAllocation);
        // forEach fills only the allocation; copyTo moves the pixels back into outputBitmap.
        outputAllocation.copyTo(outputBitmap);
        renderScript.destroy();
        blurScript.destroy();
        return outputBitmap;
    }

    /**
     * The PNG overwrites the same file name each time. The callback fires and the activity
     * finishes only after the write succeeds. Any exception or OutOfMemoryError is reported and
     * leaves the activity open.
     */
    private void saveBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            try {
                // The close and back paths restore to this same name, so this save replaces the
                // file they write.
                File dest = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + "." + "png");

                String path = dest.getPath();

                // The result is unused; when the file already exists createNewFile returns false,
                // and FileOutputStream truncates it anyway.
                boolean created = dest.createNewFile();

                ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitMapStream);
                byte[] byteArray = bitMapStream.toByteArray();

                try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
                    fileOutputStream.write(byteArray);

                    fileOutputStream.flush();
                }
                if (!path.equalsIgnoreCase("")) {
                    if (bitmapCallback != null) {
                        bitmapCallback.onFilterApplied(bitmap);
                    }
                    finish();
                }
            } catch (Exception e) {
                appUtils.showToast(getString(R.string.image_saving_failed));
            } catch (OutOfMemoryError oe) {
                appUtils.showToast(getString(R.string.image_saving_failed));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndes_blur);
        appUtils =new AppUtils(NDES_BlurActivity.this);
        appUtils.setScreenName("Focus Activity");
        // Anchor view for the snackbar that reports an unreadable image.
        contentView=findViewById(android.R.id.content);



        loadingDialog = new NDES_LoadingDialog(NDES_BlurActivity.this);
        layout_blur = findViewById(R.id.layout_blur);
        rl_main= findViewById(R.id.rl_main);
        rl_save= findViewById(R.id.rl_save);
        close = findViewById(R.id.iv_close);
        done = findViewById(R.id.iv_done);
        square = findViewById(R.id.iv_square);
        circular = findViewById(R.id.iv_circular);
        tv_circular =findViewById(R.id.tv_circular);
        tv_square=findViewById(R.id.tv_square);
        sb_blur = findViewById(R.id.sb_blur);

        try {
            AppUtils messageHelper = new AppUtils(NDES_BlurActivity.this);
            File imgFile =new  File(NDES_Constant.IMAGE_PATH);

            String path=imgFile.getPath();
            View messageView = null;
            String message;
            if (!path.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // Keeps the decoded size; originalBitmap is the source of every blur pass and
                    // sets the size of the saved image.
                    originalBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                    if (originalBitmap != null) {
                        // The unblurred image is shown as the background until the editor draws
                        // over it.
                        layout_blur.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
                        // post defers setup to the UI message queue, so it runs after onCreate
                        // returns; several branches post it again, and LayoutSetupTask ignores
                        // repeats.
                        layout_blur.post(new NDES_BlurActivity.LayoutSetupTask(this));
                        Log.i("bluractivity","i1");
                    }
                    message = null;
                } else if (contentView != null) {
                    messageHelper = appUtils;
                    messageView = contentView;
                    message = getString(R.string.image_invalid);
                } else {
                    messageHelper = appUtils;
                    messageHelper.showToast(getString(R.string.image_invalid));
                    finish();
                    layout_blur.post(new NDES_BlurActivity.LayoutSetupTask(this));
                    Log.i("bluractivity","i2");
                    message = null;
                }
            } else if (contentView != null) {
                messageHelper = appUtils;
                messageView = contentView;
                message = getString(R.string.image_invalid);
            } else {
                messageHelper = appUtils;
                messageHelper.showToast(getString(R.string.image_invalid));
                finish();
                layout_blur.post(new NDES_BlurActivity.LayoutSetupTask(this));
                Log.i("bluractivity","i3");
                message = null;
            }
            // Only a failed load leaves a message; then the screen closes.
            if (message != null) {
                messageHelper.showSnackbar(messageView, message);
                finish();
            }

     } catch (Throwable e) {
        }
        // Posted on every path, including after a Throwable ignored above or a call to finish();
        // the null check in LayoutSetupTask limits setup to one run.
        layout_blur.post(new NDES_BlurActivity.LayoutSetupTask(this));
        Log.i("bluractivity","i4");

    }
    /**
     * Paints both mode buttons and labels in maincolor; onClick then highlights the chosen one in
     * textLightIndigo.
     */
    public void resetIconColors() {

        circular.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        square.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        tv_circular.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
        tv_square.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.maincolor));
    }
    public void setBitmapCallback(BitmapCallback callback) {
        bitmapCallback = callback;
    }
    final class BlurTouchListener implements View.OnTouchListener {
        private final Activity activity;

        BlurTouchListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            return handleTouch(view, event);
        }
    }
    /**
     * Blurs a fresh copy of originalBitmap at blurRadius off the main thread, then hands the
     * result to the editor and reapplies the current mode. execute() uses AsyncTask's default
     * serial executor, so tasks from repeated seek bar releases run one after another.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {

        public BlurTask() {
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);
            if (result != null) {
                // The same blurred bitmap fills both slots of the result array.
                blurEditor.updateImages(progressChanged, result[0], result[1]);
                blurEditor.refresh();
                Log.i("blur","postexec");
                if (showOriginal) {
                    Log.i("blur", "q");
                    blurEditor.setMode(0);
                } else if (circularMode) {
                    blurEditor.setMode(2);
                    Log.i("blur", "r");
                } else if (squareMode) {
                    blurEditor.setMode(1);
                    Log.i("blur", "s");
                }
            }
        }

        @Override
        protected Bitmap[] doInBackground(Void... params) {
            Log.i("blur", "doinbg");
            blurredBitmap = null;
            // Copied at the start of each pass so every blur starts from the unblurred image, not
            // from an earlier result.
            workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            blurredBitmap = blurBitmap(workingBitmap, blurRadius);
            return new Bitmap[]{
                    blurredBitmap,
                    blurredBitmap
            };
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * BlurTouchListener forwards touches on layout_blur here; the editor's return value says
     * whether the event was consumed.
     */
    final boolean handleTouch(View v, MotionEvent event) {
        return blurEditor.handleTouchEvent(event);
    }
    /**
     * Writes NDES_FinalActivity.backupBitmap back over the working file before leaving, which discards
     * the blur. The dialog is dismissed on every path.
     */
    @Override
    public void onBackPressed() {
        loadingDialog.startLoadingDialog();
        if (NDES_FinalActivity.backupBitmap != null) {
            try {
                File dest = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + "." + "png");
                boolean created = dest.createNewFile();
                ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality argument; 0 here and 100
                // in saveBitmap give the same pixels.
                NDES_FinalActivity.backupBitmap.compress(Bitmap.CompressFormat.PNG, 0, bitMapStream);
                byte[] byteArray = bitMapStream.toByteArray();

                try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {

                    fileOutputStream.write(byteArray);

                    fileOutputStream.flush();
                }

            } catch (Exception e) {
                loadingDialog.dismissDialog();
            } catch (OutOfMemoryError oe) {
                loadingDialog.dismissDialog();
            }
        }
        loadingDialog.dismissDialog();
        finish();
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        // Each mode button first resets both highlights, then sets the flags that
        // BlurTask.onPostExecute reads.
        switch (v.getId()) {
            case R.id.iv_square:
                resetIconColors();

                square.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                tv_square.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                showOriginal = false;
                circularMode = false;
                squareMode = true;
                // If layout_blur has no child views yet, a blur pass runs and its onPostExecute
                // applies mode 1 from the flags just set; otherwise the editor switches to mode 1
                // without blurring again.
                if (layout_blur.getChildCount() <= 0) {
                    new BlurTask().execute();
                } else {
                    blurEditor.setMode(1);
                }
                break;
            case R.id.iv_circular:
                resetIconColors();
                circular.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                tv_circular.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textLightIndigo));
                showOriginal = false;
                circularMode = true;
                squareMode = false;
                // Same choice as the square case, with mode 2.
                if (layout_blur.getChildCount() <= 0) {
                    new BlurTask().execute();
                } else {
                    blurEditor.setMode(2);
                }
                break;
                case R.id.iv_done:
                    try {
                        // Hidden before the capture; only an exception or OutOfMemoryError caught
                        // in this case makes it visible again.
                        sb_blur.setVisibility(View.GONE);
                        // Captures what layout_blur shows and scales it back to the original image
                        // size, so the saved file keeps the input's dimensions. A null cache or
                        // OutOfMemoryError is reported and leaves the activity open.
                        layout_blur.buildDrawingCache();
                        Bitmap bm= Bitmap.createScaledBitmap(layout_blur.getDrawingCache(),originalBitmap.getWidth(), originalBitmap.getHeight(), true);
                        saveBitmap(bm);
                    } catch (Exception e) {
                        sb_blur.setVisibility(View.VISIBLE);
                        appUtils.showToast(getString(R.string.image_saving_failed));
                    } catch (OutOfMemoryError O_err) {
                        sb_blur.setVisibility(View.VISIBLE);
                        appUtils.showToast(getString(R.string.image_saving_failed));
                    }

            break;
            // Same restore as onBackPressed, but only IOException is caught, and the activity
            // finishes without calling super.onBackPressed.
            case R.id.iv_close:

                loadingDialog.startLoadingDialog();
                if (NDES_FinalActivity.backupBitmap != null) {
                    try {
                        File dest = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + "." + "png");

                        boolean created = dest.createNewFile();
                        ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                        NDES_FinalActivity.backupBitmap.compress(Bitmap.CompressFormat.PNG, 0, bitMapStream);
                        byte[] byteArray = bitMapStream.toByteArray();

                        try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {

                            fileOutputStream.write(byteArray);

                            fileOutputStream.flush();
                        }
                    } catch (IOException e) {
                        loadingDialog.dismissDialog();
                    } catch (OutOfMemoryError oe) {
                        loadingDialog.dismissDialog();
                    }
                }
                loadingDialog.dismissDialog();
                finish();
                break;

        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the radius; the blur runs when the thumb is released. Progress 50 is stored
        // as 50 and clamped to 25 in blurBitmap, and progress 0 becomes 0.1.
        blurRadius = progress;

        progressChanged = true;
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // One blur pass per release, at the last radius recorded by onProgressChanged.
        new NDES_BlurActivity.BlurTask().execute();
    }
    /**
     * Runnable posted to layout_blur that does the one-time editor setup on the main thread.
     */
    class LayoutSetupTask implements Runnable {

        final NDES_BlurActivity activity;


        LayoutSetupTask(final NDES_BlurActivity activity) {
            this.activity = activity;
        }


        @Override
        public void run() {
            // onCreate posts this task more than once; the first run sets the editor up.
            if (blurEditor != null) {
                return;
            }
            // The touch listener, click listeners and seek bar listener are attached only after
            // the editor exists.
            blurEditor = new BlurEditor(NDES_BlurActivity.this, layout_blur);
            Log.i("bluractivity","0857");
            layout_blur.setOnTouchListener(new
                    NDES_BlurActivity.BlurTouchListener(NDES_BlurActivity.this));
            new NDES_BlurActivity.BlurTask().execute();
            close.setOnClickListener(NDES_BlurActivity.this);
            done.setOnClickListener(NDES_BlurActivity.this);
            circular.setOnClickListener(NDES_BlurActivity.this);
            square.setOnClickListener(NDES_BlurActivity.this);
            // Progress 30 is set while the default maximum of 100 applies, and then the maximum
            // becomes 70. The listener is attached afterwards, so these calls neither reach
            // onProgressChanged nor set progressChanged.
            sb_blur.setProgress(30);
            sb_blur.setMax(70);
            sb_blur.setOnSeekBarChangeListener(NDES_BlurActivity.this);
            // Highlights circular as the starting mode, matching circularMode = true.
            circular.setColorFilter(ContextCompat.getColor(NDES_BlurActivity.this, R.color.textLightIndigo));
            tv_circular.setTextColor(ContextCompat.getColor(NDES_BlurActivity.this, R.color.textLightIndigo));

        }

    }

}
