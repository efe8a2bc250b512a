package image;

import com.facebook.imagepipeline.image.QualityInfo;

/**
 * Read-only decoding settings; DecodeOptions is the implementation used here.
 */
public interface DecodeOptionsSpec extends QualityInfo {

    boolean isDecodeAllFrames();

    boolean isDecodeProgressive();

    int getMaxBitmapSize();

    /** Fresco's names for the same three values (DecodeOptions hashes them as its quality info). */
    default int getQuality() { return getMaxBitmapSize(); }

    default boolean isOfGoodEnoughQuality() { return isDecodeProgressive(); }

    default boolean isOfFullQuality() { return isDecodeAllFrames(); }
}
