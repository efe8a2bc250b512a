/*
 * Checks under Robolectric that appendExtension adds the extension for a MIME type only when the
 * name lacks it. It also checks that MimeFileEntry builds its relative path from folder and name.
 */
package app.mime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeUtilsTest {

    @Test
    public void appendsTheExtensionOnce() {
        assertEquals("a.png", MimeUtils.appendExtension("a", "image/png"));
        assertEquals("a.png", MimeUtils.appendExtension("a.png", "image/png"));
        assertEquals("a.bin", MimeUtils.appendExtension("a", "application/octet-stream"));
        assertEquals("a", MimeUtils.appendExtension("a", null));
        assertEquals("docs/a.pdf", new MimeFileEntry("a", "application/pdf", "docs").getRelativePath());
        // A null folder still gives a leading slash, not just the bare file name.
        assertEquals("/a.pdf", new MimeFileEntry("a", "application/pdf", null).getRelativePath());
    }
}
