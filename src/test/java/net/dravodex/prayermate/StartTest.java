/*
 * Checks app start-up: the splash screen hands off to MainActivity, the application object sets up
 * its services (billing, the feed-sync work, sync, the title typeface and remote config), and the
 * main screen opens on its first page with its menu buttons shown.
 */
package net.dravodex.prayermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.WorkManager;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.jobs.SyncFeedsJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOffToMainActivity() throws Exception {
        Intent next = AppHost.launch();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startUpInjectsBillingSchedulesFeedSyncAndStartsSync() throws Exception {
        AppHost.start();
        PrayerMateApplication app = (PrayerMateApplication) AppHost.app();
        assertFalse(app.billingManager.hasActiveSubscription());
        // Exactly one entry under the feed-sync tag shows the sync was scheduled as unique work
        // once, not duplicated by start-up.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncFeedsJob.TAG).get().size());
        assertNotNull(app.getSyncManager());
        assertNotNull(PrayerMateApplication.titleTypeface);
        // A non-empty patronage_iap value shows that remote config has a value for that key after
        // start-up.
        assertFalse(app.getFirebaseRemoteConfig().getString("patronage_iap").isEmpty());
    }

    @Test
    public void mainActivityShowsTheInitialMenu() throws Exception {
        MainActivity main = AppHost.start();
        // Page 0 is the initial menu, whose four buttons are checked below.
        assertEquals(0, main.mViewPager.getCurrentItem());
        for (int id : new int[] {R.id.button_start_praying, R.id.lists_button_image, R.id.add_button_image,
                R.id.groups_button_image}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }
}
