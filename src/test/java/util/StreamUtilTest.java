package util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class StreamUtilTest {

    @Test
    public void skipThatStallsFallsBackToReadingUntilTheEnd() throws Exception {
        InputStream stalling = new ByteArrayInputStream(new byte[5]) {
            @Override
            public synchronized long skip(long n) {
                return 0;
            }
        };
        assertEquals(5, StreamUtil.skipBytes(stalling, 10));
        assertEquals(3, StreamUtil.skipBytes(new ByteArrayInputStream(new byte[5]), 3));
    }
}
