package image;

/**
 * Extends the extras contract with dimensions measured in pixels.
 */
public interface SizedImage extends HasExtras {

    /** The image's width, in pixels. */
    int getWidth();

    /** The image's height, in pixels. */
    int getHeight();
}
