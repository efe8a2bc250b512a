package bitmap.pool;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

/**
 * Subclasses implement only create(); every other method funnels into it, so create decides the
 * result on every path.
 */
public abstract class BitmapFactory {

    /**
     * Creates and returns a bitmap with the given width and height.
     *
     * @param width the width of the bitmap in pixels
     * @param height the height of the bitmap in pixels
     * @param bitmapConfig the desired bitmap config for the bitmap
     * @return a reference to the bitmap
     */
    public abstract CloseableReference<Bitmap> create(
            int width,
            int height,
            Bitmap.Config bitmapConfig);

    /**
     * Creates and returns an ARGB_8888 bitmap with the given width and height.
     *
     * @return a reference to the bitmap
     */
    public CloseableReference<Bitmap> createArgb8888(int width, int height) {
        return createWithConfig(
                width,
                height,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Creates and returns a bitmap with the given width, height and bitmapConfig.
     *
     * @return a reference to the bitmap
     */
    public CloseableReference<Bitmap> createWithConfig(
            int width,
            int height,
            Bitmap.Config bitmapConfig) {
        return createWithTag(width, height, bitmapConfig, null);
    }

    /**
     * Creates and returns a bitmap with the given width, height and bitmapConfig; the tag is not used.
     *
     * @return a reference to the bitmap
     */
    public CloseableReference<Bitmap> createWithTag(
            int width, int height, Bitmap.Config bitmapConfig, Object tag) {
        // The tag is dropped here; a subclass that needs it has to override createWithTag.
        return create(width, height, bitmapConfig);
    }
}
