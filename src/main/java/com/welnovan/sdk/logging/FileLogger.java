/*
 * Appends log lines to one file from background AsyncTasks and rotates the file once it reaches 5
 * MB. Every Logger method goes through the private log(level, tag, text), which starts a task. The
 * task calls createFileWriter, which rotates the file when needed and lazily opens an appending
 * FileWriter kept in mFileWriter, then writes a line built by formatLogText and flushes it. One
 * instance is created lazily and keeps the path it was first given. Its own problems are reported
 * to the Android log, not written into the file.
 */
package com.welnovan.sdk.logging;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Level;

class FileLogger implements Logger {
    private static final String TAG = FileLogger.class.getName();

    // file-size max 5 MB
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;
    /**
     * Rotated copies are named path.1 to path.5, with path.1 the newest, so the live file has up
     * to five older copies beside it.
     */
    private static final int MAX_FILE_COUNT = 5;

    private final String mFilePath;

    /**
     * Shared by every write task. It is null until the first write and becomes null again when a
     * rotation closes it.
     */
    private FileWriter mFileWriter;
    private static volatile FileLogger instance;

    private FileLogger(String fileName) {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        // The path is only stored here; the file itself is not touched until the first write.
        mFilePath = fileName;
        logD("Logs will be written to: " + fileName);
    }

    private boolean createFileWriter() {
        if (mFilePath == null || mFilePath.isEmpty()) {
            logE("Invalid Filepath");
            return false;
        }

        try {
            File logFile = new File(mFilePath);
            //Max file size reach, reset fileWriter, shift rest files by +1
            if (logFile.length() >= MAX_FILE_SIZE) {
                // The writer is closed before the renames, so its content is flushed and the next
                // open creates a new empty file at mFilePath.
                resetFileWriter(); // Flush the content
                // Returns false only if renaming threw, and then this message is dropped.
                if (!renameLogFiles()) { //Move all files one by one
                    return false;
                }
            }

            //Create a ref to fileWriter and file(only if rename was success)
            if (mFileWriter == null) {
                // A path with no parent directory makes getParentFile return null; the resulting
                // exception is caught below and false is returned.
                logFile.getParentFile().mkdirs();
                // Append mode keeps lines from earlier runs and adds new ones after them.
                mFileWriter = new FileWriter(mFilePath, true);
            }

            //Check if there is a fileWriter instance
            return mFileWriter != null;
        } catch (Exception e) {
            logE("createFileWriter.error: " + e.getMessage());
        }

        return false;
    }

    private void resetFileWriter() {
        logD("resetFileWriter");
        if (mFileWriter == null) { //nothing to close
            return;
        }

        try {
            mFileWriter.close();
            mFileWriter = null; // As in flush & reset
        } catch (Exception e) {
            logE("resetFileWriter.error: " + e.getMessage());
        }
    }

    /**
     * With MAX_FILE_COUNT 5, path.5 is deleted, then path.4 becomes path.5, path.3 becomes path.4,
     * and so on, until path becomes path.1. A source that does not exist yet, such as path.3
     * before the third rotation, simply renames nothing.
     */
    private boolean renameLogFiles() {
        logD("renameLogFiles");
        try {
            //Delete the oldest log file (filePath.MAX_FILE_COUNT)
            File maxFile = new File(mFilePath + "." + MAX_FILE_COUNT);
            if (maxFile.exists()) maxFile.delete();

            File source;
            File target;
            for (int i = MAX_FILE_COUNT; i > 0; --i) {
                //Shift each log file up by one, finally rename the original filePath to filePath.1
                source = new File(mFilePath + (i > 1 ? "." + (i - 1) : ""));
                target = new File(mFilePath + "." + i);
                source.renameTo(target);
            }

            return true;
        } catch (Exception e) {
            logE("renameLogFiles.error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Builds one line: a local timestamp with milliseconds, the level name, the tag in brackets,
     * the text, then the platform line separator. A new SimpleDateFormat is made per call, so
     * concurrent tasks never share one formatter.
     */
    private String formatLogText(final String tag, final String logText, final String level) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(System.currentTimeMillis()) + " " +
                level + " [" + tag + "] " + logText +
                System.lineSeparator();
    }

    /**
     * fileName only matters on the first call; later calls return the existing instance whatever
     * path they pass.
     */
    public static FileLogger getInstance(String fileName) {
        if (instance == null) {
            //Double check locking pattern
            synchronized (FileLogger.class) {
                if (instance == null) { //Check for the second time.
                    //if there is no instance available... create new one
                    //we pass fileName in-param to constructor for init
                    instance = new FileLogger(fileName);
                }
            }
        }

        return instance;
    }

    private void logD(String msg) {
        // Goes straight to the Android log and is gated only by BlkiLog's SDK level, not by its
        // general level or its SDK on/off switch.
        if (!BlkiLog.isSdkNotLoggable(BlkiLog.LogLevel.DEBUG)) Log.d(TAG, msg);
    }

    private void logE(String msg) {
        if (!BlkiLog.isSdkNotLoggable(BlkiLog.LogLevel.ERROR)) Log.e(TAG, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        log("DEBUG", tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        log("ERROR", tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        log("INFO", tag, msg);
    }

    @Override
    public void log(String tag, Level level, String msg) {
        // The Level name is used as it stands, so FINE is written as FINE and CONFIG as CONFIG,
        // while debug writes DEBUG.
        log(level.getName(), tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        log("VERBOSE", tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        log("WARN", tag, msg);
    }

    private void log(String level, String tag, String logText) {
        LogToFileTask task = new LogToFileTask(this, tag, logText, level);
        // Each message gets its own task, and execute returns at once, so the caller never waits
        // for disk writes.
        task.execute(); // No callback, runs asynchronously
    }

    private static class LogToFileTask extends AsyncTask<Void, Void, Void> {
        // [WeakReference]
        // Not going to prevent instance from being garbage-collected
        private final WeakReference<FileLogger> ref;

        private final String tag;
        private final String logText;
        private final String level;

        LogToFileTask(
                FileLogger ref,
                String tag,
                String msg,
                String level
        ) {
            this.ref = new WeakReference<>(ref);

            this.tag = tag;
            this.logText = msg;
            this.level = level;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileLogger logger = ref.get();
            synchronized (this) {
                if (logger.createFileWriter()) {
                    try {
                        // Flushing after every line writes it out at once instead of holding it in
                        // the writer's buffer.
                        logger.mFileWriter.write(logger.formatLogText(tag, logText, level));
                        logger.mFileWriter.flush();
                    } catch (Exception e) {
                        logger.logE("logToFile.error: " + e.getMessage());
                    }
                }
            }

            return null; // No result needed
        }
    }
}
