package net.dravodex.prayermate.auth.presentation;

import static net.dravodex.prayermate.SyncHost.user;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.stubs.SharedListsServer;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * I4, I5 and I7 between two people. Each step is a fresh app, as on a device of its own; the
 * cloud tree, the sign-in stand-in and the shared-lists server carry over between the steps, which
 * run in order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SharedListTwoDevicesTest {

    static String groupId;

    @AfterClass
    public static void stopServer() {
        SharedListsServer.stop();
    }

    @Test
    public void step1_annCreatesAList() throws Exception {
        SyncHost.reset();
        // started here rather than before the class, once the test's security providers are in place
        SharedListsServer.start().addOrganisation("st-example", "St Example's", "4321");
        MainActivity main = AppHost.start();
        SyncHost.signIn(main, "Ann");
        Category list = SharedListsTest.createListWithCode(main, "Home group", "Ann's mum");
        groupId = list.getSharedListId();
        waitFor("the first name in the list's container", () -> SyncHost.read("groups/" + groupId + "/subjects") != null);
        // the list itself is kept with Ann's own records, where her other devices find it
        waitFor("the list among Ann's records", () -> SyncHost.read("users/" + user().getUid() + "/categories/" + groupId) != null);
    }

    @Test
    public void step2_bobAsksToJoinOnHisPhone() throws Exception {
        MainActivity main = freshDeviceSignedInAs("Bob");
        SharedListsTest.askToJoin(main, groupId, "Home group", "A new job");
        assertTrue(SharedListManager.findExistingGroupById(main, groupId, false).getPendingApproval());
        waitFor("the list among Bob's records", () -> SyncHost.read("users/" + user().getUid() + "/categories/" + groupId) != null);
    }

    @Test
    public void step3_annApprovesBobOnHerPhone() throws Exception {
        MainActivity main = freshDeviceSignedInAs("Ann");
        waitFor("the list on Ann's phone", () -> SharedListManager.findExistingGroupById(main, groupId, false) != null);
        long cid = SharedListManager.findExistingGroupById(main, groupId, false).getId();
        Intent manage = new Intent(main, GroupMembersActivity.class);
        manage.putExtra("cid", cid);
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, manage).setup().get();
        // Bob becomes a new subject of the list
        SharedListsTest.approveAsNewSubject(members, "Bob");

        waitFor("Bob in Ann's list", () -> SharedListsTest.subjectNames(cid).containsAll(java.util.List.of("Ann's mum", "Bob")));
        waitFor("Bob's subject in the list's container", () -> String.valueOf(SyncHost.read("groups/" + groupId + "/subjects")).contains("firebase_uid"));
    }

    @Test
    public void step4_bobSeesTheSharedSubjects() throws Exception {
        MainActivity main = freshDeviceSignedInAs("Bob");
        waitFor("the list on Bob's phone", () -> SharedListManager.findExistingGroupById(main, groupId, false) != null
                && !SharedListManager.findExistingGroupById(main, groupId, false).getPendingApproval());
        long cid = SharedListManager.findExistingGroupById(main, groupId, false).getId();
        waitFor("the shared subjects", () -> SharedListsTest.subjectNames(cid).containsAll(java.util.List.of("Ann's mum", "Bob")));
        // Bob's request, which Ann's phone put on his subject, reached his phone through the sync
        waitFor("Bob's request", () -> {
            for (Subject s : Category.getCategory(cid).getSubjects())
                if ("Bob".equals(s.getName()))
                    return !s.getCards().isEmpty() && "A new job".equals(s.getCards().get(0).getText());
            return false;
        });
    }

    static MainActivity freshDeviceSignedInAs(String account) throws Exception {
        FirebaseAuth.getInstance().signOut();
        MainActivity main = AppHost.start();
        SyncHost.signIn(main, account);
        return main;
    }
}
