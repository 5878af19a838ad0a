// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage (the served library renders with OpenGL ES,
// which cannot run here). Written from its callers.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Holds an image and a filter; the filtered bitmap is computed on the CPU.
 */
public class GPUImage {

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * Decodes the image at uri (file or content); an unreadable uri leaves no image.
     */
    public void setImage(Uri uri) {
        image = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("GPUImage", "Cannot load " + uri, e);
        }
    }

    /**
     * The image with the filter applied, as a new bitmap, or null when there is no image.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : filter.filter(image);
    }
}
