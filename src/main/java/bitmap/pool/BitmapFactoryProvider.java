package bitmap.pool;

import com.facebook.imagepipeline.platform.g_2;

import pool.PoolRegistry;
import reference.ReferenceFactory;

public class BitmapFactoryProvider {

    public BitmapFactoryProvider() {
    }

    /**
     * Every call returns a new PooledBitmapFactory over the registry's bitmap pool.
     */
    public static BitmapFactory createBitmapFactory(
            PoolRegistry poolConfig,
            g_2 platformFactory,
            ReferenceFactory bitmapReferenceFactory) {
        return new PooledBitmapFactory(
                poolConfig.bitmapPool(),
                bitmapReferenceFactory);
    }
}
