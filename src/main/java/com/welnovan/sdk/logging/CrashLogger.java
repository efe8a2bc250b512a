package com.welnovan.sdk.logging;

import java.util.logging.Level;

/**
 * Discards every message: the per-level methods do nothing, and log() returns either way.
 */
@SuppressWarnings("RedundantIfStatement")
class CrashLogger implements Logger {
    private static volatile CrashLogger instance;

    private CrashLogger() {
        //Prevent from the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static Logger getInstance() {
        if (instance == null) {
            //Double check locking pattern
            synchronized (CrashLogger.class) {
                if (instance == null) { //Check for the second time.
                    //if there is no instance available... create new one
                    instance = new CrashLogger();
                }
            }
        }

        return instance;
    }

    private boolean isNotCrashLevel(Level level) {
        // WARNING and SEVERE count as crash level; everything below does not.
        return level.intValue() < Level.WARNING.intValue();
    }

    @Override
    public void debug(String tag, String msg) {
        //NOOP
    }

    @Override
    public void error(String tag, String msg) {
        //NOOP
    }

    @Override
    public void info(String tag, String msg) {
        //NOOP
    }

    @Override
    public void log(String tag, Level level, String msg) {
        if(isNotCrashLevel(level)) return;
    }

    @Override
    public void verbose(String tag, String msg) {
        //NOOP
    }

    @Override
    public void warn(String tag, String msg) {
        //NOOP
    }
}
