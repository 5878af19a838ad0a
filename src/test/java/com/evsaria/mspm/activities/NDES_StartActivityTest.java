/*
 * Checks the start screen's two ways in. Picking from the gallery sends the photo to the uCrop
 * screen, writing into the cache directory, and then opens the suit editor on the cropped file. A
 * camera tap without permissions only asks for them, and a refusal shows a toast. KIND_REQUEST is
 * a static field that the button taps set, so each test reads it right after its click.
 */
package com.evsaria.mspm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.evsaria.mspm.R;
import com.evsaria.mspm.TestImages;
import com.evsaria.mspm.utils.NDES_BitmapHelper;
import com.evsaria.mspm.utils.NDES_Constant;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NDES_StartActivityTest {

    /** Gallery: the picked photo is cropped, and the crop's file opens in the suit editor. */
    @Test
    public void galleryPickCropOpensFirstWithTheFile() throws Exception {
        // Storage is granted up front so the gallery tap goes straight to the picker; without it
        // the tap would first ask for permissions, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NDES_Constant.STORAGE_PERMISSIONS);
        Activity a = Robolectric.buildActivity(NDES_StartActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.btn_gallery).performClick();
        // The gallery tap sets the shared static KIND_REQUEST to 1; the camera tap sets it to 2.
        assertEquals(1, NDES_Constant.KIND_REQUEST);
        Intent picker = sa.getNextStartedActivityForResult().intent;
        // A 90x60 image whose pixel at (10,30) holds the first colour and (80,30) the second, as
        // the checks below read it.
        File photo = TestImages.png(new File(a.getCacheDir(), "photo.png"), 90, 60, 0xFFD02010, 0xFF1030D0);
        sa.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        File picked = new File(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath());
        // The crop input is the picked file itself: its right-hand pixel still holds the second
        // colour.
        assertEquals(0xFF1030D0, TestImages.pixel(picked, 80, 30));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop writes into the cache directory under CROPPED_IMAGE_NAME, so the editor later
        // reads that fixed path.
        assertEquals(new File(a.getCacheDir(), NDES_Constant.CROPPED_IMAGE_NAME).getPath(), out.getPath());
        // The crop screen's result: its file holds the cropped photo.
        TestImages.png(new File(out.getPath()), 90, 60, 0xFFD02010, 0xFF1030D0);
        // The result carries the output URI under the same extra uCrop reads back.
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        Intent first = sa.getNextStartedActivity();
        assertEquals(NDES_FirstActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(out.getPath())), first.getData());
        NDES_FirstActivity f = Robolectric.buildActivity(NDES_FirstActivity.class, first).setup().get();
        // Runs the editor's posted work so the bitmap is loaded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NDES_BitmapHelper h = (NDES_BitmapHelper) ((android.view.ViewGroup) f.findViewById(R.id.rl_main)).getChildAt(0);
        // Both colours stay on their own sides, so the editor shows the photo unflipped and
        // unrotated.
        assertEquals(0xFFD02010, h.currentBitmap.getPixel(10, 30));
        assertEquals(0xFF1030D0, h.currentBitmap.getPixel(80, 30));
    }

    /** Camera without permissions: asks with 102 (storage and camera); a refusal opens nothing. */
    @Test
    public void refusedPermissionOpensNoPicker() {
        // No permissions are granted here, so the tap must request them.
        Activity a = Robolectric.buildActivity(NDES_StartActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest request = sa.getLastRequestedPermission();
        // The request asks for at least three permissions, with the camera third after the storage
        // ones.
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[2]);
        assertEquals(2, NDES_Constant.KIND_REQUEST);
        sa.getNextStartedActivityForResult(); // the permission prompt
        // One denial for each requested permission.
        a.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Null means the refusal started no camera or picker.
        assertNull(sa.getNextStartedActivityForResult());
        // A camera refusal still shows the storage-permission message.
        assertEquals(a.getString(R.string.suit_need_storage_permission), ShadowToast.getTextOfLatestToast());
    }
}
