package image;

import android.graphics.Bitmap;

/**
 * Base for images whose pixels are exposed as an Android Bitmap.
 */
public abstract class BitmapImage extends CloseableImage {

    public abstract Bitmap getBitmap();
}
