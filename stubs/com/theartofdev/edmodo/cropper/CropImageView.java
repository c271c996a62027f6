// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView: only its Guidelines option.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop frame shows its guide lines. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
