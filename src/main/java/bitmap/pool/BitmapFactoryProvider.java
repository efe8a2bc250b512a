/*
 * Builds the pooled bitmap factory from a pipeline pool factory. It pairs that factory's bitmap
 * pool with the given reference factory, so the pool becomes the releaser of every bitmap
 * reference it creates.
 */
package bitmap.pool;

import com.facebook.imagepipeline.core.CloseableReferenceFactory;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoder;

public class BitmapFactoryProvider {

    public BitmapFactoryProvider() {
    }

    public static BitmapFactory createBitmapFactory(
            PoolFactory poolFactory,
            PlatformDecoder platformDecoder,
            CloseableReferenceFactory bitmapReferenceFactory) {
        return new PooledBitmapFactory(
                poolFactory.getBitmapPool(),
                bitmapReferenceFactory);
    }
}
