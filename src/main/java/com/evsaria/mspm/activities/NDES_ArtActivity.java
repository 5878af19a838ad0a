/*
 * Loads the picture at NDES_Constant.IMAGE_PATH, limited to IMAGE_MAX_SIDE_LENGTH and turned
 * upright from its EXIF tag, into mOrignalBitmapFinal, and shows it in three views: mImageView for
 * display, cropImageView for cropping and gpuimageview for GPU adjustments. A background thread
 * asks the NDES_DeepArtEffects client for its styles. A style click uploads the original as base64
 * JPEG, ImageReadyCheckTimer polls resultGet every 2.5 seconds and GetBitmapFromURLTask downloads
 * the finished picture. When the style request throws, asset thumbnails from the effects folder
 * are listed instead and blended over the original with soft light. Crops, applied adjustments and
 * downloaded styles replace the shared mChangeBitmapFinal, and crop and download results also pass
 * through a one-file folder on external storage that getCompressImageURI reads back for the GPU
 * view.
 */
package com.evsaria.mspm.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.regions.Regions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.NDES_GalleryAdapter;
import com.evsaria.mspm.arteffect.NDES_AppUtils;
import com.evsaria.mspm.arteffect.NDES_EffectClick;
import com.evsaria.mspm.arteffect.NDES_EffectsListModel;
import com.evsaria.mspm.arteffect.NDES_FilterAdjuster;
import com.evsaria.mspm.arteffect.NDES_ImageHelper;
import com.evsaria.mspm.arteffect.NDES_StyleAdapter;
import com.evsaria.mspm.arteffect.android.NDES_DeepArtEffects;
import com.evsaria.mspm.arteffect.android.model.NDES_Result;
import com.evsaria.mspm.arteffect.android.model.NDES_Styles;
import com.evsaria.mspm.arteffect.android.model.NDES_UploadRequest;
import com.evsaria.mspm.arteffect.android.model.NDES_UploadResponse;
import com.evsaria.mspm.bitmap.NDES_BitmapLoader;
import com.evsaria.mspm.bitmap.NDES_BitmapProcessing;
import com.evsaria.mspm.bitmap.NDES_PhotoView;
import com.evsaria.mspm.interfc.PreviewListener;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Editing screen for the image at NDES_Constant.IMAGE_PATH. It offers remote styles (with local
 * asset effects as a fallback), GPU adjustments and crop; done writes mChangeBitmapFinal to
 * storage and hands it to resultListener.
 */
public class NDES_ArtActivity extends AppCompatActivity implements NDES_EffectClick, View.OnClickListener {
    public static final String TAG = NDES_ArtActivity.class.getSimpleName();

    /**
     * mOrignalBitmapFinal is the source for asset blends, uploads and crops, and is set by
     * setImageOnImageView or setCompressedImage. mChangeBitmapFinal is the current result that the
     * done action writes; it starts equal to the original and each edit path overwrites it.
     */
    public Bitmap mChangeBitmapFinal, mOrignalBitmapFinal;
    public ImageView mImageView;
    public CropImageView cropImageView;
    public RecyclerView horizontalListView;
    /**
     * Read on the UI thread by the style click handler, but cleared from the upload worker thread
     * and from the Timer thread of ImageReadyCheckTimer.
     */
    public boolean isProcessing = false;
    public GPUImageView gpuimageview;
    /**
     * Holds the asset path of the last clicked effect; its starting value contains "effect_0", the
     * marker addEffect treats as restoring the original.
     */
    public String filter = "effect_0";
    public TextView loadingTv;
    public RelativeLayout filterProgressBar;
    /**
     * Proxy created in onCreate; its stylesGet, uploadPost and resultGet calls are network calls,
     * and this file makes each of them from a worker or Timer thread.
     */
    public NDES_DeepArtEffects NDESDeepArtEffects;
    LinearLayout btnlayout;
    NDES_LoadingDialog loadingDialog;
    Toolbar toolbar;
    private static final int IMAGE_MAX_SIDE_LENGTH = 768; // maximum side length of the loaded image
    /**
     * Holds the raw names listed under the effects asset folder, then is replaced by the filtered
     * "effects/thumb_" paths given to the gallery adapter.
     */
    private String[] listItem;
    /**
     * Set to the same key that onClick passes to setButtonSelected, for example "contras" for the
     * contrast tool.
     */
    private String selectedEffect;
    /**
     * Request code for the app details settings screen; onActivityResult checks for it and asks
     * for the storage permission again on return.
     */
    private static final int STORAGE_PERMISSION_CUS_REQ = 222;
    /**
     * The four panels cropingLayout, saveChangesLayout, seekBarLayout and cropImplementLayout are
     * toggled together by showSeekBarLayout, showCropingLayout and hideMyEffects.
     */
    private RelativeLayout cropingLayout;
    private RelativeLayout imagesLayout;
    private RelativeLayout cropBtn;
    private ImageView cropBtnImg;
    private RelativeLayout contrastBtn;
    private ImageView contrastBtnImg;
    private RelativeLayout saturationBtn;
    private ImageView saturationBtnImg;
    private RelativeLayout whiteBalanceBtn;
    private ImageView whiteBalanceBtnImg;
    private RelativeLayout sharpenBtn;
    private ImageView sharpenBtnImg;
    private SeekBar mSeekBar;
    private RelativeLayout saveChangesLayout;
    private RelativeLayout seekBarLayout;
    private RelativeLayout cropImplementLayout;
    private ImageView implementEffectBtn;
    private ImageView cancelEffectBtn;
    private ImageView implementCropBtn;
    private ImageView cancelCropBtn;
    /**
     * Each adjustment filter is created once and reused, so a filter keeps the value the seek bar
     * last gave it when its tool is opened again.
     */
    private GPUImageContrastFilter gpuImageContrastFilter;
    private GPUImageSaturationFilter gpuImageSaturationFilter;
    private GPUImageWhiteBalanceFilter gpuImageWhiteBalanceFilter;
    private GPUImageSharpenFilter gpuImageSharpenFilter;
    /**
     * Source file at IMAGE_PATH; customCompressImage reads it, and compressedImageFile receives
     * its WEBP copy.
     */
    private File actualImageFile;
    private File compressedImageFile;
    private NDES_GalleryAdapter galleryAdapter;
    private RelativeLayout rlend;
    private AppUtils appUtils = new AppUtils(this);
    /**
     * Static, so calling setResultListener on any instance sets the listener that the done action
     * of the running screen calls with the saved bitmap.
     */
    public static PreviewListener resultListener;

    public void setResultListener(PreviewListener resultListener) {
        NDES_ArtActivity.resultListener = resultListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, otherwise the platform throws
        // when the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ndes_art);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow goes through onBackPressed, so it runs the same backup-restoring
        // save as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnlayout = findViewById(R.id.btnsLayout);
        new AppUtils(this).setScreenName("Art Activity");

        rlend = findViewById(R.id.effectsLayout);

        loadingDialog = new NDES_LoadingDialog(this);

        getSupportActionBar().setTitle("Art Effect");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Builds an API Gateway client for the NDES_DeepArtEffects interface in region EU_WEST_1;
        // the provider returns a fixed basic credential pair on every call, and its refresh does
        // nothing.
        NDESDeepArtEffects = new ApiClientFactory()
                .apiKey("YOUR_API_KEY")
                .credentialsProvider(new AWSCredentialsProvider() {
                    @Override
                    public AWSCredentials getCredentials() {
                        return new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY");
                    }

                    @Override
                    public void refresh() {

                    }
                })
                .region(Regions.EU_WEST_1.getName())
                .build(NDES_DeepArtEffects.class);

        // Asks for write access at startup with request code 1; the answer arrives in
        // onRequestPermissionsResult.
        RequestStoragePermission();

        filterProgressBar = findViewById(R.id.filterProgressBar);
        loadingTv = findViewById(R.id.loadingTv);

        gpuimageview = findViewById(R.id.gpuimageview);
        gpuimageview.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mImageView = findViewById(R.id.mImageView);

        cropingLayout = findViewById(R.id.cropingLayout);
        imagesLayout = findViewById(R.id.imagesLayout);
        cropImageView = findViewById(R.id.cropImageView);
        // Quality 50 applies to the compressed output the crop view produces when it saves.
        cropImageView.setCompressQuality(50);


        actualImageFile = new File(NDES_Constant.IMAGE_PATH);


        // setImageOnImageView uses filterProgressBar, mImageView, cropImageView and gpuimageview,
        // so it has to run after those views are found and before anything reads
        // mOrignalBitmapFinal.
        setImageOnImageView();

        horizontalListView = findViewById(R.id.horizontalListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalListView.setLayoutManager(layoutManager);

        List<NDES_EffectsListModel> listItems = new ArrayList<>();
        listItems.add(new NDES_EffectsListModel("Abstract", "Abstract", R.drawable.abstract_icon, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Abstraction", "Abstraction_of_love", R.drawable.abstraction_of_love, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Autumn", "Autumn", R.drawable.automn, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Blue & Green", "Blue_and_Green", R.drawable.blue_and_green, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Brushing", "Brushing", R.drawable.brushing, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Edtaonisl", "Edtaonisl", R.drawable.edtaonisl, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Lavender", "Lavender", R.drawable.lavender, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Mill", "Mill", R.drawable.mill, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Nature", "Nature", R.drawable.nature, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Night Sky", "Night_Sky", R.drawable.night_sky, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Plank", "Plank", R.drawable.plank, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Sketch", "Sketch", R.drawable.sketch, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Sunset", "Sunset", R.drawable.sunset, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Target", "Target", R.drawable.target, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Velser", "Velser", R.drawable.velser, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Rain princess", "Rain_princess", R.drawable.rain_princess, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Udnie", "Udnie", R.drawable.udnie, NDES_AppUtils.GONE));
        listItems.add(new NDES_EffectsListModel("Mosaic", "Mosaic", R.drawable.mosaic, NDES_AppUtils.GONE));


        gpuImageContrastFilter = new GPUImageContrastFilter();
        gpuImageSaturationFilter = new GPUImageSaturationFilter();
        gpuImageWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        gpuImageSharpenFilter = new GPUImageSharpenFilter();

        cropBtnImg = findViewById(R.id.cropBtnImg);
        contrastBtnImg = findViewById(R.id.contrastBtnImg);
        saturationBtnImg = findViewById(R.id.saturationBtnImg);
        whiteBalanceBtnImg = findViewById(R.id.whiteBalanceBtnImg);
        sharpenBtnImg = findViewById(R.id.sharpenBtnImg);

        cropBtn = findViewById(R.id.cropBtn);
        contrastBtn = findViewById(R.id.contrastBtn);
        saturationBtn = findViewById(R.id.saturationBtn);
        whiteBalanceBtn = findViewById(R.id.whiteBalanceBtn);
        sharpenBtn = findViewById(R.id.sharpenBtn);
        mSeekBar = findViewById(R.id.mSeekBar);
        saveChangesLayout = findViewById(R.id.saveChangesLayout);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        cropImplementLayout = findViewById(R.id.cropImplementLayout);
        implementEffectBtn = findViewById(R.id.implementEffectBtn);
        cancelEffectBtn = findViewById(R.id.cancelEffectBtn);
        implementCropBtn = findViewById(R.id.implementCropBtn);
        cancelCropBtn = findViewById(R.id.cancelCropBtn);

        cropBtn.setOnClickListener(this);
        contrastBtn.setOnClickListener(this);
        saturationBtn.setOnClickListener(this);
        whiteBalanceBtn.setOnClickListener(this);
        sharpenBtn.setOnClickListener(this);
        implementEffectBtn.setOnClickListener(this);
        cancelEffectBtn.setOnClickListener(this);
        implementCropBtn.setOnClickListener(this);
        cancelCropBtn.setOnClickListener(this);


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The adjuster wraps whichever filter gpuimageview holds at that moment and maps
                // progress 0 to 100 onto it; requestRender then redraws the preview. The callback
                // also fires when onClick sets progress to 45 and the value changes.
                NDES_FilterAdjuster adjuster = new NDES_FilterAdjuster(gpuimageview.getFilter());
                adjuster.adjust(progress);
                gpuimageview.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs last, so horizontalListView is already bound when the worker posts the style
        // adapter to it.
        loadingStyles();

    }

    /**
     * stylesGet is a network call, so it runs on a new thread; Android rejects network access on
     * the main thread. Any exception hides the progress bar and switches to the asset effects, a
     * non-null result builds and attaches the style adapter, and a null result posts nothing.
     */
    private void loadingStyles() {

        loadingTv.setText("Loading styles...");
        filterProgressBar.setVisibility(View.VISIBLE);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                final NDES_Styles styles;
                try {
                    styles = NDESDeepArtEffects.stylesGet();
                } catch (Exception ex) {
                    // Styles could not be loaded; fall back to the local effects
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterProgressBar.setVisibility(View.GONE);
                            showaltarteffect();
                        }
                    });

                    return;
                }
                if (styles != null) {

                    // The adapter is built on the worker thread but attached inside runOnUiThread,
                    // because RecyclerView may be touched only from the UI thread.
                    final NDES_StyleAdapter NDESStyleAdapter = new NDES_StyleAdapter(getApplicationContext(), styles, new NDES_StyleAdapter.ClickListener() {
                        @Override
                        public void onClick(String styleId) {
                            hideMyEffects();
                            // Only one upload runs at a time. The flag is set at 343 before the
                            // worker starts and is cleared at 474 on upload failure or at 1006
                            // when the result is ready or the submission failed. hideMyEffects
                            // above still runs for an ignored click.
                            if (isProcessing) {
                                return;
                            }

                            // mOrignalBitmapFinal stays null when the file at IMAGE_PATH could not
                            // be loaded, so a click then shows a toast and no upload starts.
                            if (mOrignalBitmapFinal != null) {
                                Log.e(TAG, String.format("NDES_Style with ID %s clicked.", styleId));
                                // The flag is raised on the UI thread before the worker exists, so
                                // a second click arriving before the upload thread runs is already
                                // refused.
                                isProcessing = true;
                                filterProgressBar.setVisibility(View.VISIBLE);
                                uploadImage(styleId);
                            } else {
                                Toast.makeText(NDES_ArtActivity.this, "Please choose a picture first", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            horizontalListView.setAdapter(NDESStyleAdapter);
                            filterProgressBar.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
        t.start();


    }

    /**
     * Hides btnlayout and fills the list with local asset thumbnails; it is called only after the
     * style request threw.
     */
    private void showaltarteffect() {
        btnlayout.setVisibility(View.GONE);
        loadEffect();

    }

    /**
     * Lists the effects asset folder, keeps names containing "thumb_" and prefixes them with
     * "effects/": "thumb_x.jpg" becomes "effects/thumb_x.jpg" and "x.jpg" is dropped. When listing
     * throws on the first call, listItem stays null and no adapter is set.
     */
    public void loadEffect() {

        try {
            listItem = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (listItem != null) {
            List<String> list = new ArrayList<String>();
            for (String item : listItem) {
                if (item.contains("thumb_")) {
                    list.add("effects/" + item);
                }
            }
            listItem = list.toArray(new String[list.size()]);
            galleryAdapter = new NDES_GalleryAdapter(listItem, NDES_ArtActivity.this);
            horizontalListView.setAdapter(galleryAdapter);
            setClick();
        }

    }

    /**
     * Needs galleryAdapter already created; loadEffect calls it just after setting the adapter. A
     * click stores the path in filter and applies it.
     */
    private void setClick() {

        galleryAdapter.setOnItemClickListener(new NDES_GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String effect) {
                filter = effect;
                addEffect(effect);

            }
        });

    }

    /**
     * A name containing "effect_0" restores the original. Any other thumbnail path has "thumb_"
     * removed to reach the full asset, so "effects/thumb_x.jpg" loads "effects/x.jpg", passed to
     * NDES_BitmapLoader with a 512 by 512 size.
     */
    public void addEffect(String effect) {
        if (effect.contains("effect_0")) {
            Log.i("112", "10");
            applyEffect(null);
        } else {
            applyEffect(NDES_BitmapLoader.loadFromAsset(this, new int[]{512, 512},
                    effect.replace("thumb_", "")));
            Log.i("112", effect);
        }
    }

    /**
     * The body runs once per child of rlend, so with no children nothing changes. A non-null
     * overlay is blended over mOrignalBitmapFinal with soft light into mChangeBitmapFinal. A null
     * overlay resets both views and the child to the original. Exceptions are logged, and the loop
     * moves to the next child.
     */
    private void applyEffect(Bitmap bm) {
        for (int i = 0; i < rlend.getChildCount(); i++) {
            try {
                if (bm != null) {
                    Log.i("112", "10");
                    mChangeBitmapFinal = NDES_BitmapProcessing.softLightImage(this, mOrignalBitmapFinal, bm);
                    mImageView.setImageBitmap(mChangeBitmapFinal);

                } else {
                    Log.i("112", "11");
                    mImageView.setImageBitmap(mOrignalBitmapFinal);
                    mChangeBitmapFinal = mOrignalBitmapFinal;
                    ((NDES_PhotoView) rlend.getChildAt(i)).setImage(mChangeBitmapFinal);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }

        }
    }

    /**
     * The UI text is set on the calling UI thread. The upload, the base64 conversion of the full
     * original and the timer setup run on a new thread. On any exception the flag is cleared and
     * the progress bar is hidden, so another style can be tried.
     */
    public void uploadImage(final String styleId) {
        loadingTv.setText("" + getResources().getString(R.string.txt_processing));
        mImageView.setVisibility(View.VISIBLE);
        Log.e(TAG, String.format("Upload image with style id %s", styleId));

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    NDES_UploadRequest request = new NDES_UploadRequest();
                    request.setStyleId(styleId);

                    // Convert Bitmap to base 64 string here
                    request.setImageBase64Encoded(convertBitmapToBase64(mOrignalBitmapFinal));
                    NDES_UploadResponse uploadResponse = NDESDeepArtEffects.uploadPost(request);
                    String submissionId = uploadResponse.getSubmissionId();

                    Log.e(TAG, String.format("Upload complete. Got submissionId %s", uploadResponse.getSubmissionId()));

                    // Upload complete; check for finished image every 2.5 seconds
                    Timer timer = new Timer();
                    // The first status check runs 2.5 seconds after scheduling and repeats every
                    // 2.5 seconds on the Timer's own thread until the task cancels the timer.
                    timer.scheduleAtFixedRate(new ImageReadyCheckTimer(submissionId, timer), 2500, 2500);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingTv.setText("" + getResources().getString(R.string.txt_processing));
                        }
                    });

                } catch (Exception ex) {
                    isProcessing = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        t.start();

    }

    /**
     * Encodes at JPEG quality 100; Base64.DEFAULT inserts a line break after every 76 output
     * characters, and the request carries that text as is.
     */
    public String convertBitmapToBase64(Bitmap bmp) {

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches RequestStoragePermission. A cancelled request gives empty arrays and does
        // nothing. A denial with no rationale to show, as after the user has chosen not to be
        // asked again, opens the settings dialog; otherwise the permission is asked for again.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!showRationale) {
                    customDialogPermission();
                } else {
                    RequestStoragePermission();
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. "Yes" opens this app's details page in
     * settings with STORAGE_PERMISSION_CUS_REQ, and "No" only closes the dialog.
     */
    private void customDialogPermission() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please give Storage Permission! Otherwise app will not work").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), STORAGE_PERMISSION_CUS_REQ);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings page re-runs the permission check, which asks again only if
        // access is still missing.
        if (requestCode == STORAGE_PERMISSION_CUS_REQ) {
            RequestStoragePermission();
        }
    }

    /**
     * Prompts only when write access is not granted yet, using request code 1 that
     * onRequestPermissionsResult expects.
     */
    private void RequestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onEffectClick(String effectName) {
        hideMyEffects();
        filterProgressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // The four adjustment tools share one pattern: highlight the button, install their filter
        // on gpuimageview, set the seek bar to 45, hide mImageView and open the seek bar panel.
        // The implement and cancel cases close that panel, and the crop cases open or close the
        // crop panel.
        switch (v.getId()) {


            case R.id.cropBtn:
                setButtonSelected("crop");
                selectedEffect = "crop";
                showCropingLayout(true);
                break;
            case R.id.contrastBtn:
                setButtonSelected("contras");
                selectedEffect = "contras";
                gpuimageview.setFilter(gpuImageContrastFilter);
                mSeekBar.setProgress(45);
                mImageView.setVisibility(View.GONE);
                showSeekBarLayout(true);
                break;
            case R.id.saturationBtn:
                setButtonSelected("saturation");
                selectedEffect = "saturation";
                gpuimageview.setFilter(gpuImageSaturationFilter);
                mSeekBar.setProgress(45);
                mImageView.setVisibility(View.GONE);
                showSeekBarLayout(true);
                break;
            case R.id.whiteBalanceBtn:
                setButtonSelected("whitebalance");
                selectedEffect = "whitebalance";
                gpuimageview.setFilter(gpuImageWhiteBalanceFilter);
                mSeekBar.setProgress(45);
                mImageView.setVisibility(View.GONE);
                showSeekBarLayout(true);
                break;
            case R.id.sharpenBtn:
                setButtonSelected("sharpen");
                selectedEffect = "sharpen";
                gpuimageview.setFilter(gpuImageSharpenFilter);
                mSeekBar.setProgress(45);
                mImageView.setVisibility(View.GONE);
                showSeekBarLayout(true);
                break;
            case R.id.implementEffectBtn:
                setButtonSelected("cancel");
                filterProgressBar.setVisibility(View.VISIBLE);
                showSeekBarLayout(false);
                // Reads the GPU preview with the current filter applied and makes it the new
                // result, so the adjustment is kept even if the user picks another tool next.
                final Bitmap bitmapWithFilterApplied = gpuimageview.getGPUImage().getBitmapWithFilterApplied();
                mChangeBitmapFinal = bitmapWithFilterApplied;
                Glide.with(NDES_ArtActivity.this).load(bitmapWithFilterApplied).into(cropImageView);
                Glide.with(NDES_ArtActivity.this).load(bitmapWithFilterApplied).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // The filtered bitmap becomes the new GPU source only once mImageView has
                        // it ready, and the progress bar is hidden there. If the load fails the
                        // callback does not run and the progress bar stays visible.
                        gpuimageview.setImage(bitmapWithFilterApplied);
                        mImageView.setVisibility(View.VISIBLE);
                        filterProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(mImageView);
                break;
            case R.id.cancelEffectBtn:
                setButtonSelected("cancel");
                filterProgressBar.setVisibility(View.GONE);
                // A pass-through filter made from the no-filter shaders removes the adjustment
                // from the preview; mChangeBitmapFinal and the GPU source image are left as they
                // were.
                gpuimageview.setFilter(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER));
                mImageView.setVisibility(View.VISIBLE);
                showSeekBarLayout(false);
                break;
            case R.id.implementCropBtn:
                setButtonSelected("cancel");

                // getImageUri writes mOrignalBitmapFinal into the media store and passes its uri
                // to crop. onSuccess reads the result from getCroppedBitmap rather than from its
                // argument, saves it before getCompressImageURI reads the folder, and makes it the
                // current result and the GPU source.
                cropImageView.crop(getImageUri(NDES_ArtActivity.this, mOrignalBitmapFinal))
                        .execute(new CropCallback() {
                            @Override
                            public void onSuccess(Bitmap cropped) {
                                Bitmap cb1 = cropImageView.getCroppedBitmap();

                                saveImageToSDCardCompressFolder(cb1);
                                Glide.with(NDES_ArtActivity.this).load(cb1).into(mImageView);
                                Glide.with(NDES_ArtActivity.this).load(cb1).into(cropImageView);
                                mChangeBitmapFinal = cb1;
                                gpuimageview.setImage(getCompressImageURI());
                                showCropingLayout(false);

                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(NDES_ArtActivity.this, "Crop Failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                // The crop panel closes right after the crop starts, without waiting for the
                // callback; onSuccess closes it again.
                showCropingLayout(false);
                break;
            case R.id.cancelCropBtn:
                setButtonSelected("cancel");
                filterProgressBar.setVisibility(View.GONE);
                showCropingLayout(false);
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // If NDES_FinalActivity.backupBitmap is set, it is written as PNG to the same save file
        // the done action uses, so leaving by back overwrites that file with the backup. A write
        // failure only dismisses the dialog, and the screen closes either way.
        loadingDialog.startLoadingDialog();
        Bitmap bitmap;
        if (NDES_FinalActivity.backupBitmap != null) {
            bitmap = NDES_FinalActivity.backupBitmap;
            try {
                File file = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                file.createNewFile();


                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(byteArray);
                fos.flush();
                fos.close();

            } catch (IOException e) {
                loadingDialog.dismissDialog();
            }
        }

        loadingDialog.dismissDialog();
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Does nothing when mChangeBitmapFinal is null. Otherwise the bitmap is written as PNG at
        // quality 100 to IMAGE_NAME plus ".png" in the save directory. After a successful write
        // the listener gets the bitmap and the screen closes; an IOException only dismisses the
        // dialog and keeps the screen open.
        if (id == R.id.action_done) {

            Bitmap bitmap = mChangeBitmapFinal;

            if (bitmap != null) {
                loadingDialog.startLoadingDialog();
                try {
                    File file = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");

                    String fileName = file.getPath();
                    file.createNewFile();


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                    loadingDialog.dismissDialog();


                    // fileName always ends in ".png", so it is never empty and the listener call
                    // runs after every successful write.
                    if (!fileName.equalsIgnoreCase("")) {
                        resultListener.onEffectApplied(bitmap);
                    }


                    finish();
                } catch (IOException e) {
                    loadingDialog.dismissDialog();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * insertImage saves the bitmap to the device's media store with the title "Title" and returns
     * the new entry's uri as a string, which is parsed here; each call adds a new entry.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Tints all five tool icons as unselected, then tints the matching one in the primary color. A
     * key matching none of the tools, such as "cancel", leaves every icon unselected.
     */
    public void setButtonSelected(String select) {

        cropBtnImg.setColorFilter(getResources().getColor(R.color.colorButtonUnSelected), PorterDuff.Mode.SRC_IN);
        contrastBtnImg.setColorFilter(getResources().getColor(R.color.colorButtonUnSelected), PorterDuff.Mode.SRC_IN);
        saturationBtnImg.setColorFilter(getResources().getColor(R.color.colorButtonUnSelected), PorterDuff.Mode.SRC_IN);
        whiteBalanceBtnImg.setColorFilter(getResources().getColor(R.color.colorButtonUnSelected), PorterDuff.Mode.SRC_IN);
        sharpenBtnImg.setColorFilter(getResources().getColor(R.color.colorButtonUnSelected), PorterDuff.Mode.SRC_IN);


        if (select.equals("crop")) {
            cropBtnImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else if (select.equals("contras")) {
            contrastBtnImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else if (select.equals("saturation")) {
            saturationBtnImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else if (select.equals("whitebalance")) {
            whiteBalanceBtnImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else if (select.equals("sharpen")) {
            sharpenBtnImg.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Showing hides both crop panels and shows the save and seek bar panels. Hiding closes only
     * the seek bar and save panels and leaves the crop panels as they were.
     */
    private void showSeekBarLayout(boolean show) {
        if (show) {
            cropingLayout.setVisibility(View.GONE);
            saveChangesLayout.setVisibility(View.VISIBLE);
            cropImplementLayout.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.GONE);
            saveChangesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding closes the crop area and save panel but keeps cropImplementLayout visible, the same
     * end state hideMyEffects sets.
     */
    public void showCropingLayout(boolean show) {
        if (show) {
            cropingLayout.setVisibility(View.VISIBLE);
            cropImplementLayout.setVisibility(View.VISIBLE);
            saveChangesLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.GONE);
        } else {
            cropingLayout.setVisibility(View.GONE);
            cropImplementLayout.setVisibility(View.VISIBLE);
            saveChangesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the panels to their resting state: no tool highlighted, seek bar, save and crop area
     * hidden, cropImplementLayout shown.
     */
    public void hideMyEffects() {
        setButtonSelected("cancel");
        seekBarLayout.setVisibility(View.GONE);
        saveChangesLayout.setVisibility(View.GONE);
        cropingLayout.setVisibility(View.GONE);
        cropImplementLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the source with its longest side limited to IMAGE_MAX_SIDE_LENGTH, then rotates it
     * from its EXIF tag. On IOException nothing is assigned and the views keep their content. On
     * success both bitmap fields point to the same bitmap.
     */
    private void setImageOnImageView() {
        filterProgressBar.setVisibility(View.GONE);
        Bitmap bitmap = null;
        try {
            bitmap = NDES_ImageHelper.loadSizeLimitedBitmapFromUri(Uri.fromFile(actualImageFile), this.getContentResolver(), IMAGE_MAX_SIDE_LENGTH);
            bitmap = rotateImageIfRequired(this, bitmap, Uri.fromFile(new File(actualImageFile.getAbsolutePath())));
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }


        if (bitmap != null) {
            mOrignalBitmapFinal = bitmap;
            Glide.with(this).load(mOrignalBitmapFinal).into(mImageView);
            Glide.with(this).load(mOrignalBitmapFinal).into(cropImageView);
            gpuimageview.setImage(mOrignalBitmapFinal);
            mChangeBitmapFinal = mOrignalBitmapFinal;
        }


    }

    /**
     * Decodes the file written by customCompressImage, so it needs compressedImageFile set first;
     * CompressImageTask runs the two in that order. Unlike setImageOnImageView, it replaces only
     * mOrignalBitmapFinal and leaves mChangeBitmapFinal as it was.
     */
    public void setCompressedImage(){
        filterProgressBar.setVisibility(View.GONE);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(compressedImageFile.getAbsolutePath());
            bitmap = rotateImageIfRequired(this, bitmap, Uri.fromFile(new File(compressedImageFile.getAbsolutePath())));
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }


        if (bitmap != null) {
            mOrignalBitmapFinal = bitmap;
            Glide.with(this).load(mOrignalBitmapFinal).into(mImageView);
            Glide.with(this).load(mOrignalBitmapFinal).into(cropImageView);
            gpuimageview.setImage(mOrignalBitmapFinal);
        }


    }


    /**
     * The ExifInterface constructor taking an InputStream exists from API 24, so older versions
     * read the tag from the uri's file path instead. Rotations of 90, 180 and 270 are applied; any
     * other value, including the mirrored orientations, returns the bitmap unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei = null;
        if (Build.VERSION.SDK_INT > 23) {
            ei = new ExifInterface(inputStream);
        } else {
            ei = new ExifInterface(selectedImage.getPath());
        }
        inputStream.close();
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Rotating a 400 by 300 bitmap by 90 degrees yields a 300 by 400 bitmap. The input is recycled
     * afterwards, so callers must use only the returned bitmap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        if (img != null && !img.isRecycled()) {
            img.recycle();
        }
        return rotatedImg;
    }


    /**
     * Clears the folder named by prisma_compressed_images under external storage, recreates it and
     * writes the bitmap as JPEG at quality 100. getCompressImageURI depends on the folder holding
     * just this file. Write errors are printed and otherwise ignored.
     */
    public void saveImageToSDCardCompressFolder(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.prisma_compressed_images);

        // Remove previously saved images so the folder holds only the latest one
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }


        //create storage directories, if they don't exist
        File mAppFldr = new File(path);
        mAppFldr.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        // currentThreadTimeMillis is the CPU time used by the calling thread, not wall-clock time,
        // and it names the file.
        long time = SystemClock.currentThreadTimeMillis();
        File file1 = new File(mAppFldr, "Image-" + time + ".jpg");
        if (file1.exists()) file1.delete();
        try {

            FileOutputStream out = new FileOutputStream(file1);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry the folder lists; after saveImageToSDCardCompressFolder that is the
     * only file. With an empty or missing folder compressedFileName stays null, and Java string
     * concatenation turns it into the text "null" in the path.
     */
    public Uri getCompressImageURI() {
        String path = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.prisma_compressed_images);

        File file = new File(path);
        String compressedFileName = null;
        if (file.isDirectory()) {
            String[] children = file.list();
            if(children.length > 0)
                compressedFileName = children[0];
            return Uri.fromFile(new File(path + "/" + compressedFileName));
        }
        return Uri.fromFile(new File(path + "/" + compressedFileName));


    }

    /**
     * Posts the toast to the UI thread, so worker code such as customCompressImage can call it; a
     * null message is shown as the text "null".
     */
    public void showError(final String messageString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NDES_ArtActivity.this, "" + messageString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the compressed folder, then has Compressor write actualImageFile as WEBP at quality
     * 40 into it and keeps the output file. An IOException shows its message and leaves
     * compressedImageFile unchanged.
     */
    public void customCompressImage() {
        if (actualImageFile == null) {
            showError("Please choose an image!");
            return;
        } else {
            try {

                String path = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.prisma_compressed_images);

                File dir = new File(path);
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
                // Compress the image using Compressor
                compressedImageFile = new Compressor(this)
                        .setQuality(40)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(path)
                        .compressToFile(actualImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                showError(e.getMessage());
                return;
            }
        }
    }


    /**
     * Runs on the Timer's thread and holds the timer so it can cancel its own schedule;
     * String.valueOf turns a null submission id into the text "null".
     */
    private class ImageReadyCheckTimer extends TimerTask {
        private String mSubmissionId;
        private Timer mTimer;

        public ImageReadyCheckTimer(String submissionId, Timer timer) {
            this.mSubmissionId = String.valueOf(submissionId);
            this.mTimer = timer;
        }

        /** Ends polling for a failed submission and frees the screen for another style. */
        private void stopFailed() {
            isProcessing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    filterProgressBar.setVisibility(View.GONE);
                    loadingTv.setText("");
                }
            });
            mTimer.cancel();
        }

        @Override
        public void run() {
            try {
                // Any exception from resultGet or from reading the status, for example a null
                // status, ends polling through stopFailed, so the timer never keeps retrying after
                // an error.
                final NDES_Result NDESResultGet = NDESDeepArtEffects.resultGet(mSubmissionId);

                // Check image status
                String status = NDESResultGet.getStatus();
                Log.d(TAG, String.format("Submission status is %s", status));

                // "finished" and the failed statuses end polling. Any other status leaves the
                // task scheduled for the next tick.
                if (status.equals("finished")) {

                    // Image processing finished, download image
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // AsyncTask.execute has to be called on the UI thread, which is why
                            // the download starts inside runOnUiThread rather than on the Timer
                            // thread.
                            new GetBitmapFromURLTask().execute(NDESResultGet.getUrl());
                            mImageView.setVisibility(View.VISIBLE);
                            loadingTv.setText("");
                        }
                    });
                    // The flag is cleared as soon as the download is posted, before it finishes,
                    // so a new style click can already start another upload while the image is
                    // still downloading.
                    isProcessing = false;
                    mTimer.cancel();
                } else if (status.equals("failed") || status.equals("error")) {
                    stopFailed();
                }
            } catch (Exception ex) {
                stopFailed();
            }
        }
    }

    /**
     * Downloads and decodes the result image in the background. decodeStream returns null for data
     * it cannot decode, and an IOException also yields null.
     */
    private class GetBitmapFromURLTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();

                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(final Bitmap bitmap) {
            // A failed download keeps the current picture.
            if (bitmap == null) {
                filterProgressBar.setVisibility(View.GONE);
                return;
            }

            // The save has to come before getCompressImageURI below, which reads the file just
            // written back from the folder for the GPU view.
            saveImageToSDCardCompressFolder(bitmap);
            Glide.with(NDES_ArtActivity.this).load(bitmap).into(mImageView);
            Glide.with(NDES_ArtActivity.this).load(bitmap).into(cropImageView);
            mChangeBitmapFinal = bitmap;
            filterProgressBar.setVisibility(View.GONE);

            mImageView.setVisibility(View.VISIBLE);
            loadingTv.setText("");

            gpuimageview.setImage(getCompressImageURI());


        }
    }

    /**
     * onPreExecute shows the progress bar, the background step runs customCompressImage, and
     * onPostExecute hides the bar and loads the compressed file through setCompressedImage. The
     * empty string returned from the background step is ignored.
     */
    private class CompressImageTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            filterProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... sUrl) {
            customCompressImage();
            return "";
        }

        @Override
        public void onPostExecute(String result) {

            filterProgressBar.setVisibility(View.GONE);
            setCompressedImage();

        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }




}
