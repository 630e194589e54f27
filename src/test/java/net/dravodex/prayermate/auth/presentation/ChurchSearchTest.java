/*
 * Tests the church search screens against SearchServer: the one used to create a group, the one
 * used to join a group, and a create-group link that names a church. search types into the box,
 * waits until the results heading names the typed text, and lays out the results so rows can be
 * tapped. Picking a church starts the next screen with the church's details in extras, which each
 * test reads from the recorded intent.
 */
package net.dravodex.prayermate.auth.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Background;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PrayerMateURLActivity;
import net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity;
import net.dravodex.prayermate.groups.JoinChurchGroupActivity;
import net.dravodex.prayermate.groups.JoinGroupChurchSearchActivity;
import net.dravodex.prayermate.groups.ShareHomeActivity;
import net.dravodex.prayermate.stubs.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G4: church search for creating and for joining a group (the search stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ChurchSearchTest {

    /**
     * Opens the groups page from the main screen by building the activity that the groups button
     * started.
     */
    static ShareHomeActivity groupsPage() throws Exception {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.groups_button_image).performClick();
        return Robolectric.buildActivity(ShareHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types into the search box and waits for the heading that reports the results. */
    static RecyclerView search(ChurchSearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.church_search_box)).setText(text);
        TextView heading = activity.findViewById(R.id.search_results_header);
        // The heading is rewritten when an answer arrives, and the test waits for it to name the
        // typed text in curly quotes; checking the list sooner could read the previous search's
        // rows.
        Background.until(() -> heading.getText().toString().contains("“" + text + "”"));
        RecyclerView results = activity.findViewById(R.id.church_results);
        // The list must be measured and laid out for its rows to exist as views that a tap can
        // find.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        return results;
    }

    @Test
    public void findsChurchesByTownAndPicksOneForANewGroup() throws Exception {
        SearchServer.start();
        ShareHomeActivity groups = groupsPage();
        // The option is found by its text anywhere in the window, so its position on the page
        // doesn't matter.
        Fixtures.tap(groups.getWindow().getDecorView(), groups.getString(R.string.PrayerMate_Share_Create_heading));
        ChurchSearchActivity search = Robolectric.buildActivity(ChurchSearchActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();

        RecyclerView results = search(search, "hillford");
        assertEquals("2 results for “hillford”", ((TextView) search.findViewById(R.id.search_results_header)).getText().toString());
        Fixtures.tap(results, "Hillford Baptist Church");
        Intent pin = shadowOf(search).getNextStartedActivity();
        // Picking a church for a new group opens the code screen with the church's slug in the
        // "org_slug" extra.
        assertEquals(ChurchGroupCreationCodeActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("hillford-baptist", pin.getStringExtra("org_slug"));

        search(search, "zzz");
        // The same list and adapter are reused, and a search with no hits leaves zero items under
        // a "0 results" heading.
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals("0 results for “zzz”", ((TextView) search.findViewById(R.id.search_results_header)).getText().toString());
    }

    @Test
    public void joiningFindsOnlyChurchesThatShareGroups() throws Exception {
        SearchServer.start();
        ShareHomeActivity groups = groupsPage();
        Fixtures.tap(groups.getWindow().getDecorView(), groups.getString(R.string.PrayerMate_Share_Home_Join));
        JoinGroupChurchSearchActivity search = Robolectric.buildActivity(JoinGroupChurchSearchActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();

        RecyclerView results = search(search, "church"); // Grace Community Church shares no groups
        // Three churches match "church", but only the two that share groups are listed.
        assertEquals(2, results.getAdapter().getItemCount());
        Fixtures.tap(results, "St Mark's Church");
        Intent join = shadowOf(search).getNextStartedActivity();
        assertEquals(JoinChurchGroupActivity.class.getName(), join.getComponent().getClassName());
        // The join screen gets the church's name and feed address as extras.
        assertEquals("St Mark's Church", join.getStringExtra("org_name"));
        assertEquals("http://feeds.example/st-marks-harbourside", join.getStringExtra("org_feed_url"));
    }

    @Test
    public void aCreateGroupLinkForAChurchGoesStraightToItsCode() throws Exception {
        SearchServer.start();
        AppHost.start();
        // The link names the church by its slug in the "organisation" query parameter, and the URL
        // activity starts the church search screen with it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prayermate://creategroup?organisation=st-marys-hillford"));
        PrayerMateURLActivity url = Robolectric.buildActivity(PrayerMateURLActivity.class, link).setup().get();
        ChurchSearchActivity search = Robolectric.buildActivity(ChurchSearchActivity.class,
                shadowOf(url).getNextStartedActivity()).setup().get();

        // The lookup of the linked church runs in the background, and the screen starts the code
        // screen by itself with no tap, so the test waits for that start before reading it.
        Background.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent pin = shadowOf(search).getNextStartedActivity();
        assertEquals(ChurchGroupCreationCodeActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("St Mary's Hillford", pin.getStringExtra("org_name"));
    }
}
