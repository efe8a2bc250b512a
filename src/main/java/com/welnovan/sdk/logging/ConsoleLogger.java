/*
 * Prints each message to the Android system log under the caller's tag. The five per-level methods
 * call the matching Log shortcut, and the generic log method first turns a java.util.logging level
 * into an Android priority. getInstance creates one instance lazily and then keeps returning it.
 */
package com.welnovan.sdk.logging;

import android.util.Log;

import java.util.logging.Level;

class ConsoleLogger implements Logger {
    private static volatile ConsoleLogger instance;

    /**
     * Once instance is set, any further construction, such as through reflection, throws.
     */
    private ConsoleLogger() {
        //Prevent from the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static Logger getInstance() {
        if (instance == null) {
            //Double check locking pattern
            synchronized (FileLogger.class) {
                if (instance == null) { //Check for the second time.
                    //if there is no instance available... create new one
                    instance = new ConsoleLogger();
                }
            }
        }

        return instance;
    }

    /**
     * Compares exact level values only: SEVERE gives ERROR, WARNING gives WARN, INFO gives INFO,
     * and FINE or CONFIG gives DEBUG. Anything else, such as FINER or ALL, falls through to
     * VERBOSE.
     */
    private int mapLevel(Level level) {
        if (level.intValue() == Level.SEVERE.intValue()) {
            return Log.ERROR;
        }
        if (level.intValue() == Level.WARNING.intValue()) {
            return Log.WARN;
        }
        if (level.intValue() == Level.INFO.intValue()) {
            return Log.INFO;
        }
        if (level.intValue() == Level.FINE.intValue() || level.intValue() == Level.CONFIG.intValue()) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void log(String tag, Level level, String msg) {
        // Log.println takes the priority mapped above, so a record at CONFIG is printed as a debug
        // line.
        Log.println(mapLevel(level), tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
