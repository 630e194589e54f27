/*
 * Checks two properties of a list the signed-in user created with an organisation code. First, its
 * subjects are stored under groups/<id>/subjects in the cloud tree, encrypted with the group's own
 * key. Second, the list's name and notification flags are saved and read back through the server
 * by the use cases. setUp builds the same starting point for both tests and keeps the main
 * activity, the local category and the server group id in shared fields. Every asynchronous result
 * is polled with waitFor rather than asserted straight away.
 */
package net.dravodex.prayermate.auth.presentation;

import static net.dravodex.prayermate.SyncHost.read;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.auth.callbacks.SharedListNotificationListener;
import net.dravodex.prayermate.auth.callbacks.SimpleSharedListStatusListener;
import net.dravodex.prayermate.auth.usecases.GetSharedListNotificationsUseCase;
import net.dravodex.prayermate.auth.usecases.GetTokenUseCase;
import net.dravodex.prayermate.auth.usecases.UpdateSharedListNameUseCase;
import net.dravodex.prayermate.auth.usecases.UpdateSharedListNotificationsUseCase;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.stubs.SharedListsServer;
import net.dravodex.prayermate.util.EncryptionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I9 encrypted shared content and I10 list name and notification settings. */
@RunWith(RobolectricTestRunner.class)
public class SharedListContentTest {

    SharedListsServer server;
    MainActivity main;
    Category list;
    /**
     * The server's id for the list, also used as the node name under groups/ in the cloud tree.
     */
    String groupId;

    @Before
    public void setUp() throws Exception {
        SyncHost.reset();
        server = SharedListsServer.start();
        server.addOrganisation("st-example", "St Example's", "4321");
        main = AppHost.start();
        SyncHost.signIn(main);
        // createListWithCode already waits until the list is no longer pending approval, so both
        // tests start with access.
        list = SharedListsTest.createListWithCode(main, "Prayer chain", "Gail");
        groupId = list.getSharedListId();
    }

    @After
    public void tearDown() {
        SharedListsServer.stop();
    }

    @Test
    public void theListsContentIsSealedWithTheListsOwnKey() {
        // Cast to FirebaseManager to reach isSyncEnabled and getUserRoot.
        FirebaseManager sync = (FirebaseManager) ((PrayerMateApplication) AppHost.app()).getSyncManager();
        waitFor("the signed-in sync", sync::isSyncEnabled);
        // The subject is only created once sync reports itself enabled.
        Subject eve = Subject.createSubject(main, false);
        eve.setName("Eve");
        eve.setCategory(list);
        // update() saves the subject; its sync id then names its node under the group's subjects.
        eve.update();
        String records = "groups/" + groupId + "/subjects/";
        // Polls for the encrypted name field, which appears once the sync has pushed the subject.
        waitFor("Eve in the list's container", () -> read(records + eve.getSyncID() + "/nameEncrypted") != null);

        String groupKey = server.groupKey(groupId);
        // Decrypting with the key the server holds for the group gives back the plain name, and no
        // plain name field is stored next to it.
        assertEquals("Eve", new EncryptionHelper(groupKey).decryptData((String) read(records + eve.getSyncID() + "/nameEncrypted")));
        assertNull(read(records + eve.getSyncID() + "/name"));
        // the user's own key does not open it
        assertNull(EncryptionManager.getHelperForContainer(sync.getUserRoot())
                .decryptData((String) read(records + eve.getSyncID() + "/nameEncrypted")));

        // another member adds a subject, sealed with the same key
        Map<String, Object> frank = new HashMap<>();
        // The other member's record is built by hand with the same group key: category is the
        // group id, created is in seconds (millis / 1000) and remoteSyncTimestamp is in
        // milliseconds.
        frank.put("nameEncrypted", new EncryptionHelper(groupKey).encryptData("Frank"));
        frank.put("category", groupId);
        frank.put("created", System.currentTimeMillis() / 1000);
        frank.put("lastDeviceId", "another-member");
        frank.put("remoteSyncTimestamp", System.currentTimeMillis());
        // Written straight into the tree under an id of its own, without going through the app;
        // the wait passes once the sync has pulled it in and decrypted it into the local list.
        FirebaseDatabase.getInstance().getReference().child(records + "from-another-member").setValue(frank);
        waitFor("Frank in the list", () -> SharedListsTest.subjectNames(list.getId()).contains("Frank"));
    }

    @Test
    public void theListsNameAndNotificationSettingsAreKeptByTheService() {
        // Callbacks arrive asynchronously, so each result is captured in an AtomicReference and
        // polled.
        AtomicReference<String> renamed = new AtomicReference<>();
        // The use cases take the server group id, not the local category id.
        new UpdateSharedListNameUseCase(main, new GetTokenUseCase()).executeDelegated(groupId, "Prayer circle",
                new SimpleSharedListStatusListener() {
                    @Override
                    public void sharedListSuccess(Category category) {
                        // Only success is recorded; a failure leaves renamed null, so the wait
                        // below never passes.
                        renamed.set("ok");
                    }
                });
        waitFor("the rename", () -> renamed.get() != null);
        // The new name is checked on the server's group record, not locally.
        assertEquals("Prayer circle", server.group(groupId).name);

        AtomicReference<boolean[]> saved = new AtomicReference<>();
        // The flags are set as updated false and prayed true, so reading them back in the wrong
        // order would fail the final check.
        new UpdateSharedListNotificationsUseCase(main, new GetTokenUseCase()).executeDelegated(groupId, false, true, listener(saved));
        waitFor("the new settings", () -> saved.get() != null);
        AtomicReference<boolean[]> fetched = new AtomicReference<>();
        // The settings are fetched back through a separate use case instead of relying on the
        // update's callback.
        new GetSharedListNotificationsUseCase(main, new GetTokenUseCase()).executeDelegated(groupId, listener(fetched));
        waitFor("the settings", () -> fetched.get() != null);
        // Index 0 is updated and index 1 is prayed, the order the listener stores them in.
        assertTrue(!fetched.get()[0] && fetched.get()[1]);
    }

    /**
     * Stores the two flags as a two-element array in the given reference;
     * sharedListNotificationsFailed does nothing, so on failure the reference stays null.
     */
    static SharedListNotificationListener listener(AtomicReference<boolean[]> into) {
        return new SharedListNotificationListener() {
            @Override
            public void sharedListNotificationsSuccess(boolean updated, boolean prayed) {
                into.set(new boolean[] {updated, prayed});
            }

            @Override
            public void sharedListNotificationsFailed() {
            }
        };
    }
}
