package com.minevel.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/ad-server with the README's command once per test class loader, and keeps and
 * shows the request lines it prints.
 */
final class StandInAdServer {

    private static String host;
    private static final List<String> lines = new CopyOnWriteArrayList<>();

    static synchronized String host() throws IOException {
        if (host == null) {
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/ad-server/AdServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && !line.contains("listening on ")) {
                System.out.println(line);
            }
            host = line.substring(line.indexOf("http://"));
            Thread thread = new Thread(() -> {
                try {
                    for (String hit; (hit = reader.readLine()) != null; ) {
                        System.out.println("[ad server] " + hit);
                        lines.add(hit);
                    }
                } catch (IOException ignored) {
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
        return host;
    }

    /** The request lines so far that start with the prefix, such as "GET /track/". */
    static List<String> hits(String prefix) {
        return hitsSince(0, prefix);
    }

    /** The number of request lines so far, to count hits from. */
    static int mark() {
        return lines.size();
    }

    static List<String> hitsSince(int mark, String prefix) {
        List<String> result = new ArrayList<>();
        // A copy, since the reader thread may add lines while this loop runs.
        List<String> snapshot = new ArrayList<>(lines);
        for (String line : snapshot.subList(mark, snapshot.size())) {
            if (line.startsWith(prefix)) {
                result.add(line);
            }
        }
        return result;
    }

    /** Runs the main looper, 10 ms of its clock at a time, until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private StandInAdServer() {
    }
}
