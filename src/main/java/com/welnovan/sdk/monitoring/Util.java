/*
 * Formats a millisecond timestamp as a fixed-width yyyyMMdd string in the default time zone, which
 * serves as the cleanup cutoff.
 */
package com.welnovan.sdk.monitoring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util class.
 */
final class Util {

    static String toDate(long timestamp) {
        final Date date = new Date(timestamp);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        return sdf.format(date);
    }

}
