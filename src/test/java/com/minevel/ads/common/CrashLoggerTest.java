/*
 * Checks that creating a native ad installs a process-wide uncaught-exception handler only once,
 * and that this handler logs a crash under the Minevel tag and then passes it on to the handler
 * that was the default before.
 */
package com.minevel.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minevel.ads.MinevelAdUnitIdentifier;
import com.minevel.ads.MinevelNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

    @Test
    public void firstAdInstallsTheHandlerOnceAndItLogsThenHandsOn() throws Exception {
        // Saved so the finally block can restore the JVM-wide default, which would otherwise carry
        // over into later tests in the same process.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = (thread, e) -> handedOn.add(e);
        // Resets CrashLogger's SINGLETON field so the next ad counts as the first one, whatever
        // earlier tests created.
        ReflectionHelpers.setStaticField(CrashLogger.class, "SINGLETON", null);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        try {
            new MinevelNativeAd(RuntimeEnvironment.getApplication(), new MinevelAdUnitIdentifier("crash"), null);
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertNotSame(previous, installed);
            new MinevelNativeAd(RuntimeEnvironment.getApplication(), new MinevelAdUnitIdentifier("crash"), null);
            // A second ad must leave the installed handler in place, not install another one over
            // it.
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

            RuntimeException crash = new RuntimeException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join() returns only after the thread has died, and the default handler runs before
            // that, so the asserts below see its log line and hand-off.
            thread.join();

            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            assertTrue(ShadowLog.getLogsForTag("Minevel").stream()
                    .anyMatch(log -> log.msg.equals("[Minevel SDK] [UncaughtException] java.lang.RuntimeException: boom")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
