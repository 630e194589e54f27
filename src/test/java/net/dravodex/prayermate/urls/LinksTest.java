package net.dravodex.prayermate.urls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.SplashActivity;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PrayerMateURLActivity;
import net.dravodex.prayermate.auth.presentation.ChurchSearchActivity;
import net.dravodex.prayermate.auth.presentation.CreateSharedListActivity;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryDetailsActivity;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.groups.JoinChurchGroupActivity;
import net.dravodex.prayermate.groups.ShareHomeActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.RemindersActivity;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.patron.PatronActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void everyLinkTypeOpensItsScreenFromAViewIntentAndFromTheTargetUri() throws Exception {
        AppHost.installProviders();
        Category family = Category.createCategory();
        family.setName("Family");
        family.update();
        Subject anna = Subject.createSubject(AppHost.app(), false);
        anna.setName("Anna");
        anna.setCategory(family);
        anna.update();
        // the app's start gives lists and subjects their sync ids
        AppHost.start();
        // Each check refreshes both rows before reading their sync ids, so ids set on the stored
        // rows after these objects were created are seen.
        Net.until(() -> {
            anna.refresh();
            family.refresh();
            return anna.getSyncID() != null && family.getSyncID() != null;
        });

        // A LinkedHashMap keeps insertion order, so links are tried in the order listed. The two
        // creategroup links differ only in their query parameter, token or organisation, and must
        // reach different screens.
        Map<String, Class<?>> links = new LinkedHashMap<>();
        links.put("prayermate://feed/1/feeds/church_news.html", GalleryDetailsActivity.class);
        links.put("prayermate://gallery/1/featured.html", GalleryActivity.class);
        links.put("prayermate://prayerpack/1/packs/mission_pack.html", MulticardGalleryActivity.class);
        links.put("prayermate://enterlist/1/family.html", CreateFromListActivity.class);
        links.put("prayermate://reminders", RemindersActivity.class);
        links.put("prayermate://group/1/lists/youth.html", PreviewSharedListActivity.class);
        links.put("prayermate://creategroup?token=invite-7", CreateSharedListActivity.class);
        links.put("prayermate://creategroup?organisation=st-marys", ChurchSearchActivity.class);
        links.put(PrayerMateURLGenerator.subjectAppSchemeUrl(anna).toString(), SubjectCardsActivity.class);
        // The sync id is URL-encoded so that characters such as '/' or '+' travel as %2F or %2B in
        // the query. It must be non-null by now, or URLEncoder.encode throws.
        links.put("prayermate://list?id=" + URLEncoder.encode(family.getSyncID(), "UTF-8"), ListsOverviewActivity.class);
        links.put("prayermate://patronage", PatronActivity.class);
        links.put("prayermate://share/organisation/st-marys", JoinChurchGroupActivity.class);
        links.put("prayermate://share", ShareHomeActivity.class);

        for (Map.Entry<String, Class<?>> link : links.entrySet()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getKey()));
            // The bare VIEW intent must resolve to the URL activity, not straight to the target
            // screen, so the manifest's filter is checked separately from the routing.
            assertEquals(PrayerMateURLActivity.class.getName(),
                    AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // Started activities pile up across iterations in the one app-wide list, so without
            // this clear nextStarted could return an intent left from an earlier link.
            shadowOf(AppHost.app()).clearNextStartedActivities();
            Activity receiver = Robolectric.buildActivity(PrayerMateURLActivity.class, view).setup().get();
            // The link is the assertion message, so a failure names the URL that was routed
            // wrongly.
            assertEquals(link.getKey(), link.getValue().getName(), nextStarted(receiver).getComponent().getClassName());

            shadowOf(AppHost.app()).clearNextStartedActivities();
            Intent splash = new Intent(Intent.ACTION_MAIN).putExtra("uri", link.getKey());
            Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
            Intent main = nextStarted(splashActivity);
            // The splash screen must pass the link on unchanged. The intent it started is then fed
            // to MainActivity as that activity's own launch intent.
            assertEquals(link.getKey(), main.getStringExtra("target_uri"));
            shadowOf(AppHost.app()).clearNextStartedActivities();
            Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            assertEquals(link.getKey(), link.getValue().getName(), nextStarted(mainActivity).getComponent().getClassName());
        }
    }

    /** The first activity started since the list was cleared (Robolectric keeps one list for the app). */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // stored through the one-element array, which a lambda may write to although it cannot
        // assign a local variable.
        Net.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
