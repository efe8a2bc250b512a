package bitmap.pool;

import android.graphics.Bitmap;

import resource.Releaser;

public class BitmapRecycler implements Releaser<Bitmap> {

  private static BitmapRecycler instance;

  public static BitmapRecycler getInstance() {
    if (instance == null) {
      instance = new BitmapRecycler();
    }
    return instance;
  }

  @Override
  public void release(Bitmap value) {
    // Recycles the bitmap; it must not be drawn or read afterwards.
    value.recycle();
  }

  private BitmapRecycler() {}
}
