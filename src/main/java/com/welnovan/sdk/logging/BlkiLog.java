package com.welnovan.sdk.logging;

import android.util.Log;

import com.welnovan.sdk.cloud.WelnovanCloud;
import com.google.api.client.http.HttpTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A simple class for logging BLE SDK wide messages via levels
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BlkiLog {

    // Each SDK level wraps a java.util.logging Level, so thresholds compare by Level.intValue();
    // ERROR (SEVERE) is highest and VERBOSE (FINER) lowest.
    public enum LogLevel {
        ERROR(Level.SEVERE),
        WARN(Level.WARNING),
        INFO(Level.INFO),
        DEBUG(Level.FINE),
        VERBOSE(Level.FINER);

        private final Level level;

        LogLevel(Level level) {
            this.level = level;

        }

        /**
         * Matching ignores case, and any unrecognised string, "error" included, maps to ERROR; a
         * null argument throws NullPointerException at toLowerCase().
         */
        public static LogLevel from(String s) {
            switch (s.toLowerCase()) {
                case "warn":
                    return WARN;
                case "debug":
                    return DEBUG;
                case "info":
                    return INFO;
                case "verbose":
                    return VERBOSE;
                default:
                    return ERROR;
            }
        }

        private Level get() {
            return this.level;
        }
    }

    //region Private fields
    private static Level mLogLevel = LogLevel.ERROR.get();
    // Classes whose tag starts with "com.welnovan.sdk." must pass both thresholds and also need
    // logSDK, which starts off false, so SDK-internal messages are silent by default.
    private static Level mSdkLogLevel = LogLevel.WARN.get();
    private static boolean logSDK = false;

    private static String mConnectedWelnovanId;

    // Every message goes to each registered logger in insertion order; adding the same logger
    // twice makes it receive every message twice.
    private static final List<Logger> mRegisteredLoggers = new ArrayList<>();

    private static Handler mHttpLogHandler;
    private static java.util.logging.Logger mHttpLogger;
    private static boolean mDoExtensiveHttpLogging = false;
    //endregion

    private BlkiLog() {
        super();
    }

    /**
     * Logs a message with the SDK logging level DEBUG. The logging method's caller is used as tag.
     *
     * @param msg The message you would like logged.
     */
    public static void debug(final String msg) {
        final LogLevel logLevel = LogLevel.DEBUG;
        // The cheap level check comes before getTag(), so a filtered message never pays for
        // building a stack trace.
        if (isNotLoggable(logLevel)) return;

        String tag = getTag();

        // The caller's own package decides which threshold applies: app classes use mLogLevel
        // only, SDK classes also need logSDK and mSdkLogLevel.
        if (isSDK(tag)) {
            if (!logSDK || isSdkNotLoggable(logLevel)) return;
        }

        for (Logger mRegisteredLogger : mRegisteredLoggers) {
            mRegisteredLogger.debug(
                    tag,
                    prepareMsg(msg)
            );
        }
    }

    /**
     * Logs a message with the SDK logging level ERROR. The logging method's caller is used as tag.
     *
     * @param msg The message you would like logged.
     */
    public static void error(final String msg) {
        final LogLevel logLevel = LogLevel.ERROR;
        if (isNotLoggable(logLevel)) return;

        String tag = getTag();

        if (isSDK(tag)) {
            if (!logSDK || isSdkNotLoggable(logLevel)) return;
        }

        for (Logger mRegisteredLogger : mRegisteredLoggers) {
            mRegisteredLogger.error(
                    tag,
                    prepareMsg(msg)
            );
        }
    }

    // Bridges records from the HTTP library's java.util.logging logger into the registered
    // loggers, tagged with the WelnovanCloud class name so they count as SDK messages.
    private static Handler getNewLogHandler() {
        return new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (mDoExtensiveHttpLogging) {
                    // Extensive mode forwards every record as it is.
                    log(WelnovanCloud.class.getName(), record.getLevel(), record.getMessage());
                } else if (record.getMessage().contains("REQUEST")
                        || record.getMessage().contains("RESPONSE")) {
                    // Otherwise only REQUEST/RESPONSE records pass, cut to their second line; a
                    // matching message with no newline throws ArrayIndexOutOfBoundsException.
                    log(
                            WelnovanCloud.class.getName(),
                            record.getLevel(),
                            record.getMessage().split("\\n")[1]
                    );
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() throws SecurityException {
            }
        };
    }

    // Walks the stack upwards to the first frame outside com.welnovan.sdk.logging and uses that
    // class name as the tag.
    private static String getTag() {
        String stack;
        StackTraceElement[] traces = new Throwable().getStackTrace();
        int i = 0;
        do {
            stack = traces[i].getClassName();
            i++;
        }
        while (stack.contains("com.welnovan.sdk.logging.") && i <= traces.length);

        // Strips inner and anonymous class suffixes, e.g. "a.B$1" becomes "a.B", so lambdas and
        // inner classes share their outer class's tag.
        return stack.split("\\$")[0];
    }

    /**
     * Logs a message with the SDK logging level INFO. The logging method's caller is used as tag.
     *
     * @param msg The message you would like logged.
     */
    public static void info(final String msg) {
        final LogLevel logLevel = LogLevel.INFO;
        if (isNotLoggable(logLevel)) return;

        String tag = getTag();

        if (isSDK(tag)) {
            if (!logSDK || isSdkNotLoggable(logLevel)) return;
        }

        for (Logger mRegisteredLogger : mRegisteredLoggers) {
            mRegisteredLogger.info(
                    tag,
                    prepareMsg(msg)
            );
        }
    }

    private static void initHttpHandler() {
        mHttpLogger = java.util.logging.Logger.getLogger(HttpTransport.class.getName());
        mHttpLogHandler = getNewLogHandler();
        // CONFIG is the threshold set on the HTTP logger; the handler itself accepts everything
        // the logger lets through.
        mHttpLogger.setLevel(Level.CONFIG);
        mHttpLogHandler.setLevel(Level.ALL);
        mHttpLogger.addHandler(mHttpLogHandler);
    }

    private static boolean isNotLoggable(final LogLevel logLevel) {
        return isNotLoggable(logLevel.get());
    }

    private static boolean isSDK(String tag) {
        return tag.startsWith("com.welnovan.sdk.");
    }

    static boolean isSdkNotLoggable(final LogLevel logLevel) {
        return isSdkNotLoggable(logLevel.get());
    }

    private static void log(
            final String tag,
            final Level logLevel,
            final String msg
    ) {
        // Records bridged from HTTP logging arrive with their own Level, so filtering is repeated
        // here rather than in a per-level method.
        if (isNotLoggable(logLevel)) return;

        if (isSDK(tag)) {
            if (!logSDK || isSdkNotLoggable(logLevel)) return;
        }

        for (Logger mRegisteredLogger : mRegisteredLoggers) {
            mRegisteredLogger.log(tag, logLevel, prepareMsg(msg));
        }
    }

    private static String prepareMsg(String msg) {
        // When a welnovan id is set, every message gets it as a prefix, e.g. "[X1] connected".
        return mConnectedWelnovanId == null ? msg : "[" + mConnectedWelnovanId + "] " + msg;
    }

    /**
     * Logs a message with the SDK logging level VERBOSE. The logging method's caller is used as tag.
     *
     * @param msg The message you would like logged.
     */
    public static void verbose(final String msg) {
        final LogLevel logLevel = LogLevel.VERBOSE;
        if (isNotLoggable(logLevel)) return;

        String tag = getTag();

        if (isSDK(tag)) {
            if (!logSDK || isSdkNotLoggable(logLevel)) return;
        }

        for (Logger mRegisteredLogger : mRegisteredLoggers) {
            mRegisteredLogger.verbose(
                    tag,
                    prepareMsg(msg)
            );
        }
    }

    /**
     * Logs a message with the SDK logging level WARN. The logging method's caller is used as tag.
     *
     * @param msg The message you would like logged.
     */
    public static void warn(final String msg) {
        final LogLevel logLevel = LogLevel.WARN;
        if (isNotLoggable(logLevel)) return;

        String tag = getTag();

        if (isSDK(tag)) {
            if (!logSDK || isSdkNotLoggable(logLevel)) return;
        }

        for (Logger mRegisteredLogger : mRegisteredLoggers) {
            mRegisteredLogger.warn(
                    tag,
                    prepareMsg(msg)
            );
        }
    }


    @SuppressWarnings("RedundantIfStatement")
    private static boolean isNotLoggable(final Level lvl) {
        // A message passes only when its level is at or above the threshold, e.g. FINE (500) is
        // dropped under WARNING (900).
        if (lvl.intValue() < mLogLevel.intValue()) return true;
        // An OFF threshold blocks everything, including SEVERE messages.
        if (mLogLevel.intValue() == Level.OFF.intValue()) return true;

        return false;
    }

    /**
     * Whether logging for the SDK is not loggable
     *
     * @param lvl The log level under test
     * @return true if the test log level is lower than the current SDK log level or the SDK log level is {@code Level.OFF}
     */
    @SuppressWarnings("RedundantIfStatement")
    static boolean isSdkNotLoggable(final Level lvl) {
        if (lvl.intValue() < mSdkLogLevel.intValue()) return true;
        if (mSdkLogLevel.intValue() == Level.OFF.intValue()) return true;

        return false;
    }

    /**
     * Logs a message with the SDK logging level DEBUG. The logging method's caller is used as tag.
     *
     * @param messageFormat The message you would like logged.
     * @param args          An array of Objects to use as arguments for the message format.
     */
    public static void debug(final String messageFormat, final Object... args) {
        if (isNotLoggable(LogLevel.DEBUG)) return;
        // Formatting happens only after the level check, so the format arguments are not rendered
        // for filtered messages.
        debug(String.format(messageFormat, args));
    }

    /**
     * Logs a message with the SDK logging level ERROR. The logging method's caller is used as tag.
     *
     * @param messageFormat The message you would like logged.
     * @param args          An array of Objects to use as arguments for the message format.
     */
    public static void error(final String messageFormat, final Object... args) {
        if (isNotLoggable(LogLevel.ERROR)) return;
        error(String.format(messageFormat, args));
    }

    /**
     * Logs a message with the SDK logging level INFO. The logging method's caller is used as tag.
     *
     * @param messageFormat The message you would like logged.
     * @param args          An array of Objects to use as arguments for the message format.
     */
    public static void info(final String messageFormat, final Object... args) {
        if (isNotLoggable(LogLevel.INFO)) return;
        info(String.format(messageFormat, args));
    }

    /**
     * Logs a message with the SDK logging level VERBOSE. The logging method's caller is used as tag.
     *
     * @param messageFormat The message you would like logged.
     * @param args          An array of Objects to use as arguments for the message format.
     */
    public static void verbose(final String messageFormat, final Object... args) {
        if (isNotLoggable(LogLevel.VERBOSE)) return;
        verbose(String.format(messageFormat, args));
    }

    /**
     * Logs a message with the SDK logging level WARN. The logging method's caller is used as tag.
     *
     * @param messageFormat The message you would like logged.
     * @param args          An array of Objects to use as arguments for the message format.
     */
    public static void warn(final String messageFormat, final Object... args) {
        if (isNotLoggable(LogLevel.WARN)) return;
        warn(String.format(messageFormat, args));
    }

    /**
     * Logs a message with the SDK logging level ERROR. The logging method's caller is used as tag.
     *
     * @param msg The message you would like logged.
     * @param tr  A throwable
     */
    public static void error(final String msg, final Throwable tr) {
        if (isNotLoggable(LogLevel.ERROR)) return;
        // Trace text is appended after one space; getStackTraceString returns an empty string for
        // a null throwable.
        error(msg + " " + Log.getStackTraceString(tr));
    }

    /**
     * Logs a message with the SDK logging level ERROR. The logging method's caller is used as tag.
     *
     * @param tr A throwable
     */
    public static void error(final Throwable tr) {
        if (isNotLoggable(LogLevel.ERROR)) return;
        error(Log.getStackTraceString(tr));
    }

    // Static configuration switches; they write plain static fields with no synchronisation, so
    // changes are best made before logging starts.
    public static class Init {
        public static void setLogLevel(LogLevel logLevel) {
            BlkiLog.mLogLevel = logLevel.get();
        }

        public static void setSDKLogLevel(LogLevel logLevel) {
            BlkiLog.mSdkLogLevel = logLevel.get();
        }

        public static void enableSDKLog() {
            BlkiLog.logSDK = true;
        }

        public static void disableSDKLog() {
            BlkiLog.logSDK = false;
        }

        public static void toggleExtensiveHttpLog(boolean on) {
            BlkiLog.mDoExtensiveHttpLogging = on;
        }

        public static void enableHttpLog() {
            // Only one handler is attached; repeated calls do nothing while HTTP logging is
            // enabled.
            if (mHttpLogger != null) return;

            initHttpHandler();
        }

        public static void disableHttpLog() {
            if (mHttpLogger == null) return;

            // Clearing mHttpLogger lets a later enableHttpLog attach a new handler.
            mHttpLogger.removeHandler(mHttpLogHandler);
            mHttpLogger = null;
        }

        public static void addLogger(Logger logger) {
            mRegisteredLoggers.add(logger);
        }

        public static void setWelnovanId(String welnovanId) {
            mConnectedWelnovanId = welnovanId;
        }
    }

    public static class DefaultLoggers {
        public static Logger console() {
            return ConsoleLogger.getInstance();
        }

        public static Logger crash() {
            return CrashLogger.getInstance();
        }

        public static Logger file(String filePath) {
            return FileLogger.getInstance(filePath);
        }
    }
}
