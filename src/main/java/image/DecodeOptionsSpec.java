package image;

/**
 * Read-only decoding settings; DecodeOptions is the implementation used here.
 */
public interface DecodeOptionsSpec {

    boolean isDecodeAllFrames();

    boolean isDecodeProgressive();

    int getMaxBitmapSize();
}
