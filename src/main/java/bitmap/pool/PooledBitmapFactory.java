/*
 * Hands out bitmaps reused from a bitmap pool. A pooled bitmap large enough for the request is
 * fetched, reshaped in place to the requested size and config, and wrapped in a reference whose
 * release gives it back to the pool.
 */
package bitmap.pool;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.core.CloseableReferenceFactory;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

/**
 * This bitmap factory allocates bitmaps from the bitmap pool.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PooledBitmapFactory extends BitmapFactory {

    private final BitmapPool bitmapPool;
    private final CloseableReferenceFactory referenceFactory;

    public PooledBitmapFactory(BitmapPool bitmapPool,
                               CloseableReferenceFactory bitmapReferenceFactory) {
        super();
        this.bitmapPool = bitmapPool;
        this.referenceFactory = bitmapReferenceFactory;
    }

    @Override
    public CloseableReference<Bitmap> create(int width, int height, Bitmap.Config bitmapConfig) {
        // This is the byte count the pool uses to choose a bitmap; for example, 100x50 in
        // ARGB_8888 at 4 bytes a pixel asks for 20000 bytes.
        int sizeInBytes = BitmapUtil.getSizeInByteForBitmap(width, height, bitmapConfig);
        Bitmap bitmap = bitmapPool.get(sizeInBytes);

        // reconfigure needs the existing allocation to hold the new pixels, so a pooled bitmap
        // that is too small fails here with IllegalArgumentException before it is changed.
        Preconditions.checkArgument(
                bitmap.getAllocationByteCount() >=
                        width * height * BitmapUtil.getPixelSizeForBitmapConfig(bitmapConfig));
        bitmap.reconfigure(width, height, bitmapConfig);
        return referenceFactory.create(bitmap, bitmapPool);
    }
}
