/*
 * Skips up to a given number of stream bytes, retrying until done, and returns how many were
 * actually skipped.
 */
package util;

import com.facebook.common.internal.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    public static long skipBytes(InputStream inputStream, long toSkip) throws IOException {
        Preconditions.checkNotNull(inputStream);
        Preconditions.checkArgument(toSkip >= 0);
        for (long amountLeft = toSkip; amountLeft > 0; ) {
            long skipped = inputStream.skip(amountLeft);
            // skip may return 0 before the end, so one byte is read to tell a stall from end of
            // stream; a byte read this way counts as one skipped.
            if (skipped <= 0) {
                if (inputStream.read() == -1) {
                    // reached EOF
                    return toSkip - amountLeft;
                } else {
                    // skip didn't skip any bytes
                    skipped = 1;
                }
            }
            amountLeft -= skipped;
        }
        return toSkip;
    }
}
