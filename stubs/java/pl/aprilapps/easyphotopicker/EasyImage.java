// Stand-in for EasyImage's pl.aprilapps.easyphotopicker.EasyImage (not served). Written from its callers.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Opens the system gallery, document picker or camera for an image, and turns the result into a
 * file in the app's cache folder. The type given to the open call and the camera's output file are
 * kept in a preferences file until the result comes back.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    // Request codes of this picker; handleActivityResult ignores all others.
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    private static final int REQ_PICK_PICTURE_FROM_DOCUMENTS = 7459;
    private static final int REQ_TAKE_PICTURE = 7460;

    // The manifest's FileProvider for the camera's output file.
    private static final String AUTHORITY_SUFFIX = ".easyimage.fileprovider";
    private static final String PREFS = "easyimage";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PHOTO = "last_photo";

    public static boolean canDeviceHandleGallery(Context context) {
        return !context.getPackageManager().queryIntentActivities(galleryIntent(), 0).isEmpty();
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        activity.startActivityForResult(galleryIntent(), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openDocuments(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_DOCUMENTS);
    }

    /**
     * The camera writes into a new file in the cache folder's EasyImage folder, handed over as a
     * content Uri of the app's FileProvider (authority: package name + AUTHORITY_SUFFIX).
     */
    public static void openCamera(Activity activity, int type) {
        File dir = new File(activity.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File photo = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, photo);
        prefs(activity).edit().putInt(KEY_TYPE, type).putString(KEY_PHOTO, photo.getPath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    /**
     * The camera's output file of the last capture, or null when there was none.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_PHOTO, null);
        return path == null ? null : new File(path);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        ImageSource source;
        switch (requestCode) {
            case REQ_PICK_PICTURE_FROM_GALLERY:
                source = ImageSource.GALLERY;
                break;
            case REQ_PICK_PICTURE_FROM_DOCUMENTS:
                source = ImageSource.DOCUMENTS;
                break;
            case REQ_TAKE_PICTURE:
                source = ImageSource.CAMERA;
                break;
            default:
                return;
        }
        int type = prefs(activity).getInt(KEY_TYPE, 0);
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCanceled(source, type);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onImagePickerError(new IOException("Picker returned result " + resultCode), source, type);
            return;
        }
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                file = lastlyTakenButCanceledPhoto(activity);
                if (file == null || file.length() == 0) {
                    // Some cameras ignore EXTRA_OUTPUT and return the picture's Uri instead.
                    if (data == null || data.getData() == null) {
                        throw new IOException("The camera returned no picture");
                    }
                    file = copyToCache(activity, data.getData());
                }
                prefs(activity).edit().remove(KEY_PHOTO).apply();
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    uri = data.getClipData().getItemAt(0).getUri();
                }
                if (uri == null) {
                    throw new IOException("The picker returned no image");
                }
                file = copyToCache(activity, uri);
            }
        } catch (Exception e) {
            callback.onImagePickerError(e, source, type);
            return;
        }
        callback.onImagesPicked(Collections.singletonList(file), source, type);
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
