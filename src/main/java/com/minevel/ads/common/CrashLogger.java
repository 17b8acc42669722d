/*
 * Process-wide singleton that installs the SDK's uncaught-exception handler once. getInstance
 * creates the instance lazily under a class lock, and repeated initialize calls do nothing.
 */
package com.minevel.ads.common;

public class CrashLogger {

    private static CrashLogger SINGLETON = null;

    private boolean isInitialized = false;

    private CrashLogger() {}

    public static CrashLogger getInstance() {
        synchronized (CrashLogger.class) {
            if (SINGLETON == null) {
                SINGLETON = new CrashLogger();
            }
        }
        return SINGLETON;
    }

    public void initialize() {
        if (isInitialized) { return; }

        // The new handler records the previous default handler when it is constructed, so it
        // chains to whatever was installed before.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

        isInitialized = true;
    }

}
