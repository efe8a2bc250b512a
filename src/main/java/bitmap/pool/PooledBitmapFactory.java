package bitmap.pool;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import checks.Checks;

import com.facebook.imageutils.BitmapUtil;

import pool.ReusableBitmapPool;
import reference.ReferenceFactory;
import resource.ResourceHandle;

/**
 * This bitmap factory allocates bitmaps from the bitmap pool.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PooledBitmapFactory extends BitmapFactory {

    private final ReusableBitmapPool bitmapPool;
    private final ReferenceFactory referenceFactory;

    public PooledBitmapFactory(ReusableBitmapPool bitmapPool,
                               ReferenceFactory bitmapReferenceFactory) {
        super();
        this.bitmapPool = bitmapPool;
        this.referenceFactory = bitmapReferenceFactory;
    }

    @Override
    public ResourceHandle<Bitmap> create(int width, int height, Bitmap.Config bitmapConfig) {
        int sizeInBytes = BitmapUtil.getSizeInByteForBitmap(width, height, bitmapConfig);
        // The pool is asked by byte size alone, so the bitmap may have another shape; reconfigure
        // reshapes it in place.
        Bitmap bitmap = bitmapPool.get(sizeInBytes);

        // reconfigure needs the allocation to hold width*height*pixel size, e.g. 100x100 ARGB_8888
        // needs 40000 bytes.
        Checks.checkArgument(
                bitmap.getAllocationByteCount() >=
                        width * height * BitmapUtil.getPixelSizeForBitmapConfig(bitmapConfig));
        bitmap.reconfigure(width, height, bitmapConfig);
        return referenceFactory.create(bitmap, bitmapPool);
    }
}
