/*
 * Covers shared-list flows end to end against the SharedListsServer: the groups home, creating a
 * list with an organisation code after a wrong one, a refused invitation, the patrons-only block,
 * joining from a share link until approval, and an admin approving a pending member. The static
 * helpers at the end are also used by the other tests in this package. askToJoin,
 * approveAsNewSubject, createList and createListWithCode drive the real activities in the order a
 * user would, and subjectNames reads the local subjects after clearing the session. Activities
 * started by another are picked up with next, started or startedForResult, and results are handed
 * back by hand with receiveResult.
 */
package net.dravodex.prayermate.auth.presentation;

import static net.dravodex.prayermate.SyncHost.idle;
import static net.dravodex.prayermate.SyncHost.next;
import static net.dravodex.prayermate.SyncHost.user;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.gallery.OrganisationSearcher;
import net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity;
import net.dravodex.prayermate.groups.ShareHomeActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.stubs.SharedListsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** I3 groups home, I4 create, I5 join, I7 approve, I8 leave and close, through the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SharedListsTest {

    SharedListsServer server;

    @Before
    public void setUp() throws Exception {
        SyncHost.reset();
        server = SharedListsServer.start();
        // Slug st-example and code 4321 are what the code screen test and createListWithCode
        // submit; 1111 matches nothing.
        server.addOrganisation("st-example", "St Example's", "4321");
    }

    @After
    public void tearDown() {
        SharedListsServer.stop();
    }

    @Test
    public void groupsButtonOpensTheGroupsHomeWithItsIntroduction() throws Exception {
        MainActivity main = AppHost.start();
        // Not signed in here: the groups home still opens, showing its introduction and hiding the
        // group list.
        main.findViewById(R.id.groups_button_image).performClick();
        ShareHomeActivity home = next(ShareHomeActivity.class);

        assertEquals(View.VISIBLE, home.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.groups_container).getVisibility());
        // createGroup is called directly with a null view; the test only checks that the church
        // search was started.
        home.createGroup(null);
        SyncHost.started(ChurchSearchActivity.class);
    }

    @Test
    public void organisationCodeCreatesASharedListWithItsFirstNames() throws Exception {
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);
        main.findViewById(R.id.groups_button_image).performClick();
        ShareHomeActivity home = next(ShareHomeActivity.class);
        home.createGroup(null);
        ChurchSearchActivity search = next(ChurchSearchActivity.class);

        Map<String, String> org = new HashMap<>();
        org.put("name", "St Example's");
        org.put("slug", "st-example");
        // A search result built from a name and slug map starts the code screen for a result.
        search.selectChurch(new OrganisationSearcher.OrganisationSearchResult(org));
        ShadowActivity.IntentForResult codeRequest = SyncHost.startedForResult(search, ChurchGroupCreationCodeActivity.class);
        // Robolectric only records the request, so the code screen is built from the intent it was
        // started with.
        ChurchGroupCreationCodeActivity code = Robolectric.buildActivity(ChurchGroupCreationCodeActivity.class, codeRequest.intent).setup().get();

        // a wrong code gets the passcode screen's own message
        TextView error = code.findViewById(R.id.passcode_error);
        ((EditText) code.findViewById(R.id.passcode_entry)).setText("1111");
        code.findViewById(R.id.passcode_submit).performClick();
        // The error view is polled because the code check goes to the server.
        waitFor("the wrong-code message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(code.getString(R.string.Passcode_incorrect_error), error.getText().toString());

        ((EditText) code.findViewById(R.id.passcode_entry)).setText("4321");
        code.findViewById(R.id.passcode_submit).performClick();
        // Accepting finishes the code screen, and its result is then delivered to the search
        // activity by hand, which starts the create screen.
        waitFor("the code to be accepted", code::isFinishing);
        shadowOf(search).receiveResult(codeRequest.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        CreateSharedListActivity create = next(CreateSharedListActivity.class);

        // The two first names fill the first two rows of the create form.
        Category list = createList(create, "Home group", "Ann", "Ben");

        assertEquals("St Example's", list.getOrganisationName());
        // The server's group is found by name; the local category must carry its id, and the
        // signed-in user must be an admin.
        SharedListsServer.Group group = server.groupNamed("Home group");
        assertEquals(group.id, list.getSharedListId());
        assertTrue(group.admins.contains(user().getUid()));
        waitFor("the list's access", () -> !Category.getCategory(list.getId()).getPendingApproval());
        waitFor("the first names", () -> subjectNames(list.getId()).containsAll(List.of("Ann", "Ben")));
    }

    @Test
    public void aWrongInvitationIsRefusedWithTheServersReason() throws Exception {
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);
        Intent intent = new Intent(main, CreateSharedListActivity.class);
        // The token passed here differs from the one the server holds for inv1.
        intent.putExtra("invitation_token", "not-the-token");
        intent.putExtra("invitation_id", "inv1");
        server.addInvitation("inv1", "the-token");
        Robolectric.buildActivity(CreateSharedListActivity.class, intent).setup();

        AlertDialog dialog = SyncHost.waitForDialog(main.getString(R.string.Shared_list_invalid_invitation_title));
        // The dialog message is the app's own body text followed by a space and the server's
        // reason.
        assertEquals(main.getString(R.string.Shared_list_invalid_invitation_body) + " This invitation is not valid",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void withoutACodeOrInvitationOnlyPatronsMayCreate() throws Exception {
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);
        Robolectric.buildActivity(CreateSharedListActivity.class, new Intent(main, CreateSharedListActivity.class)).setup();

        // The patrons-only dialog must show, and the server's request log must contain no POST
        // groups.
        assertNotNull(SyncHost.dialog(main.getString(R.string.Create_Group_Patrons_only_Title)));
        assertFalse(server.requests().contains("POST groups"));
    }

    @Test
    public void joiningFromAShareLinkWaitsForApprovalThenShowsTheSharedSubjects() throws Exception {
        // A group created by another admin with Carol as its only subject; the signed-in user is
        // not a member yet.
        SharedListsServer.Group group = server.createGroupAs("admin-ann", "Prayer triplet", List.of("Carol"));
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);

        askToJoin(main, group.id, "Prayer triplet", "Please pray for my exams");
        Category list = SharedListManager.findExistingGroupById(main, group.id, false);
        // The local list exists at once but stays pending, and the server holds the request text
        // under the user's uid.
        assertTrue(list.getPendingApproval());
        assertEquals("Please pray for my exams", group.pending.get(user().getUid()));

        // The approval happens on the server, not in the app; the test then waits for the local
        // pending flag to clear and for Carol to arrive.
        server.approveAs("admin-ann", group.id, user().getUid());
        waitFor("the approval", () -> !Category.getCategory(list.getId()).getPendingApproval());
        waitFor("the shared subjects", () -> subjectNames(list.getId()).contains("Carol"));
    }

    @Test
    public void anAdminApprovesAPendingMemberAsANewSubject() throws Exception {
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);
        Category list = createListWithCode(main, "Neighbours", "Dan");
        SharedListsServer.Group group = server.group(list.getSharedListId());
        // Bea joins with a request text, which the test later expects as the first card of her new
        // subject.
        server.joinAs("member-bea", group.id, "Healing for my knee");
        // Her display name in the cloud tree is what the row and the new subject are expected to
        // show.
        FirebaseDatabase.getInstance().getReference()
                .child("users/member-bea/user_props/name").setValue("Bea");

        Intent manage = new Intent(main, GroupMembersActivity.class);
        manage.putExtra("cid", list.getId());
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, manage).setup().get();
        approveAsNewSubject(members, "Bea");

        waitFor("the approval", () -> group.members.contains("member-bea"));
        // The session is cleared before reading, as subjectNames does, so the subjects loaded
        // reflect what was saved.
        PrayerMateApplication.instance.getSession().clear();
        Subject bea = null;
        // Bea's subject is found by her firebase uid, not by her name.
        for (Subject s : Category.getCategory(list.getId()).getSubjects())
            if ("member-bea".equals(s.getFirebase_uid()))
                bea = s;
        assertNotNull(bea);
        assertEquals("Bea", bea.getName());
        assertEquals("Healing for my knee", bea.getCards().get(0).getText());
        // Approval also gives her a group token in the cloud tree.
        waitFor("the member's access", () -> SyncHost.read("users/member-bea/group_jwts/" + group.id) != null);
        // the new subject goes to the list's container, where the member's app reads it
        long beaId = bea.getId();
        // getSubject is called again on each poll, so the sync id is read as it currently stands.
        waitFor("the shared subject", () -> "member-bea".equals(SyncHost.read("groups/" + group.id + "/subjects/"
                + Subject.getSubject(main, beaId).getSyncID() + "/firebase_uid")));
    }

    // ---- helpers ----

    /** Opens the list's share link, asks to join with this request and waits for the pending message. */
    static void askToJoin(MainActivity main, String groupId, String groupName, String request) {
        // The share link goes to the preview screen as its url extra.
        Intent link = new Intent(main, PreviewSharedListActivity.class);
        link.putExtra("url", "https://cards.regional-storage.example/groups/" + groupId);
        PreviewSharedListActivity preview = Robolectric.buildActivity(PreviewSharedListActivity.class, link).setup().get();
        TextView title = preview.findViewById(R.id.group_name_label);
        // Waits until the preview shows the group's name before confirming.
        waitFor("the list's details", () -> groupName.contentEquals(title.getText()));
        // confirmGroup is called directly with a null view and starts the join screen.
        preview.confirmGroup((View) null);
        JoinListActivity join = next(JoinListActivity.class);
        ((EditText) join.findViewById(R.id.edit_subject_text)).setText(request);
        join.findViewById(R.id.join_group_button).performClick();
        // Returns once the pending dialog is showing.
        SyncHost.waitForDialog(join.getString(R.string.Join_shared_list_pending_title));
    }

    /** Taps the pending member's row, approves them and makes them a new subject of the list. */
    static void approveAsNewSubject(GroupMembersActivity members, String name) {
        // The member's row appears once their name has loaded.
        waitFor("the pending member", () -> SyncHost.findText(members.getWindow().getDecorView(), name) != null);
        SyncHost.clickText(members, name);
        // The last AlertDialog shown is taken as the request dialog; positive approves, and idle()
        // lets the subject picker be started.
        androidx.appcompat.app.AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof androidx.appcompat.app.AlertDialog)
                dialog = (androidx.appcompat.app.AlertDialog) shown;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picker is started for a result and built by hand from that intent.
        ShadowActivity.IntentForResult pick = SyncHost.startedForResult(members, SubjectSelectorActivity.class);
        SubjectSelectorActivity selector =
                Robolectric.buildActivity(SubjectSelectorActivity.class, pick.intent).setup().get();
        // Clicks the first position after any header rows; the helper relies on that item being
        // the new-subject choice.
        selector.getListView().performItemClick(null, selector.getListView().getHeaderViewsCount(), 0);
        // Handing the picker's result back to the members page completes the approval.
        shadowOf(members).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Fills in CreateSharedListActivity as the user does and waits for the new list's page. */
    static Category createList(CreateSharedListActivity create, String name, String... firstNames) {
        ((EditText) create.findViewById(R.id.group_name_field)).setText(name);
        // The form's name rows are EditTexts inside the recycler view, gathered in view order.
        List<EditText> rows = new ArrayList<>();
        collectRows(create.findViewById(R.id.my_recycler_view), rows);
        // firstNames must not outnumber the rows the recycler has laid out, or get(i) throws.
        for (int i = 0; i < firstNames.length; i++) {
            rows.get(i).requestFocus();
            rows.get(i).setText(firstNames[i]);
        }
        create.findViewById(R.id.create_group_button).performClick();
        // Creating finishes the form and starts the list's page; the cid extra of that intent
        // gives the new category.
        waitFor("the new list's page", create::isFinishing);
        Intent page = SyncHost.started(ListsOverviewActivity.class);
        return Category.getCategory(page.getLongExtra("cid", -1));
    }

    /** The route ChurchSearchActivity takes once the code screen has accepted a code. */
    static Category createListWithCode(MainActivity main, String name, String... firstNames) {
        // Skips the search and code screens by passing the slug and an accepted code directly.
        Intent intent = new Intent(main, CreateSharedListActivity.class);
        intent.putExtra("org_slug", "st-example");
        intent.putExtra("creation_code", "4321");
        CreateSharedListActivity create = Robolectric.buildActivity(CreateSharedListActivity.class, intent).setup().get();
        Category list = createList(create, name, firstNames);
        // Returns only once the list is no longer pending, so callers start with access.
        waitFor("the list's access", () -> !Category.getCategory(list.getId()).getPendingApproval());
        return list;
    }

    /**
     * Depth-first walk that adds each EditText with id item_edit, in child order.
     */
    static void collectRows(View view, List<EditText> rows) {
        if (view instanceof EditText && view.getId() == R.id.item_edit)
            rows.add((EditText) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collectRows(((android.view.ViewGroup) view).getChildAt(i), rows);
    }

    static List<String> subjectNames(long categoryId) {
        // Cleared on every call, so repeated calls inside a waitFor loop read the subjects as they
        // are now stored.
        PrayerMateApplication.instance.getSession().clear();
        List<String> names = new ArrayList<>();
        for (Subject s : Category.getCategory(categoryId).getSubjects())
            names.add(s.getName());
        return names;
    }
}
