/*
 * Tests the shared list's own menus on its page: inviting others, leaving the list and closing it.
 * setUp signs in, creates a list with an organisation code and keeps the server's group record.
 * Each test goes through chooseFromMenu and then confirm. chooseFromMenu opens
 * ListsOverviewActivity on the list, builds one button's context menu and selects an item by its
 * title, and confirm accepts the dialog that follows. Results are checked on the server's group
 * and on the group token paths under users/ in the cloud tree.
 */
package net.dravodex.prayermate.auth.presentation;

import static net.dravodex.prayermate.SyncHost.idle;
import static net.dravodex.prayermate.SyncHost.read;
import static net.dravodex.prayermate.SyncHost.user;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.ContextMenuStandIn;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.slides.ListFragment;
import net.dravodex.prayermate.stubs.SharedListsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** I6 invite, I8 leave and close: the shared list's own menus on its page. */
@RunWith(RobolectricTestRunner.class)
public class SharedListMenuTest {

    SharedListsServer server;
    MainActivity main;
    Category list;
    SharedListsServer.Group group;

    @Before
    public void setUp() throws Exception {
        SyncHost.reset();
        server = SharedListsServer.start();
        server.addOrganisation("st-example", "St Example's", "4321");
        main = AppHost.start();
        SyncHost.signIn(main);
        list = SharedListsTest.createListWithCode(main, "Neighbours", "Dan");
        // The server's group record; later tests read its members set after acting, so it reflects
        // server-side changes.
        group = server.group(list.getSharedListId());
    }

    @After
    public void tearDown() {
        SharedListsServer.stop();
    }

    @Test
    public void inviteShowsTheShareLinkAndTheQrCode() {
        // Invite sits on the share button's menu; leave and close sit on the settings button's
        // menu.
        chooseFromMenu(R.id.list_share_button, R.string.Shared_list_Invite_others);
        // next() returns the activity the menu item started.
        SharedListShareActivity share = SyncHost.next(SharedListShareActivity.class);

        // The share link is the fixed link form with the group id appended.
        assertEquals("https://cards.regional-storage.example/groups/" + group.id,
                ((TextView) share.findViewById(R.id.shared_list_url)).getText().toString());
        // The QR code appears asynchronously, so the visibility of its container is polled.
        waitFor("the QR code", () -> share.findViewById(R.id.qr_code_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingTheListEndsMembershipAndAccess() {
        chooseFromMenu(R.id.list_settings_button, R.string.Cat_settings_Leave_list);
        // Nothing reaches the server until the leave confirmation is accepted.
        confirm(R.string.Shared_list_Settings_Leave_confirmation_title);

        // Membership and the token are checked separately, each with its own wait.
        waitFor("the leave", () -> !group.members.contains(user().getUid()));
        waitFor("the access to go", () -> read("users/" + user().getUid() + "/group_jwts/" + group.id) == null);
    }

    @Test
    public void closingTheListRemovesItForEveryone() {
        // A second member is joined and approved by the signed-in admin, and the test waits for
        // her token so that its later removal on close shows something.
        server.joinAs("member-bea", group.id, null);
        server.approveAs(user().getUid(), group.id, "member-bea");
        waitFor("the member's access", () -> read("users/member-bea/group_jwts/" + group.id) != null);

        chooseFromMenu(R.id.list_settings_button, R.string.Cat_settings_Close_list);
        confirm(R.string.Shared_list_Settings_Close_confirmation_title);

        // Closing removes the group from the server altogether, and the other member's token goes
        // too.
        waitFor("the close", () -> server.group(group.id) == null);
        waitFor("the member's access to go", () -> read("users/member-bea/group_jwts/" + group.id) == null);
    }

    /**
     * Opens the list's page as the list overview does, builds the context menu of one of its
     * buttons and picks the item with this title.
     */
    void chooseFromMenu(int buttonId, int title) {
        // cid carries the local category id, as the overview expects.
        Intent page = new Intent(main, ListsOverviewActivity.class);
        page.putExtra("cid", list.getId());
        ListsOverviewActivity overview = Robolectric.buildActivity(ListsOverviewActivity.class, page).setup().get();
        // idle() lets the fragments attach before they are searched.
        idle();
        ListFragment fragment = null;
        // Of the fragments present, the ListFragment whose category_id argument matches the list
        // is kept; if none matches, fragment stays null and the calls below throw.
        for (Fragment f : overview.getSupportFragmentManager().getFragments())
            if (f instanceof ListFragment && f.getArguments().getLong("category_id") == list.getId())
                fragment = (ListFragment) f;
        // Collects the items that onCreateContextMenu adds for the given button view.
        ContextMenuStandIn menu = new ContextMenuStandIn(overview);
        fragment.onCreateContextMenu(menu, fragment.getView().findViewById(buttonId), null);
        MenuItem item = null;
        // Items are matched on their displayed title against the string resource, and the last
        // match wins; no match leaves item null.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(main.getString(title)))
                item = menu.getItem(i);
        // onContextItemSelected must report the item as handled.
        assertTrue(fragment.onContextItemSelected(item));
        idle();
    }

    void confirm(int title) {
        // The positive button accepts; idle() then lets the work it posts run.
        SyncHost.waitForDialog(main.getString(title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
