/*
 * Robolectric tests that run the app signed in to a Firebase-backed sync and check it both ways: a
 * local edit appears encrypted in the user's cloud tree, a record written straight into that tree
 * appears locally, and the attachment sync setting decides whether a new photo gets a remote path.
 * setUp resets the sync host, starts the shared lists server, starts the main activity and signs
 * in, then waits until sync is enabled before caching the user root; both tests rely on that
 * order. Helpers drive the advanced settings context menu, write a small photo into a new list,
 * and read subjects back.
 */
package net.dravodex.prayermate.activities;

import static net.dravodex.prayermate.SyncHost.read;
import static net.dravodex.prayermate.SyncHost.user;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.ContextMenuStandIn;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.AdvancedActivity;
import net.dravodex.prayermate.stubs.SharedListsServer;
import net.dravodex.prayermate.util.EncryptionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** N1 cloud sync and N2 the attachment sync policy, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Set by setUp before each test; sync and userRoot are valid only after the sign-in wait has
     * passed.
     */
    MainActivity main;
    FirebaseManager sync;
    DatabaseReference userRoot;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the app starts, so sync state from an earlier test does not carry
        // into this sign-in.
        SyncHost.reset();
        SharedListsServer.start(); // the key service
        main = AppHost.start();
        SyncHost.signIn(main);
        // The tests rely on the application's sync manager being a FirebaseManager once signed in,
        // since they read its user root and attachment policy.
        sync = (FirebaseManager) ((PrayerMateApplication) AppHost.app()).getSyncManager();
        // Sign-in completes asynchronously, so the user root is read only after this wait passes.
        waitFor("the signed-in sync", sync::isSyncEnabled);
        userRoot = sync.getUserRoot();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test can start its own.
        SharedListsServer.stop();
    }

    @Test
    public void changesTravelBothWaysThroughTheCloudTree() throws Exception {
        Category family = Category.createCategory();
        family.setName("Family");
        family.update();
        // Path of the list's record in the cloud tree, keyed by the signed-in uid and the list's
        // sync ID.
        String record = "users/" + user().getUid() + "/categories/" + family.getSyncID();
        waitFor("the list in the cloud", () -> read(record + "/nameEncrypted") != null);
        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(userRoot);
        // The name is stored only encrypted with the helper for this user's root: decrypting gives
        // back "Family", and the plain name field stays empty.
        assertEquals("Family", cryptor.decryptData((String) read(record + "/nameEncrypted")));
        assertNull(read(record + "/name"));

        // another device adds a subject to the list
        Map<String, Object> subject = new HashMap<>();
        // Fields of the incoming subject: its encrypted name, the parent list's sync ID, a
        // creation time in seconds, a device ID that is not this one, and a sync timestamp in
        // milliseconds.
        subject.put("nameEncrypted", cryptor.encryptData("Grandma"));
        subject.put("category", family.getSyncID());
        subject.put("created", System.currentTimeMillis() / 1000);
        subject.put("lastDeviceId", "another-device");
        subject.put("remoteSyncTimestamp", System.currentTimeMillis());
        // Written under a fixed key, so the last check can read the same path back after the
        // rename.
        userRoot.child("subjects/from-another-device").setValue(subject);
        // namesIn clears the session on every poll, so the wait sees rows that sync wrote rather
        // than cached objects.
        waitFor("the subject from the other device", () -> namesIn(family).contains("Grandma"));

        // pull to refresh sends what has not reached the cloud yet
        Subject grandma = Subject.getSubject(main, idOf(family, "Grandma"));
        grandma.setName("Granny");
        // Marking the subject unsynced before saving leaves the rename as a change that the
        // refresh still has to send.
        grandma.setIsSynced(false);
        PrayerMateApplication.instance.getSession().getSubjectDao().update(grandma);
        AtomicBoolean refreshed = new AtomicBoolean();
        // The observer only sets a flag on completion and onError is empty, so a failed refresh
        // shows up as the wait below timing out.
        main.mRefreshSync.execute(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                refreshed.set(true);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        waitFor("the refresh", refreshed::get);
        // The rename has reached the cloud when the value under the other device's key decrypts to
        // "Granny".
        waitFor("the renamed subject in the cloud", () -> "Granny".equals(cryptor.decryptData(
                (String) read("users/" + user().getUid() + "/subjects/from-another-device/nameEncrypted"))));
    }

    @Test
    public void attachmentsFollowTheSyncPolicyChosenInSettings() throws Exception {
        // With Always chosen, the manager reports Always, and a photo added afterwards gets a
        // remote path once its upload finishes.
        chooseAttachmentPolicy(R.id.attachment_sync_mode_always);
        assertEquals(SyncManager.AttachmentSyncBehaviour.Always, sync.getAttachmentSyncBehaviour());
        Attachment synced = photoOn("Uploaded");
        waitFor("the upload", () -> Attachment.getAttachment(synced.getId()).getRemotePath() != null);

        // With Never there is no event to wait for, so the test settles for 1500 and then checks
        // that no remote path was set.
        chooseAttachmentPolicy(R.id.attachment_sync_mode_never);
        Attachment kept = photoOn("Kept here");
        SyncHost.settle(1500);
        // Clearing the session makes getAttachment load the stored row, not the object still held
        // in memory.
        PrayerMateApplication.instance.getSession().clear();
        assertNull(Attachment.getAttachment(kept.getId()).getRemotePath());
    }

    /** The Sync attachments row of the advanced settings and its menu. */
    void chooseAttachmentPolicy(int choice) {
        // Builds a fresh advanced settings screen on each call, started from the main activity.
        AdvancedActivity settings = Robolectric.buildActivity(AdvancedActivity.class, new Intent(main, AdvancedActivity.class))
                .setup().get();
        ListView rows = settings.getListView();
        ListAdapter adapter = rows.getAdapter();
        // A list with headers wraps its adapter; unwrapping it gives the item rows, which hold the
        // Item2 labels.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // Stays -1 if no row has the label; if several match, the last one wins.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (settings.getString(R.string.Advanced_setting_Sync_attachments).contentEquals(((Item2) adapter.getItem(i)).label))
                position = i;
        // Menu info for the found row, with a null view and an id equal to its position.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        ContextMenuStandIn menu = new ContextMenuStandIn(settings);
        // Fills the ContextMenuStandIn with the row's menu, so the chosen item's ID can be looked
        // up from it.
        settings.onCreateContextMenu(menu, rows, info);
        // the chosen item, as the menu hands it back with the row it was opened on
        settings.onContextItemSelected(new RoboMenuItem(menu.findItem(choice).getItemId()) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    Attachment photoOn(String listName) throws Exception {
        // The file name is the list name with spaces turned into underscores, so each distinct
        // list name writes its own file in the app's files directory.
        File photo = new File(AppHost.app().getFilesDir(), listName.replace(' ', '_') + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few fixed bytes give the file some content; none of the tests checks them.
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        Category list = Category.createCategory();
        list.setName(listName);
        list.update();
        // The attachment is added only after the file is written and closed and the list is saved.
        return list.addPhotoAttachment(photo.getPath());
    }

    static java.util.List<String> namesIn(Category list) {
        // Clears the session first so subjects load fresh from storage, which lets a polling
        // caller see rows that sync has changed.
        PrayerMateApplication.instance.getSession().clear();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Subject s : Category.getCategory(list.getId()).getSubjects())
            names.add(s.getName());
        return names;
    }

    /**
     * Unlike namesIn, this leaves the session alone; it returns the first subject whose name
     * matches exactly, and fails the test with that name as the message if none does.
     */
    static long idOf(Category list, String name) {
        for (Subject s : Category.getCategory(list.getId()).getSubjects())
            if (name.equals(s.getName()))
                return s.getId();
        throw new AssertionError(name);
    }
}
