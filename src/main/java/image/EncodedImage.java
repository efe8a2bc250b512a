/*
 * Wraps an encoded image whose bytes live either in a pooled byte buffer, held through this
 * image's own reference, or behind a supplier of file streams. It also carries metadata parsed
 * from the header on demand: format, width, height, rotation angle, EXIF orientation and color
 * space. The width, height, format and rotation getters go through ensureDimensions, which parses
 * the header while width or height is still negative. parseHeader opens a fresh stream through
 * getInputStream for each read. Clones share the same bytes and copy the metadata.
 */
package image;

import android.graphics.ColorSpace;
import android.util.Pair;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.imageutils.BitmapUtil;
import com.facebook.imageutils.HeifExifUtil;
import com.facebook.imageutils.ImageMetaData;
import com.facebook.imageutils.JfifUtil;
import com.facebook.imageutils.WebpUtil;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.common.BytesRange;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper class that can be flexible about where the underlying bytes of the image live.
 *
 */
public class EncodedImage implements Closeable {

    /**
     * Starts as UNKNOWN and is replaced by parseHeader or setImageFormat.
     */
    private ImageFormat imageFormat;
    /**
     * Rotation angle in degrees, with -1 meaning not yet known. parseHeader fills it only while it
     * is still -1, so an angle given through setRotationAngle survives parsing.
     */
    private int orientation;
    private int exifOrientation;
    /**
     * A width or height of -1 means the size is unknown, and any negative value makes
     * ensureDimensions parse the header.
     */
    private int width;
    private int height;
    private int sampleSize;
    /**
     * Returned by getSize when there is no buffer; -1 means the size is unknown.
     */
    private int sourceSize;
    private BytesRange sourceMetadata;
    private boolean decodeDone;

    /**
     * The constructors set exactly one of streamSupplier and bufferRef and leave the other null.
     */
    private final Supplier<FileInputStream> streamSupplier;
    private final CloseableReference<PooledByteBuffer> bufferRef;

    /**
     * Static, so the value applies to every instance at once.
     */
    private static boolean sLazyDecode = false;

    private ColorSpace colorSpace;

    /**
     * The caller keeps its own reference; this image stores a clone, which close later releases.
     */
    public EncodedImage(CloseableReference<PooledByteBuffer> byteBufferRef) {
        imageFormat = ImageFormat.UNKNOWN;
        orientation = -1;
        exifOrientation = 0;
        width = -1;
        height = -1;
        sampleSize = 1;
        sourceSize = -1;

        // An invalid or closed reference fails here with IllegalArgumentException.
        Preconditions.checkArgument(CloseableReference.isValid(byteBufferRef));
        bufferRef = byteBufferRef.clone();
        streamSupplier = null;
    }

    /**
     * A stream-backed image has sourceSize -1 unless the two-argument constructor supplies a size.
     */
    public EncodedImage(Supplier<FileInputStream> inputStreamSupplier) {
        imageFormat = ImageFormat.UNKNOWN;
        orientation = -1;
        exifOrientation = 0;
        width = -1;
        height = -1;
        sampleSize = 1;
        sourceSize = -1;

        Preconditions.checkNotNull(inputStreamSupplier);
        bufferRef = null;
        streamSupplier = inputStreamSupplier;
    }

    public EncodedImage(Supplier<FileInputStream> inputStreamSupplier, int size) {
        this(inputStreamSupplier);
        sourceSize = size;
    }

    /**
     * Accepts null. It can still return null for a live image whose buffer reference is already
     * closed, because cloneImage does.
     */
    public static EncodedImage cloneOrNull(final EncodedImage encodedImage) {
        return encodedImage != null ? encodedImage.cloneImage() : null;
    }

    /** Performs cleanup for an EncodedImage, if needed. */
    public static void closeQuietly(EncodedImage encodedImage) {
        if (encodedImage != null) {
            encodedImage.close();
        }
    }

    /**
     * Detects the format first, then reads the dimensions with a WebP-specific reader or the
     * general decoder. For JPEG and HEIF it then reads the EXIF orientation, each step on its own
     * stream.
     */
    private void parseHeader() {
        final InputStream formatStream = getInputStream();
        final ImageFormat format;
        try {
            format = ImageFormatChecker.getImageFormat_WrapIOException(formatStream);
        } finally {
            closeStream(formatStream);
        }
        imageFormat = format;
        final Pair<Integer, Integer> dimensions;
        // The WebP reader sets only the width and height, so colorSpace is not set for WebP.
        if (DefaultImageFormats.isWebpFormat(format)) {
            dimensions = readWebPImageSize();
        } else {
            ImageMetaData imageInfo = readImageInfo();
            dimensions = imageInfo.getDimensions();
        }

        // A JPEG whose dimensions cannot be read keeps orientation -1, so isValid stays false for
        // it.
        if (format == DefaultImageFormats.JPEG && orientation == -1) {
            if (dimensions != null) {
                // JPEG image, the orientation could come from EXIF
                final InputStream orientationStream = getInputStream();
                final int exifOrientationValue;
                try {
                    exifOrientationValue = JfifUtil.getOrientation(orientationStream);
                } finally {
                    closeStream(orientationStream);
                }
                exifOrientation = exifOrientationValue;
                // Keeps both the raw EXIF value and the rotation angle derived from it.
                orientation = JfifUtil.getAutoRotateAngleFromOrientation(exifOrientationValue);
            }
        } else if (format == DefaultImageFormats.HEIF && orientation == -1) {
            final InputStream orientationStream = getInputStream();
            final int exifOrientationValue;
            try {
                exifOrientationValue = HeifExifUtil.getOrientation(orientationStream);
            } finally {
                closeStream(orientationStream);
            }
            exifOrientation = exifOrientationValue;
            orientation = JfifUtil.getAutoRotateAngleFromOrientation(exifOrientationValue);
        } else if (orientation == -1) {
            // Formats other than JPEG and HEIF have no orientation source here and default to 0
            // degrees.
            orientation = 0;
        }
    }

    /**
     * Tolerates null and swallows close errors, so cleanup in a finally block cannot throw.
     */
    private static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Reads the fields directly without triggering a parse, so an unparsed image reports false.
     * The argument must not be null.
     */
    public static boolean isValid(final EncodedImage encodedImage) {
        return encodedImage.orientation >= 0
                && encodedImage.width >= 0
                && encodedImage.height >= 0;
    }

    public static boolean isNonNullAndAlive(final EncodedImage encodedImage) {
        return encodedImage != null && encodedImage.isAlive();
    }

    /**
     * Formats other than JPEG and DNG, and stream-backed images, count as complete. For a buffer,
     * size is the caller's length: size 100 checks the bytes at indices 98 and 99 for FF D9.
     */
    public boolean isCompleteJpeg(int size) {
        if (imageFormat != DefaultImageFormats.JPEG && imageFormat != DefaultImageFormats.DNG) {
            return true;
        }

        if (streamSupplier != null) {
            // Stream-backed images are treated as complete.
            return true;
        }

        Preconditions.checkNotNull(bufferRef);
        PooledByteBuffer pooledByteBuffer = bufferRef.get();
        // A complete JPEG ends with the EOI marker 0xFFD9.
        return pooledByteBuffer.read(size - 2) == (byte) 0xff
                && pooledByteBuffer.read(size - 1) == (byte) 0xd9;
    }

    /**
     * A stream-backed image stays alive even after close, since only buffers are released.
     */
    public synchronized boolean isAlive() {
        return CloseableReference.isValid(bufferRef) || streamSupplier != null;
    }

    /**
     * Returns whether the header has been parsed while lazy decoding is enabled.
     */
    protected boolean isDecodeDone() {
        return decodeDone;
    }

    /**
     * With sLazyDecode false, every call parses again. With it true, decodeDone limits parsing to
     * one time per image, and clones copy decodeDone.
     */
    public void ensureParsed() {
        if (!sLazyDecode) {
            parseHeader();
            return;
        }

        if (decodeDone) {
            return;
        }

        parseHeader();
        decodeDone = true;
    }

    /**
     * A stream-backed clone shares the supplier and its size. A buffer-backed clone gets its own
     * reference, or the result is null if the buffer is already closed.
     */
    public EncodedImage cloneImage() {
        EncodedImage encodedImage;
        if (streamSupplier != null) {
            encodedImage = new EncodedImage(streamSupplier, sourceSize);
        } else {
            CloseableReference<PooledByteBuffer> byteBufferRef = CloseableReference.cloneOrNull(bufferRef);
            if (byteBufferRef == null) {
                encodedImage = null;
            } else {
                try {
                    encodedImage = new EncodedImage(byteBufferRef);
                } finally {
                    // The constructor took its own clone, so this temporary reference is released,
                    // leaving the new image holding exactly one.
                    CloseableReference.closeSafely(byteBufferRef);
                }
            }
        }
        if (encodedImage != null) {
            encodedImage.copyMetaDataFrom(this);
        }
        return encodedImage;
    }

    public void setSourceMetadata(BytesRange imagesourceMetadata) {
        sourceMetadata = imagesourceMetadata;
    }

    /**
     * Releases only the buffer reference; a stream-backed image has nothing to release.
     */
    @Override
    public void close() {
        CloseableReference.closeSafely(bufferRef);
    }

    public void setExifOrientation(int exifOrientation) {
        this.exifOrientation = exifOrientation;
    }

    /**
     * Reads through the source's getters, which may parse the source's header first if its width
     * or height is unknown.
     */
    public void copyMetaDataFrom(EncodedImage encodedImage) {
        imageFormat = encodedImage.getImageFormat();
        width = encodedImage.getWidth();
        height = encodedImage.getHeight();
        orientation = encodedImage.getRotationAngle();
        exifOrientation = encodedImage.getExifOrientation();
        sampleSize = encodedImage.getSampleSize();
        sourceSize = encodedImage.getSize();
        sourceMetadata = encodedImage.getSourceMetadata();
        colorSpace = encodedImage.getColorSpace();
        decodeDone = encodedImage.isDecodeDone();
    }

    /** Returns a clone of the underlying CloseableReference or null if the pixel data is stored in the stream. */
    public CloseableReference<PooledByteBuffer> getByteBufferRef() {
        // The caller owns the returned clone and must close it.
        return CloseableReference.cloneOrNull(bufferRef);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public BytesRange getSourceMetadata() {
        return sourceMetadata;
    }

    /**
     * The color space is filled during parsing, so it is parsed here first if the size is still
     * unknown.
     */
    public ColorSpace getColorSpace() {
        if (width < 0 || height < 0) {
            ensureDimensions();
        }
        return colorSpace;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    public int getExifOrientation() {
        if (width < 0 || height < 0) {
            ensureDimensions();
        }
        return exifOrientation;
    }

    public void setRotationAngle(int rotationAngle) {
        this.orientation = rotationAngle;
    }

    /**
     * Returns the first min(getSize(), maxBytes) bytes as uppercase hex, two characters per byte;
     * for example, bytes 0xFF 0xD8 give "FFD8". Returns an empty string for stream-backed or
     * closed images.
     */
    public String getHexBytes(int maxBytes) {
        CloseableReference<PooledByteBuffer> ref = getByteBufferRef();
        if (ref == null) {
            return "";
        }
        int size = Math.min(getSize(), maxBytes);
        byte[] bytes = new byte[size];
        try {
            PooledByteBuffer buffer = ref.get();
            if (buffer == null) {
                return "";
            }
            buffer.read(0, bytes, 0, size);
        } finally {
            // The temporary reference is closed right after copying, before the string is built.
            ref.close();
        }
        StringBuilder hex = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            byte b = bytes[i];
            // %02X treats a byte as unsigned, so -1 prints as FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        ensureDimensions();
        return width;
    }

    public int getHeight() {
        ensureDimensions();
        return height;
    }

    public ImageFormat getImageFormat() {
        ensureDimensions();
        return imageFormat;
    }

    /**
     * Each call opens a new stream that the caller must close. It returns null when the image has
     * neither a supplier nor a valid buffer.
     */
    public InputStream getInputStream() {
        if (streamSupplier != null) {
            return streamSupplier.get();
        }

        CloseableReference<PooledByteBuffer> pooledByteBufferRef = CloseableReference.cloneOrNull(bufferRef);
        if (pooledByteBufferRef != null) {
            try {
                return new PooledByteBufferInputStream(pooledByteBufferRef.get());
            } finally {
                CloseableReference.closeSafely(pooledByteBufferRef);
            }
        }

        // Neither a stream supplier nor a valid buffer is available.
        return null;
    }

    /**
     * Throws NullPointerException where getInputStream would return null.
     */
    public InputStream getSafeInputStream() {
        return Preconditions.checkNotNull(getInputStream());
    }

    public int getRotationAngle() {
        ensureDimensions();
        return orientation;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Uses the buffer's length when a buffer is present; otherwise it uses sourceSize, which may
     * be -1.
     */
    public int getSize() {
        return (bufferRef == null
                || bufferRef.get() == null)
                ? sourceSize
                : bufferRef.get().size();
    }

    /**
     * Once width and height are both non-negative, later getter calls skip parsing whatever
     * sLazyDecode is.
     */
    private void ensureDimensions() {
        if (width < 0 || height < 0) {
            ensureParsed();
        }
    }

    /**
     * If the decoder finds no dimensions, width and height stay as they were, and colorSpace still
     * takes the decoder's value.
     */
    private ImageMetaData readImageInfo() {
        InputStream inputStream = null;
        ImageMetaData imageInfo;
        try {
            inputStream = getInputStream();
            imageInfo = BitmapUtil.decodeDimensionsAndColorSpace(inputStream);
            colorSpace = imageInfo.getColorSpace();
            Pair<Integer, Integer> dimensions = imageInfo.getDimensions();
            if (dimensions != null) {
                width = dimensions.first;
                height = dimensions.second;
            }
        } finally {
            closeStream(inputStream);
        }
        return imageInfo;
    }

    private Pair<Integer, Integer> readWebPImageSize() {
        final Pair<Integer, Integer> dimensions = WebpUtil.getSize(getInputStream());
        if (dimensions != null) {
            width = dimensions.first;
            height = dimensions.second;
        }
        return dimensions;
    }
}
