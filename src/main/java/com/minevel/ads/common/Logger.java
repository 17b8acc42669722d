/*
 * Writes messages to Android's log under a fixed tag, at a priority chosen when the logger is
 * built (DEBUG by default). log joins any number of objects with a delimiter, a single space
 * unless another is given, and internalLog maps the stored Level to the matching Log method.
 */
package com.minevel.ads.common;

import android.util.Log;

public class Logger {

    private String mLogTag;

    private Level mLogLevel;

    private String mLogDelimiter;

    public static enum Level {
        VERBOSE (0),
        DEBUG   (1),
        INFO    (2),
        WARN    (3),
        ERROR   (4),
        ;

        private int mLevel;

        Level(int level) {
            mLevel = level;
        }
    }

    public Logger(String logTag) {
        this(logTag, Level.DEBUG);
    }

    public Logger(String logTag, Level logLevel) {
        this(logTag, logLevel, " ");
    }

    public Logger(String logTag, Level logLevel, String logDelimiter) {
        mLogTag = logTag;
        mLogLevel = logLevel;
        mLogDelimiter = logDelimiter;
    }

    private void internalLog(String msg) {
        // The stored Level picks which Log method receives every message.
        switch (mLogLevel) {
            case VERBOSE:
                Log.v(mLogTag, msg);
                break;
            case DEBUG:
                Log.d(mLogTag, msg);
                break;
            case INFO:
                Log.i(mLogTag, msg);
                break;
            case WARN:
                Log.w(mLogTag, msg);
                break;
            case ERROR:
                Log.e(mLogTag, msg);
                break;
        }
    }

    public void log(Object ... strs) {
        if (strs.length == 1) {
            internalLog(strs[0].toString());
        } else {
            // Callers must pass at least one argument, and each argument has toString called on
            // it, so a null argument throws; log("a", 1, true) with the default delimiter writes
            // "a 1 true".
            String logMessage = strs[0].toString();
            for (int i = 1; i < strs.length; i++) {
                logMessage += (mLogDelimiter + strs[i].toString());
            }
            internalLog(logMessage);
        }
    }

}
