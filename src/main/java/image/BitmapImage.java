/*
 * An abstract CloseableImage whose subclasses expose their pixels as a Bitmap.
 */
package image;

import android.graphics.Bitmap;
import com.facebook.imagepipeline.image.CloseableImage;

public abstract class BitmapImage extends CloseableImage {

    public abstract Bitmap getBitmap();
}
