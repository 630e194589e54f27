/*
 * Checks that a link passed in the launch intent on first run is held back through onboarding and
 * is opened as a shared-list preview only once the default feeds step returns. The test goes from
 * splash to main to onboarding, returns a count of zero for both list steps, and reaches the
 * default feeds step. At that point it checks that nothing has started the preview yet, then
 * returns the feeds result and expects the preview with the link rewritten into a web address.
 * next polls with Net.until until an activity has started something for a result.
 */
package net.dravodex.prayermate.urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SplashActivity;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity;
import net.dravodex.prayermate.onboarding.DefaultFeedsActivity;
import net.dravodex.prayermate.onboarding.OnboardingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstRunLinksTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void aLinkOpenedOnFirstRunIsKeptUntilOnboardingEnds() throws Exception {
        AppHost.installProviders();
        // The launcher intent carries the link in its "uri" extra.
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName())
                .putExtra("uri", "prayermate://group/1/lists/youth.html");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Splash starts the main screen for a result; next waits until it has done so.
        Intent main = next(splash).intent;
        MainActivity first = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        ShadowActivity.IntentForResult onboarding = next(first);
        assertEquals(OnboardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        OnboardingActivity steps = Robolectric.buildActivity(OnboardingActivity.class, onboarding.intent).setup().get();
        // Finishing the intro starts the list steps that follow.
        steps.findViewById(R.id.intro_btn_finish).performClick();
        for (int list = 0; list < 2; list++) { // My family, then Sharing my faith, both left empty
            ShadowActivity.IntentForResult populate = next(steps);
            assertEquals(CreateFromListActivity.class.getName(), populate.intent.getComponent().getClassName());
            // Reports a count of 0 and echoes back the cid the step was started with, so the
            // result matches the list it belongs to.
            Intent skipped = new Intent().putExtra("count", 0).putExtra("cid", populate.intent.getLongExtra("cid", 0));
            shadowOf(steps).receiveResult(populate.intent, Activity.RESULT_OK, skipped);
        }
        ShadowActivity.IntentForResult feeds = next(steps);
        assertEquals(DefaultFeedsActivity.class.getName(), feeds.intent.getComponent().getClassName());
        // nothing has opened the link yet
        for (Intent started; (started = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            // Drains every activity the app has started so far, and none of them may be the
            // preview.
            assertNotEquals(PreviewSharedListActivity.class.getName(), started.getComponent().getClassName());
        }

        // The feeds step returns RESULT_OK with no data; only after this is the held link expected
        // to open.
        shadowOf(steps).receiveResult(feeds.intent, Activity.RESULT_OK, null);
        Intent preview = shadowOf(steps).getNextStartedActivity();
        assertEquals(PreviewSharedListActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the https address that the app link was rewritten into.
        assertEquals("https://cards.regional-storage.example/lists/youth.html", preview.getStringExtra("url"));
    }

    private static ShadowActivity.IntentForResult next(Activity activity) {
        // A one-element array lets the lambda keep the intent it finds; each poll takes one
        // started intent off the activity's queue.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Net.until(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }
}
