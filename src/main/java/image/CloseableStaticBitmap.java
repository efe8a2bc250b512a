package image;

import android.graphics.Bitmap;

import com.facebook.imageutils.BitmapUtil;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.HasBitmap;
import com.facebook.common.references.ResourceReleaser;

/** Implementation of {@link CloseableImage} backed by a {@link Bitmap}. */
public class CloseableStaticBitmap extends BitmapImage implements HasBitmap {

    private CloseableReference<Bitmap> bitmapRef;

    /**
     * Volatile so that getBitmap(), which takes no lock, sees the null written by close().
     */
    private volatile Bitmap bitmap;
    private final DecodeOptionsSpec qualityInfo;
    private final int rotationAngle;
    private final int exifOrientation;

    /**
     * Creates an instance of CloseableStaticBitmap.
     *
     * @param bitmap wrapped bitmap
     * @param resourceReleaser ResourceReleaser to release the bitmap
     * @param quality quality information for the image
     * @param rotationAngle rotation angle for the image
     */
    public CloseableStaticBitmap(
            Bitmap bitmap, ResourceReleaser<Bitmap> resourceReleaser, DecodeOptionsSpec quality, int rotationAngle) {
        // Delegates with EXIF orientation 0, so only rotationAngle can swap the reported size.
        this(bitmap, resourceReleaser, quality, rotationAngle, 0);
    }

    /**
     * Creates an instance of CloseableStaticBitmap.
     *
     * @param bitmap wrapped bitmap
     * @param resourceReleaser ResourceReleaser to release the bitmap
     * @param quality quality information for the image
     * @param rotationAngle rotation angle for the image
     * @param exifOrientation exif orientation
     */
    public CloseableStaticBitmap(
            Bitmap bitmap,
            ResourceReleaser<Bitmap> resourceReleaser,
            DecodeOptionsSpec quality,
            int rotationAngle,
            int exifOrientation) {
        this.bitmap = Preconditions.checkNotNull(bitmap);
        this.bitmapRef = CloseableReference.of(this.bitmap, Preconditions.checkNotNull(resourceReleaser));
        this.qualityInfo = quality;
        this.rotationAngle = rotationAngle;
        this.exifOrientation = exifOrientation;
    }

    /**
     * Creates an instance of CloseableStaticBitmap from a reference.
     *
     * @param bitmapRef CloseableReference wrapping the bitmap
     * @param quality quality information for the image
     * @param rotationAngle rotation angle for the image
     * @param exifOrientation exif orientation
     */
    public CloseableStaticBitmap(
            CloseableReference<Bitmap> bitmapRef, DecodeOptionsSpec quality, int rotationAngle, int exifOrientation) {
        // The argument itself is not stored; only the result of bitmapRef.cloneOrNull() is kept, and bitmap
        // is read from it.
        this.bitmapRef = Preconditions.checkNotNull(bitmapRef.cloneOrNull());
        this.bitmap = this.bitmapRef.get();
        this.qualityInfo = quality;
        this.rotationAngle = rotationAngle;
        this.exifOrientation = exifOrientation;
    }

    /**
     * Synchronized together with isClosed(). Clearing the field under the lock means only one
     * close() call receives a non-null reference, so it is closed at most once.
     */
    private synchronized CloseableReference<Bitmap> detachBitmapRef() {
        CloseableReference<Bitmap> bitmapRef;

        bitmapRef = this.bitmapRef;
        this.bitmapRef = null;
        this.bitmap = null;

        return bitmapRef;
    }

    private static int getBitmapHeight(Bitmap bitmap) {
        // Null after close, so width, height and the rotated sizes read 0 then.
        return (bitmap == null) ? 0 : bitmap.getHeight();
    }

    private static int getBitmapWidth(Bitmap bitmap) {
        return (bitmap == null) ? 0 : bitmap.getWidth();
    }

    /**
     * Example: a 400x300 bitmap with rotationAngle 90 or -90 reports width 300. Since -90 % 180 is
     * -90, negative angles swap too.
     */
    @Override
    public int getWidth() {
        // Width and height swap when rotated by 90/270 degrees or for EXIF orientations 5 and 7.
        if (rotationAngle % 180 != 0 || exifOrientation == 5 || exifOrientation == 7) {
            return getBitmapHeight(bitmap);
        }
        return getBitmapWidth(bitmap);
    }

    @Override
    public int getHeight() {
        // Uses the same swap rule as getWidth() so the two stay consistent.
        if (rotationAngle % 180 != 0 || exifOrientation == 5 || exifOrientation == 7) {
            return getBitmapWidth(bitmap);
        }
        return getBitmapHeight(bitmap);
    }

    @Override
    public void close() {
        CloseableReference<Bitmap> bitmapRef = detachBitmapRef();
        if (bitmapRef != null) {
            bitmapRef.close();
        }
    }

    @Override
    public synchronized boolean isClosed() {
        return (bitmapRef == null);
    }

    @Override
    public DecodeOptionsSpec getQualityInfo() {
        return qualityInfo;
    }

    /**
     * Returns the underlying bitmap.
     */
    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Return the size of the underlying bitmap in bytes
     *
     * @return size in bytes
     */
    @Override
    public int getSizeInBytes() {
        return BitmapUtil.getSizeInBytes(bitmap);
    }

    public int getExifOrientation() {
        return exifOrientation;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }
}
