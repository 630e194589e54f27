package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dravodex.prayermate.stubs.ContentServer;

/**
 * For tests that reach the content server: starts it, and waits for the app's background work
 * (network calls on the io threads, WorkManager) while running the main looper, which is where
 * the results are delivered.
 */
public final class Net {

    private Net() {
    }

    public static void serveContent() {
        ContentServer.start();
    }

    /**
     * Runs the main looper until condition holds, for at most 20 seconds; the looper's clock moves
     * on with the real one, so delayed messages come due as on a device.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
