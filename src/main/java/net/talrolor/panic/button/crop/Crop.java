package net.talrolor.panic.button.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Starts the cropper on an image and reads its result. The result comes back to the activity
 * with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. The cropper writes the cropped file itself,
 * so the destination given to of() is not used.
 */
public class Crop {
    private Uri source;
    private boolean square;

    private Crop(Uri source) {
        this.source = source;
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source);
    }

    public Crop asSquare() {
        square = true;
        return this;
    }

    public void start(Activity activity) {
        if (square) {
            CropImage.activity(source).setAspectRatio(1, 1).start(activity);
        } else {
            CropImage.activity(source).start(activity);
        }
    }

    public static Uri getOutput(Intent result) {
        return CropImage.getActivityResult(result).getUri();
    }

    public static Throwable getError(Intent result) {
        return CropImage.getActivityResult(result).getError();
    }
}
