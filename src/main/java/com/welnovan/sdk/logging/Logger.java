/*
 * Contract for each log sink: five per-level methods plus one taking a java.util.logging Level,
 * each given a tag and a message.
 */
package com.welnovan.sdk.logging;

import java.util.logging.Level;

interface Logger {
    void debug(String tag, String msg);
    void error(String tag, String msg);
    void info(String tag, String msg);
    void log(String tag, Level level, String msg);
    void verbose(String tag, String msg);
    void warn(String tag, String msg);
}
