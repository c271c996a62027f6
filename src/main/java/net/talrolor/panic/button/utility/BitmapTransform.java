/*
 * Picasso transformation that scales a bitmap so its longer side equals the matching bound,
 * keeping the aspect ratio; the source may be scaled up as well as down.
 */
package net.talrolor.panic.button.utility;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapTransform implements Transformation {


    private final int maxWidth;
    private final int maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;
        double aspectRatio;

        // Example: 800x600 with maxWidth 400 gives a ratio of 0.75 and a 400x300 result. A square
        // source takes the else branch and is bound by maxHeight.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double) source.getWidth() / (double) source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // createScaledBitmap can return the source itself when the size is unchanged, so only a
        // distinct source is recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso tells transformations apart by this key in its cache, so different bounds give
        // different cached images.
        return maxWidth + "x" + maxHeight;
    }
}
