/*
 * Logs any uncaught exception through Minevel.log, then passes it on to whichever handler was the
 * default when this object was created.
 */
package com.minevel.ads.common;

import androidx.annotation.NonNull;

import com.minevel.ads.Minevel;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public UncaughtExceptionHandler() {
        // Captured at construction, so the object must be created before
        // setDefaultUncaughtExceptionHandler replaces the previous default.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable e) {
        Minevel.log("[Minevel SDK]", "[UncaughtException]", e);

        // Let other UncaughtExceptionHandler continue to process (include default one).
        defaultUncaughtExceptionHandler.uncaughtException(thread, e);
    }

}
