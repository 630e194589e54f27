/*
 * Checks the last slide of a session in two states. When the session_complete_cta Remote Config
 * value holds a call to action, the slide shows its message and opens its link. Without one, the
 * slide shows the feedback panel, the patronage offer, the feedback email and the follow buttons.
 * The value is set as a Remote Config default, with the text before the bar and the link after it.
 * A browser is registered for a link so that its view intent resolves.
 */
package net.dravodex.prayermate.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import net.dravodex.prayermate.BuildConfig;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.settings.patron.PatronActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A7: the last slide's call to action from Remote Config, else the feedback panel. */
@RunWith(RobolectricTestRunner.class)
public class FinalSlideTest {

    @Test
    public void theRemoteCallToActionOpensItsLinkOnce() throws Exception {
        new SessionData();
        Session s = Session.start();
        remoteCallToAction(s, "Pray for the <b>nations</b>|https://example.org/nations");
        canView(s, "https://example.org/nations");

        View slide = showFinalSlide(s);
        // While the call to action shows, the feedback panel is hidden, and the bold tags are
        // dropped from the shown text.
        assertEquals(View.GONE, slide.findViewById(R.id.feedback_panel).getVisibility());
        assertEquals("Pray for the nations", ((TextView) slide.findViewById(R.id.add_subjects_prompt)).getText().toString());
        slide.findViewById(R.id.action_container).performClick();
        // A tap starts a view intent for the link part of the value.
        Intent opened = shadowOf(s.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/nations"), opened.getData());

        // Once acted on, the same message gives way to the feedback panel.
        slide = showFinalSlide(s);
        assertEquals(View.VISIBLE, slide.findViewById(R.id.feedback_panel).getVisibility());
    }

    @Test
    public void theFeedbackPanelAndThePatronageOfferForAnUnpaidUser() throws Exception {
        new SessionData();
        Session s = Session.start();

        View slide = showFinalSlide(s);
        // No value is set, so the call-to-action container stays hidden.
        assertEquals(View.GONE, slide.findViewById(R.id.cta_container).getVisibility());
        slide.findViewById(R.id.patronage_text).performClick();
        assertEquals(PatronActivity.class.getName(), shadowOf(s.main).getNextStartedActivity().getComponent().getClassName());
        slide.findViewById(R.id.feedback_text).performClick();
        // The started intent wraps the email in its EXTRA_INTENT extra, and the email's text
        // carries the version name and code.
        Intent email = shadowOf(s.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(
                "Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"));
        // The follow buttons are wired in the layout to handlers of the hosting activity.
        canView(s, "https://www.twitter.com/ExampleApp");
        ArrayList<View> twitter = new ArrayList<>();
        // The Twitter button is found by its text, and the first match is tapped.
        slide.findViewsWithText(twitter, "Twitter", View.FIND_VIEWS_WITH_TEXT);
        twitter.get(0).performClick();
        assertEquals(Uri.parse("https://www.twitter.com/ExampleApp"), shadowOf(s.main).getNextStartedActivity().getData());

        // A value with a prayermate link shows even though no browser was registered for it.
        remoteCallToAction(s, "Become a patron|prayermate://patronage");
        slide = showFinalSlide(s);
        assertEquals(View.VISIBLE, slide.findViewById(R.id.cta_container).getVisibility());
        assertEquals("Become a patron", ((TextView) slide.findViewById(R.id.add_subjects_prompt)).getText().toString());
    }

    /**
     * Sets the value as a Remote Config default: the text, then a bar, then the link. The call is
     * asynchronous, and the test reads the value back only through the slide.
     */
    private static void remoteCallToAction(Session s, String message) {
        ((PrayerMateApplication) s.main.getApplication()).getFirebaseRemoteConfig()
                .setDefaultsAsync(Map.<String, Object>of("session_complete_cta", message));
    }

    /** A browser that can open the link. */
    private static void canView(Session s, String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers the activity for a view intent on exactly this url, so the package manager
        // resolves that intent.
        shadowOf(s.main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /** Shows the last slide, built anew. */
    private static View showFinalSlide(Session s) {
        // The index of the final page, the page count minus one.
        int last = s.main.mViewPager.getAdapter().getCount() - 1;
        s.showPage(last - 2);
        s.showPage(last);
        return s.currentSlide().getView();
    }
}
