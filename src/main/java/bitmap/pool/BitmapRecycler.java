/*
 * Releases bitmaps by recycling them. One lazily created shared instance serves as the releaser
 * for bitmap references.
 */
package bitmap.pool;

import android.graphics.Bitmap;

import com.facebook.common.references.ResourceReleaser;

public class BitmapRecycler implements ResourceReleaser<Bitmap> {

  private static BitmapRecycler instance;

  public static BitmapRecycler getInstance() {
    if (instance == null) {
      instance = new BitmapRecycler();
    }
    return instance;
  }

  @Override
  public void release(Bitmap value) {
    value.recycle();
  }

  private BitmapRecycler() {}
}
