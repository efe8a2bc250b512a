/*
 * Holds three decode settings: a maximum bitmap size, progressive decoding and decoding of all
 * frames. Instances come only from the static factory, and equality and hashing compare all three
 * values.
 */
package image;

public class DecodeOptions implements DecodeOptionsSpec {

    /**
     * The largest int as the size limit means no int size can exceed it; both flags are on.
     */
    public static final DecodeOptionsSpec DEFAULT = create(Integer.MAX_VALUE, true, true);

    public static DecodeOptionsSpec create(int maxBitmapSize, boolean progressive, boolean decodeAllFrames) {

        return new DecodeOptions(maxBitmapSize, progressive, decodeAllFrames);
    }

    boolean progressive;
    int maxBitmapSize;
    boolean decodeAllFrames;

    private DecodeOptions(int maxBitmapSize, boolean progressive, boolean decodeAllFrames) {

        super();
        this.maxBitmapSize = maxBitmapSize;
        this.progressive = progressive;
        this.decodeAllFrames = decodeAllFrames;
    }

    @Override
    public boolean isDecodeAllFrames() {
        return decodeAllFrames;
    }

    @Override
    public boolean isDecodeProgressive() {
        return progressive;
    }

    @Override
    public int getMaxBitmapSize() {
        return maxBitmapSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // A different DecodeOptionsSpec implementation with the same three values is still
        // unequal.
        if (!(obj instanceof DecodeOptions)) {
            return false;
        }

        DecodeOptions that = (DecodeOptions) obj;
        boolean result = this.maxBitmapSize == that.maxBitmapSize
                && this.progressive == that.progressive
                && this.decodeAllFrames == that.decodeAllFrames;

        return result;
    }

    @Override
    public int hashCode() {
        // The size supplies the low bits and each flag flips one high bit, bit 22 or bit 23. For
        // example, size 1024 with both flags gives 1024 ^ 4194304 ^ 8388608 = 12583936. Sizes of
        // 2^22 or more can share those bits with the flags.
        return maxBitmapSize ^ (progressive ? 1<<22 : 0) ^ (decodeAllFrames ? 1<<23 : 0);
    }

}
