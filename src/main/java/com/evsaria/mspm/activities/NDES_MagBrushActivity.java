/*
 * Hosts a drawing screen where the user stamps decorative brush bitmaps or erases over an image
 * read from NDES_Constant.IMAGE_PATH, then saves the combined result. onCreate decodes that image,
 * builds the horizontal brush strip through loadBrushes, and wires the seek bars and toolbar
 * buttons. Binding the selected strip row calls selectBrush, which gives the NDES_DrawView a list
 * holding the chosen stamp bitmap. The eraser toggle and the static updateEraserVisibility share
 * the static isErasing flag and static panel views to decide which control panel shows. On Done,
 * saveImage captures relativeMain, crops it to its opaque pixels, rescales it to the loaded image
 * size, writes a PNG and passes the bitmap to the static callback before finishing.
 */
package com.evsaria.mspm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.evsaria.mspm.R;
import com.evsaria.mspm.interfc.SaveCallback;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;
import com.evsaria.mspm.utils.magicbrush.NDES_DrawView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NDES_MagBrushActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so that updateEraserVisibility, which has no instance, can read it; onClick sets it
     * true when erase mode starts, and both onClick and selectBrush set it back to false.
     */
    private static boolean isErasing;
    NDES_LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private BrushAdapter brushAdapter;
    private Bitmap mainBitmap;
    private NDES_DrawView drawView;
    /**
     * Size range for the pen seek bar: its max becomes (10 - 4) / 1 = 6 steps, and the starting
     * pen size is brushMin + brushMax = 14.
     */
    private int brushMin = 4, brushMax = 10, brushStep = 1;
    /**
     * The list handed to drawView.setBitmap; selectBrush clears it and refills it with the chosen
     * stamp each time.
     */
    private ArrayList<Bitmap> brushBitmaps = new ArrayList<>();
    /**
     * Thumbnail drawable ids filled by loadBrushes; a position in this list is also the adapter
     * position and the index passed to appUtils.isUnlocked.
     */
    private ArrayList<Integer> brushResIds = new ArrayList<>();
    /**
     * Range 0 to 100, starting at 25; set back to null in onDestroy.
     */
    public static AppCompatSeekBar eraser_seek;
    private ImageView imageViewEraser, imageViewMain;
    /**
     * Static so updateEraserVisibility can toggle them without an instance; onDestroy clears them.
     */
    private static LinearLayout linearEraser, linearSeekBrush;
    private Dialog dialog;
    SharedPreferences prefs;
    private InterstitialAd fb_interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Last unlocked brush the user tapped, 0 before any tap; onClick copies it back into the
     * adapter when erase mode is turned off.
     */
    private int selectedIndex = 0;
    private RelativeLayout relativeMain;
    /**
     * Static, set through setCallback; saveImage passes the saved bitmap to it.
     */
    public static SaveCallback callback;
    private AppUtils appUtils;

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap at the view's current size, then
     * crops it. Bitmap.createBitmap rejects a zero width or height, so the view must already be
     * laid out. The result is null when nothing opaque was drawn.
     */
    private Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return cropToContent(b);
    }

    /**
     * Puts the draw view in paint mode, shows the brush size panel in place of the eraser panel,
     * and maps the thumbnail id at position to its full-size stamp drawable, e.g. brush_image_2 to
     * e and brush_image_17 to w. onBindViewHolder calls it for the highlighted row, so every
     * rebind of that row decodes the stamp again.
     */
    private void selectBrush(int position) {
        isErasing = false;
        imageViewEraser.setImageResource(R.drawable.ic_erase);
        linearSeekBrush.setVisibility(View.VISIBLE);
        linearEraser.setVisibility(View.GONE);
        drawView.mode = NDES_DrawView.Mode.PAINT;
        // Cleared first so the list holds only the newly chosen stamp after this call.
        brushBitmaps.clear();
        Bitmap brushBitmap = null;
        ArrayList<Bitmap> target = null;

        if (brushResIds.get(position) == R.drawable.brush_image_1) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d);
        } else if (brushResIds.get(position) == R.drawable.brush_image_2) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.e);
        } else if (brushResIds.get(position) == R.drawable.brush_image_3) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f);
        } else if (brushResIds.get(position) == R.drawable.brush_image_4) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g);
        } else if (brushResIds.get(position) == R.drawable.brush_image_5) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.h);
        } else if (brushResIds.get(position) == R.drawable.brush_image_6) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i);
        } else if (brushResIds.get(position) == R.drawable.brush_image_7) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.j);
        } else if (brushResIds.get(position) == R.drawable.brush_image_8) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.k);
        } else if (brushResIds.get(position) == R.drawable.brush_image_9) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.l);
        } else if (brushResIds.get(position) == R.drawable.brush_image_10) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m);
        } else if (brushResIds.get(position) == R.drawable.brush_image_11) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n);
        } else if (brushResIds.get(position) == R.drawable.brush_image_12) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.o);
        } else if (brushResIds.get(position) == R.drawable.brush_image_13) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p);
        } else if (brushResIds.get(position) == R.drawable.brush_image_14) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.t);
        } else if (brushResIds.get(position) == R.drawable.brush_image_15) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.u);
        } else if (brushResIds.get(position) == R.drawable.brush_image_16) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v);
        } else if (brushResIds.get(position) == R.drawable.brush_image_17) {
            target = brushBitmaps;
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w);
            drawView.setBitmap(brushBitmaps);
        } else {
            drawView.setBitmap(brushBitmaps);
        }

        target.add(brushBitmap);
        // The draw view always receives the same list object, now holding the one decoded stamp.
        drawView.setBitmap(brushBitmaps);

    }

    /**
     * With show true, the brush panel is hidden. With show false, it reappears only while
     * NDES_DrawView.isActive is false. The eraser panel is first set INVISIBLE, which keeps its
     * layout space, and is then made visible again in erase mode. Example: show false, isActive
     * false, isErasing true leaves both panels visible.
     */
    public static void updateEraserVisibility(boolean show) {
        if (show) linearSeekBrush.setVisibility(View.GONE);
        else if (!NDES_DrawView.isActive)
            linearSeekBrush.setVisibility(View.VISIBLE);
        linearEraser.setVisibility(View.INVISIBLE);
        if (isErasing) linearEraser.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUtils = new AppUtils(NDES_MagBrushActivity.this);
        setContentView(R.layout.activity_ndes_magicbrush);
        // Ad unit ids come from the default shared preferences, and the second argument is used
        // when the key is absent.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both interstitials start loading here; only googleInterShow and fbInterShow display
        // them.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(prefs.getString("interstitial", "3"));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        fb_interstitialAd = new InterstitialAd(this, prefs.getString("fb_interstitial", "8"));
        fb_interstitialAd.loadAd();

        appUtils.setScreenName("Magic Brush Activity");
        loadingDialog = new NDES_LoadingDialog(NDES_MagBrushActivity.this);
        imageViewMain = findViewById(R.id.imageViewMain);
        ImageView imageViewDone = findViewById(R.id.imageViewDone);
        ImageView imageViewReset = findViewById(R.id.imageViewReset);
        ImageView imageViewBack = findViewById(R.id.imageViewBack);
        relativeMain = findViewById(R.id.relativeMain);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter is attached before drawView and the panels are looked up. Rows bind during
        // layout, after onCreate has assigned those fields, so selectBrush finds them set.
        loadBrushes();
        drawView = findViewById(R.id.drawView);
        linearSeekBrush = findViewById(R.id.linearSeekBrush);
        linearEraser = findViewById(R.id.linearEraser);
        AppCompatSeekBar seekSize = findViewById(R.id.pen_seek);
        AppCompatSeekBar seekAlpha = findViewById(R.id.seek_pen);
        eraser_seek = findViewById(R.id.eraser_seek);
        imageViewEraser = findViewById(R.id.imageViewEraser);

        // BitmapFactory.decodeFile returns null for a missing or undecodable file; in that case
        // this block is skipped, and the wiring after it still runs.
        String filePath = new File(NDES_Constant.IMAGE_PATH).getPath();
        if (!filePath.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                // Scaled to its own width and height, so the size is unchanged. This copy becomes
                // mainBitmap, whose dimensions set the size of the saved output.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                imageViewMain.setImageBitmap(bitmap);
                setMainBitmap(scaledBitmap);

                // With the fields above this yields a max of 6.
                seekSize.setMax((brushMax - brushMin) / brushStep);
                drawView.setPenBrushSize(brushMin + brushMax);
                eraser_seek.setMax(100);
                eraser_seek.setProgress(25);
                seekSize.setOnSeekBarChangeListener(new SizeSeekListener());
                seekAlpha.setOnSeekBarChangeListener(new AlphaSeekListener());
                imageViewDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.startLoadingDialog();
                        // saveImage runs on the main thread one second after the loading dialog
                        // opens. Any exception it throws closes the dialog and leaves the activity
                        // open.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            linearEraser.setVisibility(View.GONE);
                                            linearSeekBrush.setVisibility(View.GONE);
                                            saveImage();
                                        } catch (Exception e) {
                                            loadingDialog.dismissDialog();
                                        }
                                    }
                                });
                            }
                        }, 1000);
                    }
                });

                imageViewEraser.setOnClickListener(this);
                imageViewReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Reset();
                    }
                });

                imageViewBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        Log.i("MBactivity", "step3");

        // This block runs whether or not the image decoded, so the controls are wired even without
        // an image. When the image did decode, these listeners replace the ones set above.
        seekSize.setMax((brushMax - brushMin) / brushStep);
        drawView.setPenBrushSize(brushMin + brushMax);
        eraser_seek.setMax(100);
        eraser_seek.setProgress(25);
        seekSize.setOnSeekBarChangeListener(new SizeSeekListener());
        seekAlpha.setOnSeekBarChangeListener(new AlphaSeekListener());
        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.startLoadingDialog();
                // Same delayed save as above: the loading dialog shows first, and any exception
                // from saveImage only closes the dialog.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    linearEraser.setVisibility(View.GONE);
                                    linearSeekBrush.setVisibility(View.GONE);
                                    saveImage();
                                } catch (Exception e) {
                                    loadingDialog.dismissDialog();
                                }
                            }
                        });
                    }
                }, 1000);
            }
        });

        imageViewEraser.setOnClickListener(this);
        imageViewReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reset();
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps the shown image and mainBitmap in step; saveImage uses mainBitmap's size for its
     * output.
     */
    private void setMainBitmap(Bitmap b) {
        imageViewMain.setImageBitmap(b);
        mainBitmap = b;
    }

    private void saveImage() {
        Bitmap bitmap = captureView(relativeMain);
        // No visible pixels, or no loaded image to size the output by: nothing is saved.
        if (bitmap != null && mainBitmap != null) {
            // The crop is stretched back to the loaded image's size. For example, a 500×600 crop
            // of a 1000×1000 image is saved at 1000×1000, so the aspect ratio can change.
            bitmap = Bitmap.createScaledBitmap(bitmap, mainBitmap.getWidth(), mainBitmap.getHeight(), true);
            try {
                String filePath = "";
                String pathToSave;
                pathToSave = appUtils.getSaveDirectory();

                // The file name is fixed, so each save replaces the previous file in that
                // directory. createNewFile only returns false if the file exists, and
                // FileOutputStream then truncates it.
                File sourceFile = new File(pathToSave, NDES_Constant.IMAGE_NAME + ".png");

                filePath = sourceFile.getPath();
                sourceFile.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The whole image is
                // encoded in memory before writing.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] bitmapdata = bytes.toByteArray();
                // try-with-resources closes the stream even if write throws; the IOException is
                // then caught below.
                try (FileOutputStream fos = new FileOutputStream(sourceFile)) {
                    fos.write(bitmapdata);
                    fos.flush();
                }
                // The dialog is closed before the callback and finish, so it is not left showing
                // over a finished activity.
                loadingDialog.dismissDialog();

                if (!filePath.equalsIgnoreCase("")) {

                    if (filePath != null) {
                        // The callback gets the rescaled bitmap, not the file. The activity then
                        // finishes and returns to its caller.
                        callback.onBitmapApplied(bitmap);
                    }
                    finish();
                }


            } catch (IOException e) {
                // On a write failure only the dialog closes; the activity stays open so the user
                // can try again.
                loadingDialog.dismissDialog();
            }
        } else {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Turning erase on clears the highlight (-1) so no brush looks active. Turning it off
        // restores the last tapped index, the first brush before any tap; after the rebind, that
        // index's brush is applied again.
        if (v.getId() == R.id.imageViewEraser) {
            if (isErasing) {
                isErasing = false;
                imageViewEraser.setImageResource(R.drawable.ic_erase);
                linearSeekBrush.setVisibility(View.VISIBLE);
                linearEraser.setVisibility(View.GONE);
                // Setting mode directly switches the draw view back to painting; the adapter
                // rebind below then reapplies the stamp for selectedIndex.
                drawView.mode = NDES_DrawView.Mode.PAINT;
                if (brushAdapter != null) {
                    brushAdapter.selectedPosition = selectedIndex;
                    brushAdapter.notifyDataSetChanged();
                }
            } else {
                isErasing = true;
                imageViewEraser.setImageResource(R.drawable.ic_paint);
                linearEraser.setVisibility(View.VISIBLE);
                linearSeekBrush.setVisibility(View.GONE);
                drawView.mode = NDES_DrawView.Mode.ERASE;
                if (brushAdapter != null) {
                    brushAdapter.selectedPosition = -1;
                    brushAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Asks for confirmation. Yes runs ResetConfirmListener, which resets the draw view; No only
     * cancels the dialog. Both SDK branches build the same plain builder.
     */
    private void Reset() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(NDES_MagBrushActivity.this);
        } else {
            builder = new AlertDialog.Builder(NDES_MagBrushActivity.this);
        }
        builder.setTitle(R.string.reset);
        builder.setMessage(R.string.alert_dialog_reset)
                .setPositiveButton(R.string.yes_button, new ResetConfirmListener(NDES_MagBrushActivity.this ))
                .setNegativeButton(R.string.no_button, new CancelClickListener(NDES_MagBrushActivity.this ))
                .create().show();
    }

    /**
     * Looks up the names brush_image_17 down to brush_image_2, so the strip holds 16 ids in
     * descending order. getIdentifier returns 0 for a name that does not exist, and that 0 is
     * added as is. The adapter starts with position 0, brush_image_17, highlighted.
     */
    private void loadBrushes() {
        brushResIds = new ArrayList<>();
        int i = 17;
        while (i > 1) {
            try {
                brushResIds.add(getResources().getIdentifier("brush_image_" + i, "drawable", getPackageName()));
                i--;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (brushResIds != null) {
            if (!brushResIds.isEmpty() && brushResIds.size() > 0) {
                brushAdapter = new BrushAdapter(NDES_MagBrushActivity.this,  0);
                recyclerView.setAdapter(brushAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(NDES_MagBrushActivity.this, LinearLayoutManager.HORIZONTAL,
                        false));
            }
        }
    }

    // Crops the bitmap to the bounds of its non-transparent pixels, or returns null if there are none
    Bitmap cropToContent(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int top = height;
        int bottom = -1;
        int left = width;
        int right = -1;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Shifting by 24 and masking extracts the alpha byte; any alpha above zero counts
                // as content.
                if (((bmp.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if ( x < left ) left = x;
                    if ( x > right ) right = x;
                    if ( y < top ) top = y;
                    if ( y > bottom ) bottom = y;
                }
            }
        }
        // The differences are one less than the crop size. Example: opaque pixels only in columns
        // 3 to 7 give right - left = 4 and a crop width of 5. With no opaque pixel, right stays -1
        // and left stays width, so the difference is negative and null is returned.
        int bmpWidth = right - left;
        int bmpHeight = bottom - top;
        Bitmap bmpCropped = (bmpWidth < 0 || bmpHeight < 0) ? null : Bitmap.createBitmap(bmp, left, top, bmpWidth+1, bmpHeight+1);
        return bmpCropped;
    }

    /**
     * Writes the static field, so the callback set here applies to every instance of this screen.
     */
    public void setCallback(SaveCallback callback) {
        NDES_MagBrushActivity.callback = callback;
    }

    private class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Size falls as progress rises: brushMin + brushMax - progress gives 14 at progress 0
            // and 8 at progress 6.
            if (progress != brushMax)
                drawView.setPenBrushSize(brushMin + brushMax - (brushStep * progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress onto the view's 0 to 1 alpha, e.g. 255 gives 1.0 and 128 gives about
            // 0.50. This changes the whole draw view's opacity, including strokes already drawn.
            drawView.setAlpha(progress / 255f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps an explicit reference to the activity so it can reach drawView when Yes is pressed.
     */
    class ResetConfirmListener implements DialogInterface.OnClickListener {
        final NDES_MagBrushActivity activity;

        ResetConfirmListener(NDES_MagBrushActivity activity) { this.activity = activity; }

        /**
         * Resets the draw view if it exists, then closes the dialog; the null check lets a click
         * on a dialog passed in as null be ignored.
         */
        public void onClick(DialogInterface dialog, int id) {
            if (activity.drawView != null) {
                activity.drawView.reset();
            }
            if (dialog!=null) {
                dialog.cancel();
            }
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        final NDES_MagBrushActivity activity;

        CancelClickListener(NDES_MagBrushActivity activity) { this.activity = activity; }
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    }

    /**
     * selectedPosition is the highlighted row; -1, set in erase mode, highlights none and skips
     * selectBrush on rebind.
     */
    private class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
        int selectedPosition;
        final NDES_MagBrushActivity activity;

        BrushAdapter(NDES_MagBrushActivity activity, int selectedPosition) {
            this.activity = activity;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ndes_item_brush, parent, false);
            return new BrushViewHolder(BrushAdapter.this, view);
        }

        @Override
        public void onBindViewHolder(BrushViewHolder holder, final int i) {
            // Binding the highlighted row also applies its brush. Because a tap calls
            // notifyDataSetChanged, the newly selected row's rebind is what loads the new stamp
            // into the draw view.
            if (selectedPosition == i) {
                activity.selectBrush(i);
                holder.mainLayout.setBackground(activity.getResources().getDrawable(R.drawable.tempsquare_border));
            } else
                holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

            // A lock overlay covers each row that appUtils.isUnlocked reports as locked for that
            // index.
            holder.lockedLayout.setVisibility(activity.appUtils.isUnlocked(i) ? View.GONE : View.VISIBLE);

            try {
                holder.brushImage.setImageResource(brushResIds.get(i));
                holder.brushImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on locked rows are ignored, so selectedIndex only ever holds an
                        // unlocked position.
                        if (activity.appUtils.isUnlocked(i)) {
                            selectedIndex = i;
                            selectedPosition = i;
                            notifyDataSetChanged();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the activity's current list, which loadBrushes fills before the adapter is
            // attached.
            return activity.brushResIds.size();
        }

        public class BrushViewHolder extends RecyclerView.ViewHolder {
            ImageView brushImage;
            RelativeLayout lockedLayout;
            RelativeLayout mainLayout;

            public BrushViewHolder(BrushAdapter adapter, View itemView) {
                super(itemView);
                brushImage = itemView.findViewById(R.id.imageView);
                lockedLayout = itemView.findViewById(R.id.relativeLocked);
                mainLayout = itemView.findViewById(R.id.relativeMain);
            }
        }
    }

    /**
     * Shows a transparent, untitled dialog. After 800 ms it is dismissed and the interstitial is
     * shown. dialog is a field, so a second call replaces the reference to the first dialog.
     */
    private void googleInterShow() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.ndes_ad_dialog);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                mInterstitialAd.show();
            }
        }, 800);
    }

    /**
     * Same sequence as googleInterShow, but it shows the other interstitial.
     */
    private void fbInterShow() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.ndes_ad_dialog);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                fb_interstitialAd.show();
            }
        }, 800);
    }

    /**
     * The interstitial is destroyed before super.onDestroy. The static view fields are then nulled
     * so that class-level references no longer point at this destroyed screen's views.
     */
    @Override
    protected void onDestroy() {
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
        }
        super.onDestroy();

        eraser_seek = null;
        linearEraser = null;
        linearSeekBrush = null;

    }

}
