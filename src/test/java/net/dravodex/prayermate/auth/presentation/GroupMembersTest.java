/*
 * Drives a shared list's members page under Robolectric against the SharedListsServer. One test
 * creates a list with an organisation code and puts two joiners on the server, leaving Cy pending
 * and approving Dee, so their rows lead to different dialogs. It then uses the page's dialogs to
 * reject Cy's request, make Dee an admin and finally revoke Dee's access. Each UI step is followed
 * by a waitFor poll on the server's group record or the cloud tree, so every step depends on the
 * one before it.
 */
package net.dravodex.prayermate.auth.presentation;

import static net.dravodex.prayermate.SyncHost.findText;
import static net.dravodex.prayermate.SyncHost.idle;
import static net.dravodex.prayermate.SyncHost.read;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.stubs.SharedListsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** I7: an admin's other member actions on the members page. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    SharedListsServer server;

    @Before
    public void setUp() throws Exception {
        SyncHost.reset();
        server = SharedListsServer.start();
        // The slug and creation code 4321 are the ones createListWithCode submits, so the list
        // creation in the test depends on them.
        server.addOrganisation("st-example", "St Example's", "4321");
    }

    @After
    public void tearDown() {
        SharedListsServer.stop();
    }

    @Test
    public void anAdminRejectsARequestMakesAMemberAdminAndRevokesTheirAccess() throws Exception {
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);
        Category list = SharedListsTest.createListWithCode(main, "Neighbours", "Dan");
        // The server's group is looked up by the id the app stored on the category; its pending,
        // admins and members collections are read in the waits below.
        SharedListsServer.Group group = server.group(list.getSharedListId());
        // Both join with a null request text, but only Dee is approved (by a null approver), so Cy
        // stays in the pending set.
        server.joinAs("member-cy", group.id, null);
        server.joinAs("member-dee", group.id, null);
        server.approveAs(null, group.id, "member-dee");
        // Display names are written under each user's user_props in the cloud tree; the waits
        // below look for these names on the page.
        FirebaseDatabase.getInstance().getReference().child("users/member-cy/user_props/name").setValue("Cy");
        FirebaseDatabase.getInstance().getReference().child("users/member-dee/user_props/name").setValue("Dee");

        Intent manage = new Intent(main, GroupMembersActivity.class);
        manage.putExtra("cid", list.getId());
        // The cid extra is the local category id, not the server's group id.
        ActivityController<GroupMembersActivity> page = Robolectric.buildActivity(GroupMembersActivity.class, manage).setup();
        waitFor("the members", () -> findText(page.get().getWindow().getDecorView(), "Cy") != null
                && findText(page.get().getWindow().getDecorView(), "Dee") != null);

        SyncHost.clickText(page.get(), "Cy");
        // the device turns with the request open: the system recreates the page and its dialog
        GroupMembersActivity members = page.recreate().get();
        androidx.appcompat.app.AlertDialog request = null;
        // After recreation the test holds no reference to the dialog, so it takes the last
        // AlertDialog among those shown; if none is shown, request stays null and the click below
        // throws.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof androidx.appcompat.app.AlertDialog)
                request = (androidx.appcompat.app.AlertDialog) shown;
        // The negative button on Cy's request dialog rejects her, so the wait passes once the
        // server's pending set is empty.
        request.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the rejection", () -> group.pending.isEmpty());

        SyncHost.clickText(members, "Dee");
        // The positive button on the manage-member dialog makes Dee an admin, checked on the
        // server's admins set.
        SyncHost.waitForDialog(main.getString(R.string.Shared_list_Manage_member_Title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Dee as an admin", () -> group.admins.contains("member-dee"));

        // Waits for Dee's row to show again after the change, so the next click lands on the
        // reloaded row.
        waitFor("the reloaded members", () -> findText(members.getWindow().getDecorView(), "Dee") != null);
        SyncHost.clickText(members, "Dee");
        // Negative on the manage-member dialog leads to a revoke confirmation instead of acting at
        // once; idle() lets that dialog be posted before it is looked up.
        SyncHost.waitForDialog(main.getString(R.string.Shared_list_Manage_member_Title)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        SyncHost.waitForDialog(main.getString(R.string.Shared_list_Revoke_access_confirm_Title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Revocation is checked in two places: Dee leaves the server's member set, and her token
        // under users/member-dee/group_jwts is removed from the cloud tree.
        waitFor("Dee's access to go", () -> !group.members.contains("member-dee")
                && read("users/member-dee/group_jwts/" + group.id) == null);
        // Losing access also takes away the admin role she was given earlier.
        assertFalse(group.admins.contains("member-dee"));
    }
}
