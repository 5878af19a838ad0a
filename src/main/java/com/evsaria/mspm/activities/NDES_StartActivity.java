/*
 * Launcher that lists the user's saved creations and starts a new edit from the gallery or camera.
 * The creations grid is rebuilt from the save directory on every resume. A button tap stores the
 * picker kind in the static NDES_Constant.KIND_REQUEST, so the choice survives a permission
 * request and is read again when the grant returns. Both the EasyImage pick and the UCrop crop
 * report back through onActivityResult, which must check for the crop result first.
 */
package com.evsaria.mspm.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.adapter.NDES_FolderAdapter;
import com.evsaria.mspm.interfc.RecyclerTouchListener;
import com.evsaria.mspm.utils.AppUtils;
import com.evsaria.mspm.utils.NDES_Constant;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Launcher. Gallery and Camera pick a photo with EasyImage (asking for the permissions first),
 * UCrop crops it, and the cropped file opens in NDES_FirstActivity.
 */
public class NDES_StartActivity extends AppCompatActivity implements View.OnClickListener {
    // Creations: the user's MSPE_ saves, newest first; the save directory also holds the working files.
    private final ArrayList<String> creations = new ArrayList<>();
    /**
     * Kept as a field so onResume can tell the adapter that the list changed.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndes_start);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_creations);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // creations is final and is only cleared and refilled, never replaced, so the list handed
        // to the adapter here stays the one onResume fills.
        recyclerView.setAdapter(new NDES_FolderAdapter(this, creations));
        // position indexes creations, the same list the grid shows, so a tap opens that file's
        // path.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the saved image as the final screen does after a save.
                startActivity(new Intent(NDES_StartActivity.this, NDES_SaveActivity.class).setData(Uri.parse(creations.get(position))));
            }

            // Long presses do nothing.
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that each resume rebuilds the list instead of adding the same files
        // again.
        creations.clear();
        File[] files = new File(new AppUtils(this).getSaveDirectory()).listFiles();
        // listFiles gives null when the directory is missing or can't be read; the grid is then
        // just empty.
        if (files != null)
            for (File file : files)
                if (file.getName().startsWith("MSPE_")) creations.add(file.getPath());
        // Every entry lies in the same directory, so this is a descending order of file names:
        // MSPE_b.png comes before MSPE_a.png.
        Collections.sort(creations, Collections.reverseOrder());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the camera button counts as the gallery (1).
        NDES_Constant.KIND_REQUEST = v.getId() == R.id.btn_camera ? 2 : 1;
        // The camera asks for the first two storage permissions plus CAMERA; the gallery asks for
        // the whole STORAGE_PERMISSIONS array.
        String[] permissions = NDES_Constant.KIND_REQUEST == 2
                ? new String[]{NDES_Constant.STORAGE_PERMISSIONS[0], NDES_Constant.STORAGE_PERMISSIONS[1], Manifest.permission.CAMERA}
                : NDES_Constant.STORAGE_PERMISSIONS;
        // One missing permission requests the whole set and returns; the picker then opens from
        // onRequestPermissionsResult instead of here.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 102);
                return;
            }
        }
        openPicker();
    }

    // 1 opens the gallery (documents when there is no gallery app), 2 the camera.
    private void openPicker() {
        if (NDES_Constant.KIND_REQUEST == 2) {
            EasyImage.openCamera(this, 0);
        } else if (EasyImage.canDeviceHandleGallery(this)) {
            EasyImage.openGallery(this, 0);
        } else {
            EasyImage.openDocuments(this, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of other requests are ignored.
        if (requestCode != 102) return;
        // A single denial shows the toast and stops, so the picker opens only when every
        // permission is granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AppUtils(this).showToast(getString(R.string.suit_need_storage_permission));
                return;
            }
        }
        // An empty result means the request was interrupted, so nothing opens.
        if (grantResults.length > 0) openPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UCrop is started from this activity, so its result also arrives here. It is handled
        // first, and the return keeps it away from EasyImage.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // The output is the cache file that onImagesPicked named as the crop destination.
                startActivity(new Intent(this, NDES_FirstActivity.class).setData(UCrop.getOutput(data)));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // A cancelled crop matches neither branch and does nothing.
                Log.i("NDES_StartActivity", "crop failed", UCrop.getError(data));
            }
            return;
        }
        // Every other result goes to EasyImage, which calls one of the callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                // A picker error is only printed; the user stays on this screen.
                e.printStackTrace();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Cropped as NDES_FirstActivity.onPhotosReturned does: the first file, source
                // aspect ratio, at most 1440 x 1440, JPEG into the cache directory.
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                // Only the first picked file is cropped. The destination name is fixed, so each
                // crop overwrites the last one. With the 1440 limit and the source ratio kept, a
                // 4000 x 3000 photo comes out at most 1440 x 1080.
                UCrop.of(Uri.fromFile(imageFiles.get(0)), Uri.fromFile(new File(getCacheDir(), NDES_Constant.CROPPED_IMAGE_NAME)))
                        .useSourceImageAspectRatio().withMaxResultSize(1440, 1440).withOptions(options)
                        .start(NDES_StartActivity.this);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // Only a cancelled camera shot can leave a file behind, and it is deleted. A
                // cancelled gallery pick has nothing to clean up.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(NDES_StartActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }
}
