package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import androidx.work.WorkManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dravodex.prayermate.stubs.ContentServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * For tests that reach the content server: starts it, and waits for the app's background work
 * (network calls on the io threads, WorkManager) while running the main looper, which is where
 * the results are delivered.
 */
public final class Net {

    private Net() {
    }

    /**
     * For a test class: @Rule public final TestRule content = Net.content(); puts the device
     * online with the content hosts answering for each test, and frees the server's address after
     * it, so test runs in other JVMs can have it.
     */
    public static TestRule content() {
        return new ExternalResource() {
            @Override
            protected void before() {
                serveContent();
            }

            @Override
            protected void after() {
                // the feed syncs this test let run are not left running into the next test
                try {
                    WorkManager.getInstance(AppHost.app()).cancelAllWork();
                } catch (IllegalStateException notStarted) {
                    // the app never started WorkManager
                }
                ContentServer.stop();
            }
        };
    }

    /**
     * The device is online: its network is validated (what WorkManager waits for before it runs
     * work that needs a connection), and the content hosts answer.
     */
    public static void serveContent() {
        ConnectivityManager connectivity = AppHost.app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ContentServer.start();
    }

    /**
     * Opens a link as another app does, with a VIEW intent to the activity the manifest names for
     * it, and returns the intent of the screen it then opens.
     */
    @SuppressWarnings("unchecked")
    public static Intent openLink(String link) throws ClassNotFoundException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        String receiver = AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        view.setComponent(new ComponentName(AppHost.app(), receiver));
        shadowOf(AppHost.app()).clearNextStartedActivities();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(receiver), view).setup();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
        return next[0];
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
