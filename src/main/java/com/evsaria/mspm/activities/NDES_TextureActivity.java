/*
 * The activity loads an image from a fixed path, shows it with a semi-transparent texture overlay,
 * and lets the user pick a texture from a horizontal list and set its opacity with a seek bar. The
 * slider and the list both write to the same overlay view, and they share the slider's progress
 * through mode. The done button shows a loading dialog, waits on a worker thread, then on the UI
 * thread hides the slider and calls saveTexture. saveTexture snapshots the composed layout, writes
 * it as PNG to a shared output file, passes the bitmap to the static resultListener and finishes.
 * Back press instead writes NDES_FinalActivity's backup bitmap to that same file.
 */
package com.evsaria.mspm.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.evsaria.mspm.R;
import com.evsaria.mspm.interfc.ResultCallback;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class NDES_TextureActivity extends AppCompatActivity {
    /**
     * Static, so a listener set through setResultListener is shared by every instance and stays
     * registered after this one is destroyed. It is only called after a successful write in
     * saveTexture, and it may be null.
     */
    public static ResultCallback resultListener;
    SharedPreferences prefs;
    NDES_LoadingDialog loadingDialog;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd fb_interstitialAd;
    private Dialog dialog;
    private RelativeLayout relativeSeekBar;
    /**
     * A copy of the decoded source image that is used only for its width and height in
     * saveTexture. It stays null when decoding fails, and then saving writes nothing.
     */
    private Bitmap bitmap;
    /**
     * Holds the last seek bar progress, divided by 100 to give the overlay alpha. It starts at 25
     * to match the 0.25 alpha set in onCreate.
     */
    private int mode = 25;
    private AppUtils appUtils;
    /**
     * Holds drawable resource ids from appUtils.getDrawableList("texture"), which the adapter
     * reads by position. It is filled only when the source image decodes, so otherwise the list
     * shows zero items.
     */
    private ArrayList<Integer> arrayList = new ArrayList<>();
    ImageView imageViewTexture;
    private RelativeLayout relativeMain;

    private void saveTexture() {
        // The drawing cache must be built before getDrawingCache so that the snapshot reflects the
        // current overlay and alpha.
        relativeMain.buildDrawingCache();
        // Captures relativeMain as currently drawn, with the overlay at its current alpha, then
        // resizes it to the loaded image's width and height so the saved file matches the source
        // size, not the on-screen size. Without a loaded image nothing is saved.
        Bitmap scaledBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(relativeMain.getDrawingCache(), bitmap.getWidth(), bitmap.getHeight(), true);
        if (scaledBitmap != null) {
            try {
                // The file name is fixed, so each save overwrites the previous output, and
                // onBackPressed writes to the same file.
                File file = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                String path = file.getPath();
                file.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The PNG is encoded into memory first and then written in one call.
                // try-with-resources closes the stream even when the write throws, and that
                // IOException reaches the catch below.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(byteArray);
                    fileOutputStream.flush();
                }
                loadingDialog.dismissDialog();

                if (!path.equalsIgnoreCase("")) {
                    // The listener receives the in-memory scaled snapshot rather than the file. If
                    // no listener is registered, the file is still written and the activity still
                    // closes.
                    if (resultListener != null)
                        resultListener.onImageApplied(scaledBitmap);
                    finish();
                }
            } catch (IOException e) {
                // On a write failure the dialog is closed, the slider comes back and the activity
                // stays open without calling the listener.
                loadingDialog.dismissDialog();
                relativeSeekBar.setVisibility(View.VISIBLE);
                appUtils.showToast(getString(R.string.image_saving_failed));
            }


        } else {
            // Reached when no image was decoded in onCreate. Only the loading dialog opened by the
            // done click is closed, and no file is written.
            loadingDialog.dismissDialog();
        }
    }

    @Override

    public void onBackPressed() {
        // Back press writes NDES_FinalActivity.backupBitmap over the shared output file when it is set.
        // PNG is lossless, so the quality argument 0 has no effect.
        loadingDialog.startLoadingDialog();
        // When no backup bitmap is set, nothing is written and the activity closes anyway.
        if (NDES_FinalActivity.backupBitmap != null) {
            try {
                File file = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                file.createNewFile();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                NDES_FinalActivity.backupBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(byteArray);
                    fileOutputStream.flush();
                }
            } catch (IOException e) {
                // A failed backup write is not reported, and the activity still closes below.
                loadingDialog.dismissDialog();
            }

        }
        loadingDialog.dismissDialog();
        finish();
        super.onBackPressed();
    }

    /**
     * Writes the static field, so the registration applies to any instance that later calls
     * saveTexture.
     */
    public void setResultListener(ResultCallback resultCallback) {
        resultListener = resultCallback;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ndes_texture);

        // Ad unit ids come from the default shared preferences, and the second argument is used
        // when a key is absent.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(prefs.getString("interstitial"
                , "3"));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        fb_interstitialAd = new com.facebook.ads.InterstitialAd(this, prefs.
                getString("fb_interstitial", "8"));
        fb_interstitialAd.loadAd();

        appUtils = new AppUtils(this);
        appUtils.setScreenName("Texture Activity");


        loadingDialog = new NDES_LoadingDialog(this);
        ImageView imageViewMain = findViewById(R.id.imageViewMain);
        relativeSeekBar = findViewById(R.id.relativeSeekBar);
        String path = new File(NDES_Constant.IMAGE_PATH).getPath();
        if (!path.isEmpty()) {
            // decodeFile returns null for a missing or undecodable file. In that case this whole
            // block is skipped: bitmap stays null and no textures are listed.
            Bitmap decodedBitmap = BitmapFactory.decodeFile(path);
            if (decodedBitmap != null) {
                // The copy has the same dimensions as the decoded image, so the saved output keeps
                // the source resolution. The view shows the decoded bitmap itself.
                bitmap = Bitmap.createScaledBitmap(decodedBitmap, decodedBitmap.getWidth(), decodedBitmap.getHeight(), true);
                imageViewMain.setImageBitmap(decodedBitmap);
                arrayList.addAll(appUtils.getDrawableList("texture"));

                relativeMain = findViewById(R.id.relativeMain);
                ImageView imageView = findViewById(R.id.imageViewDone);
                imageViewTexture = findViewById(R.id.imageViewTexture);
                imageViewTexture.setAlpha(0.25f);
                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                AppCompatSeekBar appCompatSeekBar = findViewById(R.id.seekbarTexture);
                appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                        mode = i;
                        // Alpha is progress divided by 100; for example, progress 40 gives an
                        // overlay alpha of 0.4. The value is also kept in mode so that the next
                        // texture picked starts at the same opacity.
                        imageViewTexture.setAlpha(((float) i) / 100.0f);
                    }
                });

                // arrayList is never null because it is initialised at its declaration, so only
                // the size test decides whether the adapter is attached here.
                if (arrayList != null && arrayList.size() > 0) {
                    recyclerView.setAdapter(new TextureAdapter());
                    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            loadingDialog.startLoadingDialog();
                            // Wait briefly, then hide the seek bar and save on the UI thread
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000L);

                                    } catch (InterruptedException e) {

                                    } finally {
                                        // The save is posted from finally, so it still runs if the
                                        // sleep is interrupted. View changes and the snapshot have
                                        // to happen on the UI thread.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                relativeSeekBar.setVisibility(View.GONE);
                                                saveTexture();
                                            }
                                        });

                                    }

                                }
                            };
                            thread.start();
                        } catch (Exception e) {
                        }

                    }
                });
            }
        }

        // These lines run whether or not the image decoded. They fetch the views again and replace
        // the seek bar and click listeners set above with identical ones, so the slider and done
        // button work even without a source image.
        relativeMain = findViewById(R.id.relativeMain);
        ImageView imageView = findViewById(R.id.imageViewDone);
        imageViewTexture = findViewById(R.id.imageViewTexture);
        imageViewTexture.setAlpha(0.25f);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        AppCompatSeekBar appCompatSeekBar = findViewById(R.id.seekbarTexture);
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                mode = i;
                imageViewTexture.setAlpha(((float) i) / 100.0f);
            }
        });

        // Attached even when arrayList is empty, in which case getItemCount returns 0 and the list
        // stays blank.
        recyclerView.setAdapter(new TextureAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadingDialog.startLoadingDialog();
                    // Wait briefly, then hide the seek bar and save on the UI thread
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000L);

                            } catch (InterruptedException e) {

                            } finally {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        relativeSeekBar.setVisibility(View.GONE);
                                        saveTexture();
                                    }
                                });

                            }

                        }
                    };
                    thread.start();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Shows a transparent, untitled dialog from ndes_ad_dialog, then after 800 ms dismisses it and
     * shows the Google interstitial loaded in onCreate. The dialog field is overwritten on each
     * call, so the delayed task dismisses the most recent dialog.
     */
    private void googleInterShow() {
        dialog = new Dialog(NDES_TextureActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.ndes_ad_dialog);
        dialog.show();

        new Handler().postDelayed(new Runnable() {

            public void run() {
                dialog.dismiss();
                mInterstitialAd.show();
            }
        }, 800);
    }

    /**
     * Same sequence as googleInterShow, but it shows the Facebook interstitial after the 800 ms
     * delay.
     */
    private void fbInterShow() {
        dialog = new Dialog(NDES_TextureActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.ndes_ad_dialog);
        dialog.show();

        new Handler().postDelayed(new Runnable() {

            public void run() {
                dialog.dismiss();
                fb_interstitialAd.show();
            }
        }, 800);
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial created in onCreate. The null check covers an
        // onCreate that did not reach its creation.
        if (fb_interstitialAd != null) {
            fb_interstitialAd.destroy();
        }
        super.onDestroy();

    }

    /**
     * Binds each texture id in the outer arrayList to a thumbnail, and reads the outer mode and
     * imageViewTexture fields when a thumbnail is tapped.
     */
    private class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureViewHolder> {
        public TextureAdapter() {

        }

        @Override
        public TextureViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TextureViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ndes_item_texture, viewGroup, false));
        }

        public void onBindViewHolder(final TextureViewHolder textureViewHolder, final int i) {
            // Glide loads the drawable resource id, with DiskCacheStrategy.ALL caching both the
            // source and the resized result. Both listener callbacks return false, so Glide still
            // puts the image or failure into the target itself.
            Glide.with(Objects.requireNonNull(NDES_TextureActivity.this)).load(arrayList.get(i)).listener(new RequestListener<Drawable>() {
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(textureViewHolder.imageView);

            // The listener captures the position i given at bind time, and it is replaced on each
            // rebind of the holder.
            textureViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageViewTexture.setVisibility(View.VISIBLE);
                    imageViewTexture.setImageResource(arrayList.get(i));
                    // Reapplies the current slider value to the new texture; for example, a slider
                    // at 70 makes the freshly picked overlay 0.7 alpha instead of keeping any
                    // earlier value.
                    imageViewTexture.setAlpha((((float) mode) / 100.0f));
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows arrayList directly, so it is 0 when the source image failed to
            // decode.
            return arrayList.size();
        }

        class TextureViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public TextureViewHolder(View view) {
                super(view);
                // The lookup runs inside the item view, so it finds the thumbnail in
                // ndes_item_texture, not the activity's overlay of the same id name.
                imageView = view.findViewById(R.id.imageViewTexture);
            }
        }
    }
}
