/*
 * Loads an image from a fixed path, previews photo filters and brightness, contrast and saturation
 * changes on it, and writes the result as a PNG. onCreate decodes the file, passes it to
 * setPreviewBitmap, then builds two tabs whose fragments call back into this activity. Picking a
 * filter rebuilds filteredBitmap from originalBitmap and resets the slider values. Each slider
 * callback previews one adjustment on a copy of editedBitmap, and applyAllFilters applies all
 * three values to filteredBitmap and stores the result in editedBitmap. Save writes editedBitmap
 * and hands it to the static listener; Back and Up write NDES_FinalActivity.backupBitmap to the
 * same file instead.
 */
package com.evsaria.mspm.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.TitledFragmentPagerAdapter;
import com.evsaria.mspm.fragments.NDES_FiltersListAdapter;
import com.evsaria.mspm.fragments.NDES_FragmentEditImage;
import com.evsaria.mspm.interfc.ImageSaveListener;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.evsaria.mspm.utils.NDES_LoadingDialog;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NDES_FilterActivity extends AppCompatActivity implements NDES_FragmentEditImage.EditListener, NDES_FiltersListAdapter.FilterSelectListener {

    private AppUtils appUtils;
    Bitmap filteredBitmap, originalBitmap, editedBitmap;
    TabLayout tabs;
    ViewPager viewpager;

    ImageView image_preview;
    View errorView;
    CoordinatorLayout coordinator_layout;
    NDES_LoadingDialog loadingDialog;

    NDES_FiltersListAdapter filtersAdapter;

    /**
     * Starting values for the three adjustments; resetEditState puts these same values back
     * whenever a new filter is picked.
     */
    int brightness = 0;
    float saturation = 1.0f;
    float contrast = 1.0f;
    NDES_FragmentEditImage editFragment;


    static {
        // Loads the native library named NativeImageProcessor once, when the class is first
        // loaded, so it is in place before any Filter is processed here.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Keeps three bitmaps. originalBitmap is never edited, filteredBitmap is the base for the
     * chosen filter, and editedBitmap is the base for slider previews. If a copy runs out of
     * memory, the screen says so and closes, as the filters would have nothing to work on.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        try {
            originalBitmap = bitmap;
            filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The preview shows originalBitmap itself. Every processing call in this class gets a
            // copy, so originalBitmap stays unedited as the base for each filter choice.
            image_preview.setImageBitmap(originalBitmap);
        } catch (Exception | OutOfMemoryError e) {
            appUtils.showToast(getString(R.string.something_went_wrong));
            finish();
        }
    }

    /**
     * Tabs appear in addFragment order, filters first and edit second. Both fragments get this
     * activity as their listener, so their callbacks reach onFilterSelected, the on...Changed
     * methods and applyAllFilters.
     */
    private void setupViewPager(ViewPager viewPager) {
        TitledFragmentPagerAdapter titledFragmentPagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());

        filtersAdapter = new NDES_FiltersListAdapter();
        filtersAdapter.setFilterSelectListener(this);
        editFragment = new NDES_FragmentEditImage();
        editFragment.setEditListener(this);

        titledFragmentPagerAdapter.addFragment(filtersAdapter, getString(R.string.tab_filters));
        titledFragmentPagerAdapter.addFragment(editFragment, getString(R.string.tab_edit));

        viewPager.setAdapter(titledFragmentPagerAdapter);
    }

    /**
     * The edit fragment's controls are reset only once it exists. The stored values are reset
     * either way, so old slider settings never carry over to a new filter.
     */
    private void resetEditState() {

        if (editFragment != null) {
            editFragment.resetControls();
        }

        brightness = 0;
        saturation = 1.0f;
        contrast = 1.0f;
    }

    /**
     * Saves editedBitmap as it stands. Slider previews alone never change editedBitmap, so an
     * adjustment counts only after applyAllFilters has run or a filter has been picked.
     */
    private void saveEditedImage() {
        if (editedBitmap != null) {
            try {
                File mediaFile = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                String selectedOutputPath = mediaFile.getPath();
                // createNewFile returns false when the file already exists. That is fine, because
                // the FileOutputStream below truncates and overwrites it.
                mediaFile.createNewFile();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so compress ignores the quality argument of 0.
                editedBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapdata = bytes.toByteArray();

                try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                    fos.write(bitmapdata);
                    fos.flush();
                }

                if (!selectedOutputPath.equalsIgnoreCase("")) {
                    if (imageSaveListener != null) {
                        // The listener is static, so it receives the saved bitmap even if it was
                        // set through another instance of this activity.
                        imageSaveListener.onPreviewApplied(editedBitmap);
                    }

                    finish();
                }

            } catch (IOException ex) {
                // On a write failure the activity stays open, so the user can try saving again.
                appUtils.showToast(getString(R.string.image_saving_failed));
            }
        }
    }

    @Override
    public void onSaturationChanged(float saturation) {
        // The value is kept for applyAllFilters. The preview shows only saturation, applied to a
        // copy of editedBitmap, so the three sliders are not shown together until applyAllFilters
        // combines them.
        this.saturation = saturation;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new SaturationSubfilter(saturation));
        image_preview.setImageBitmap(myFilter.processFilter(editedBitmap.copy(Bitmap.Config.ARGB_8888, true)));

    }

    @Override
    public void onBrightnessChanged(int brightness) {
        // Same pattern as saturation: the value is stored, and only brightness is previewed on a
        // copy, leaving editedBitmap untouched.
        this.brightness = brightness;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        image_preview.setImageBitmap(myFilter.processFilter(editedBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    /**
     * Static field set through an instance method, so one listener is shared by every instance of
     * this activity.
     */
    static ImageSaveListener imageSaveListener;

    public void setImageSaveListener(ImageSaveListener listener) {
        imageSaveListener = listener;
    }


    @Override
    public void onFilterSelected(Filter filter) {
        resetEditState();
        // preview filtered image
        filteredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        image_preview.setImageBitmap(filter.processFilter(filteredBitmap));
        // editedBitmap is rebuilt here, so slider previews start from the newly picked filter
        // rather than from the previous one.
        editedBitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void applyAllFilters() {
        // Starting from filteredBitmap rather than editedBitmap keeps repeated calls from adding
        // up. Calling this twice with brightness 10 gives brightness 10 once, not 20.
        Bitmap processedImage = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Filter myFilter = new Filter();
        // Adjustments are applied in a fixed order, brightness, then contrast, then saturation,
        // all on the same copy.
        myFilter.addSubFilter(new BrightnessSubFilter(brightness));
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        myFilter.addSubFilter(new SaturationSubfilter(saturation));

        editedBitmap = myFilter.processFilter(processedImage);
    }


    @Override
    public void onContrastChanged(float contrast) {
        // Stores the value for applyAllFilters and previews only contrast on a copy, as the other
        // slider callbacks do.
        this.contrast = contrast;
        Filter myFilter = new Filter();
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        image_preview.setImageBitmap(myFilter.processFilter(editedBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onBackPressed() {
        // Leaving by Back writes NDES_FinalActivity.backupBitmap, not editedBitmap, to the same output
        // file.
        loadingDialog.startLoadingDialog();

        // With no backup bitmap nothing is written, and the activity still closes below.
        if (NDES_FinalActivity.backupBitmap != null) {
            try {
                File mediaFile = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                mediaFile.createNewFile();

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                NDES_FinalActivity.backupBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] bitmapdata = bytes.toByteArray();

                try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                    fos.write(bitmapdata);
                    fos.flush();
                }
            } catch (IOException ex) {
                loadingDialog.dismissDialog();
            }
        }

        loadingDialog.dismissDialog();
        finish();
        // finish runs first, and super.onBackPressed then carries out the default Back handling.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndes_filter);

        appUtils = new AppUtils(this);
        appUtils.setScreenName("Filter Activity");
        loadingDialog = new NDES_LoadingDialog(this);

        // bindView
        image_preview = findViewById(R.id.image_preview);
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);
        coordinator_layout = findViewById(R.id.coordinator_layout);

        // configure toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_main));

        // The source path comes from a constant, not from the launching Intent, so every launch
        // edits the same file.
        String selectedImagePath = new File(NDES_Constant.IMAGE_PATH).getPath();

        try {
            if (!selectedImagePath.isEmpty()) {
                // decodeFile returns null for a missing or unreadable file, which falls to the
                // invalid-image branch below.
                Bitmap selectedBitmap = BitmapFactory.decodeFile(selectedImagePath);

                if (selectedBitmap != null) {
                    // setPreviewBitmap runs before the tabs are built, so the bitmaps are set
                    // before any fragment callback can reach this activity.
                    setPreviewBitmap(selectedBitmap);

                    // setup tabs
                    setupViewPager(viewpager);
                    tabs.setupWithViewPager(viewpager);
                } else {
                    if (errorView != null) {
                        appUtils.showSnackbar(errorView, getString(R.string.image_invalid));
                        finish();
                    } else {
                        appUtils.showToast(getString(R.string.image_invalid));
                        finish();
                        appUtils.showSnackbar(null, null);
                        finish();
                    }
                }
            } else {
                if (errorView != null) {
                    appUtils.showSnackbar(errorView, getString(R.string.image_invalid));
                    finish();
                } else {
                    appUtils.showToast(getString(R.string.image_invalid));
                    finish();
                    appUtils.showSnackbar(null, null);
                    finish();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // An OutOfMemoryError or other failure while decoding a large file closes the screen
            // without a message.
            finish();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Returns true here, so the superclass never sees the save item.
            saveEditedImage();
            return true;
        } else if (id == android.R.id.home) {
            // Up follows the same steps as onBackPressed: it writes backupBitmap, not
            // editedBitmap, to the output file and then closes.
            loadingDialog.startLoadingDialog();

            if (NDES_FinalActivity.backupBitmap != null) {
                try {
                    File mediaFile = new File(appUtils.getSaveDirectory(), NDES_Constant.IMAGE_NAME + ".png");
                    mediaFile.createNewFile();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    NDES_FinalActivity.backupBitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                    byte[] bitmapdata = bytes.toByteArray();

                    FileOutputStream fos = new FileOutputStream(mediaFile);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                    loadingDialog.dismissDialog();
                }
            }

            loadingDialog.dismissDialog();
            finish();
        }

        // Reached both after the Up branch and for unhandled items, so the superclass still gets
        // the home selection.
        return super.onOptionsItemSelected(item);
    }


}
