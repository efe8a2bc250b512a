/*
 * Writes to one temporary file through several i_2 calls and reads it back, expecting only the
 * text of the last two writes.
 */
package okio;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FacadeTest {

    private static void write(Sink sink, String text) throws Exception {
        BufferedSink buffered = i_2.c(sink);
        buffered.writeUtf8(text);
        buffered.close();
    }

    @Test
    public void fileSinkOverwritesUnlessAppendIsAsked() throws Exception {
        File file = File.createTempFile("facade", ".txt");
        file.deleteOnExit();
        write(i_2.f(file), "ab");
        write(i_2.f(file), "cd");
        write(i_2.g(file, true), "ef");
        write(i_2.a(file), "gh");
        write(i_2.j(file, true, 1, null), "ij"); // mask bit 1: append not given, so the default (overwrite)
        write(i_2.j(file, true, 0, null), "kl");
        // Only ij and kl survive: the write with mask bit 1 replaced everything before it, and the
        // last write appended.
        assertEquals("ijkl", i_2.d(i_2.k(file)).readUtf8());
    }
}
