package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * For tests whose app code works on background threads (Rx io, search threads): runs the main
 * looper, where the results are delivered, until a condition holds; and starts the content server
 * stand-in when the build has it.
 */
public final class Background {

    private Background() {
    }

    /** Runs the main looper until condition holds, for at most 20 seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * Starts the content server stand-in (net.dravodex.prayermate.stubs.ContentServer, issue 8),
     * which serves stubs/server/content; false while that server is not in the build.
     */
    public static boolean contentServerStarted() {
        try {
            Class.forName("net.dravodex.prayermate.stubs.ContentServer").getMethod("start").invoke(null);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
