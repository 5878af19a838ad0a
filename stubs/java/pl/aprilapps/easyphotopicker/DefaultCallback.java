// Stand-in for EasyImage's pl.aprilapps.easyphotopicker.DefaultCallback (not served). Written from its callers.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

/**
 * Receives the outcome of EasyImage.handleActivityResult. type is the value given to the open call.
 */
public abstract class DefaultCallback {

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
