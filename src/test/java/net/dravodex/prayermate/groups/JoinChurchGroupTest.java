/*
 * Walks a user from the groups button to the preview of a church's shared list, using a list
 * created beforehand on the stub shared-lists server. Each screen is fetched with SyncHost.next
 * once the previous one has started it. The QR scanner never runs: the test answers its
 * start-for-result with a made-up scan. SyncHost is reset before the server starts, and the server
 * is stopped after each test.
 */
package net.dravodex.prayermate.groups;

import static net.dravodex.prayermate.SyncHost.next;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity;
import net.dravodex.prayermate.feeds.SimpleScannerActivity;
import net.dravodex.prayermate.gallery.OrganisationSearcher;
import net.dravodex.prayermate.stubs.SharedListsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** I5, joining a church's list: the church's page, its QR code, the list's preview. */
@RunWith(RobolectricTestRunner.class)
public class JoinChurchGroupTest {

    /**
     * Set fresh in setUp for each test; groups for the test are created through it.
     */
    SharedListsServer server;

    @Before
    public void setUp() throws Exception {
        SyncHost.reset();
        server = SharedListsServer.start();
    }

    @After
    public void tearDown() {
        SharedListsServer.stop();
    }

    @Test
    public void scanningAChurchListsCodeOpensItsPreview() throws Exception {
        // Created before the app starts, so the group exists on the server by the time the preview
        // loads it. Only its id and name are used later.
        SharedListsServer.Group group = server.createGroupAs("admin-ann", "St Example's prayer list", List.of());
        MainActivity main = AppHost.start();
        // The camera permission is granted up front because the join-by-QR path below opens the
        // scanner.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.groups_button_image).performClick();
        ShareHomeActivity home = next(ShareHomeActivity.class);
        home.joinGroup(null);
        JoinGroupChurchSearchActivity search = next(JoinGroupChurchSearchActivity.class);
        // A search result is built from a plain name and slug map instead of running a real
        // search. The church page then shows the name.
        Map<String, String> church = new HashMap<>();
        church.put("name", "St Example's");
        church.put("slug", "st-example");
        search.selectChurch(new OrganisationSearcher.OrganisationSearchResult(church));
        JoinChurchGroupActivity page = next(JoinChurchGroupActivity.class);
        assertEquals("St Example's", ((TextView) page.findViewById(R.id.church_name_label)).getText().toString());

        page.joinByQrCode(null);
        // The instructions dialog must be confirmed before the scanner starts, and idle then lets
        // that start take place.
        SyncHost.waitForDialog(page.getString(R.string.feed_gallery_qr_instructions_title))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SyncHost.idle();
        ShadowActivity.IntentForResult scan = SyncHost.startedForResult(page, SimpleScannerActivity.class);
        // The scanned text points at the group by its id in the app's group link form, so the
        // preview should load that group's details.
        Intent scanned = new Intent().putExtra("scan_result", "prayermate://group/1/groups/" + group.id);
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, scanned);

        PreviewSharedListActivity preview = next(PreviewSharedListActivity.class);
        TextView title = preview.findViewById(R.id.group_name_label);
        // The title fills in only after the details are fetched, so it is polled instead of read
        // once.
        waitFor("the list's details", () -> "St Example's prayer list".contentEquals(title.getText()));
    }
}
