/*
 * Checks that EncodedImage reads format, size and rotation from image headers: a JPEG with an EXIF
 * segment spliced in, and a minimal lossless WebP header. Each image is written to a temporary
 * file and handed over as a supplier of fresh streams plus its byte length.
 */
package image;

import static org.junit.Assert.assertEquals;

import com.facebook.imageformat.DefaultImageFormats;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // header parsing in Java; no native graphics needed on x86 or Arm
public class EncodedImageTest {

    private static EncodedImage image(byte[] bytes) throws Exception {
        File file = File.createTempFile("encoded", ".img");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        // Each call opens a new FileInputStream, so every read starts at the file's beginning; the
        // supplier cannot throw the checked FileNotFoundException, so it is rethrown as
        // IllegalStateException.
        return new EncodedImage(() -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }, bytes.length);
    }

    @Test
    public void readsSizeFormatAndRotationFromTheHeader() throws Exception {
        // A 40x30 JPEG whose EXIF says orientation 6 (rotate 90).
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // ImageIO writes no EXIF here, so the orientation can come only from the segment inserted
        // below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream withExif = new ByteArrayOutputStream();
        // The segment goes right after the two-byte start-of-image marker, making it the first
        // segment a header parser meets.
        withExif.write(plain, 0, 2);
        withExif.write(exif);
        withExif.write(plain, 2, plain.length - 2);
        EncodedImage jpg = image(withExif.toByteArray());
        assertEquals(DefaultImageFormats.JPEG, jpg.getImageFormat());
        assertEquals(40, jpg.getWidth());
        assertEquals(30, jpg.getHeight());
        assertEquals(90, jpg.getRotationAngle());
        assertEquals(6, jpg.getExifOrientation());

        // A lossless WebP header for 7x5: width-1 and height-1 in 14 bits each after the 0x2F signature.
        byte[] webp = {'R', 'I', 'F', 'F', 26, 0, 0, 0, 'W', 'E', 'B', 'P', 'V', 'P', '8', 'L', 10, 0, 0, 0,
                0x2F, 6, (byte) 0x00, 0x01, 0, 0, 0, 0, 0, 0};
        EncodedImage lossless = image(webp);
        assertEquals(DefaultImageFormats.WEBP_LOSSLESS, lossless.getImageFormat());
        assertEquals(7, lossless.getWidth());
        assertEquals(5, lossless.getHeight());
        // With no EXIF data, the lossless image reports rotation 0.
        assertEquals(0, lossless.getRotationAngle());
    }
}
