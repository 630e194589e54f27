/*
 * Runs the Dropbox export, import and unlink flows end to end against a DropboxServer that serves
 * a new temporary folder for each test. Tests put input files straight into that folder and read
 * uploaded files back from disk. The screens are driven through BackupDriver: open brings up the
 * activity the host started last, answer hands its result back, and await idles the main looper
 * until the result of background work shows. Setup clears the SDK's saved sign-in before the
 * server starts, and the server is stopped after every test.
 */
package net.dravodex.prayermate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.standin.DropboxServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.activities.DropboxLoginActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.settings.AdvancedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Dropbox jobs, against the Dropbox stand-in serving a folder of this machine. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * JUnit creates a new empty folder for each test and deletes it afterwards, so its root is the
     * whole Dropbox content a test sees.
     */
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    private DropboxServer server;

    @Before
    public void serveDropbox() throws Exception {
        // A new app process: the SDK keeps the last sign-in in this static.
        AuthActivity.result = null;
        // Serves that root; tests write files there before signing in and read exported files from
        // there afterwards.
        server = DropboxServer.start(dropbox.getRoot());
    }

    @After
    public void stopDropbox() throws Exception {
        // Stopped after every test, so the next test's server starts on its own new folder.
        server.stop();
    }

    /** H2: export from settings to Dropbox, signing in first, leaves the backup and its attachment there. */
    @Test
    public void exportToDropboxSignsInAndUploadsTheBackup() throws Exception {
        // Settings opens first; the lists and the attachment are made before the export row is
        // tapped.
        AdvancedActivity settings = openSettings();
        BackupDriver.makeLists();
        // The attachment points at a local file holding jpeg, and the final assert expects those
        // bytes to have been uploaded next to the JSON backup.
        Attachment photo = Attachment.createAttachment();
        photo.setSubject(Category.findExistingCategoryByName("Family").getSubjects().get(0));
        photo.setLocalPath(BackupDriver.file("photo.jpg", "jpeg").getPath());
        photo.update();
        // Tapping the export row and then the dialog's positive button leads to the Dropbox
        // sign-in that signInToDropbox plays.
        BackupDriver.clickRow(settings.getListView(), settings.getString(R.string.advanced_data_export));
        BackupDriver.press(DialogInterface.BUTTON_POSITIVE);
        BackupDriver.signInToDropbox(settings);
        // After sign-in, settings starts the list picker; Done is pressed without tapping any row.
        CategorySelectorActivity picker = BackupDriver.<CategorySelectorActivity>open(settings).get();
        shadowOf(picker).clickMenuItem(R.id.action_done);
        BackupDriver.answer(settings, picker);
        // Chooses the first item of the dialog that appears once the picker's result is back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // Nothing is checked until the latest dialog's title is the export-complete string, which
        // await waits for while idling the looper.
        BackupDriver.await(() -> settings.getString(R.string.advanced_dropbox_export_complete)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Only the first .json file found is read.
        File[] backup = dropbox.getRoot().listFiles((dir, name) -> name.endsWith(".json"));
        String json = new String(Files.readAllBytes(backup[0].toPath()), StandardCharsets.UTF_8);
        // Walks the backup's lists to find Family and takes the path recorded for its first
        // subject's first attachment.
        JSONArray lists = new JSONObject(json).getJSONArray("Categories");
        String photoPath = null;
        for (int i = 0; i < lists.length(); i++) {
            if ("Family".equals(lists.getJSONObject(i).getString("name")))
                photoPath = lists.getJSONObject(i).getJSONArray("subjects").getJSONObject(0)
                        .getJSONArray("attachments").getJSONObject(0).getString("path");
        }
        // That path is resolved against the folder root, so the photo must be uploaded at exactly
        // the path the backup names.
        assertEquals("jpeg", new String(Files.readAllBytes(new File(dropbox.getRoot(), photoPath).toPath())));
    }

    /** H4: a Dropbox folder of two text files, imported through the new interface into a chosen list. */
    @Test
    public void aFolderOfTwoTextFilesImportsIntoTheChosenList() throws Exception {
        // File names give subject names with underscores shown as spaces, so Mission_team.txt is
        // expected to become Mission team.
        new File(dropbox.getRoot(), "Prayers").mkdir();
        Files.write(new File(dropbox.getRoot(), "Prayers/Mission_team.txt").toPath(), "Safe travel".getBytes());
        Files.write(new File(dropbox.getRoot(), "Prayers/Neighbours.txt").toPath(), "Good health".getBytes());

        // Nothing happens between picking the folder and picking the list.
        importPrayersIntoChurch(() -> { });

        // Church already holds Pastor from makeLists, so a size of 3 means both files became
        // subjects and nothing else was added.
        Map<String, List<String>> church = BackupDriver.lists().get("Church");
        assertEquals(Arrays.asList("Safe travel"), church.get("Mission team"));
        assertEquals(Arrays.asList("Good health"), church.get("Neighbours"));
        assertEquals(3, church.size());
    }

    /** H4: a folder that can no longer be listed ends the import as failed instead of leaving it waiting. */
    @Test
    public void aFolderGoneBeforeItsImportEndsTheImport() throws Exception {
        // One file in the folder; the runnable below removes the file and then the folder after
        // the folder is picked.
        new File(dropbox.getRoot(), "Prayers").mkdir();
        Files.write(new File(dropbox.getRoot(), "Prayers/Neighbours.txt").toPath(), "Good health".getBytes());

        importPrayersIntoChurch(() -> {
            new File(dropbox.getRoot(), "Prayers/Neighbours.txt").delete();
            new File(dropbox.getRoot(), "Prayers").delete();
        });

        // Only Pastor is left in Church, so nothing was imported; the helper waits for the
        // importer to finish, so an import left waiting fails on await's timeout.
        assertEquals(1, BackupDriver.lists().get("Church").size());
    }

    /**
     * Imports the Dropbox folder Prayers into the list Church through the new interface, and waits
     * for the import screen to close; onceFolderPicked runs between picking the folder and the list.
     */
    private static void importPrayersIntoChurch(Runnable onceFolderPicked) throws Exception {
        // The lists are made after the new interface starts, so Church exists when the import asks
        // for a target list.
        PMFlutterActivity flutter = BackupDriver.startNewInterface();
        BackupDriver.makeLists();

        // With dropbox true the app starts the Dropbox import; ExportImportTest passes false for a
        // local file.
        BackupDriver.callFromDart(flutter, "importData", Collections.singletonMap("dropbox", true));
        ImportActivity importer = BackupDriver.<ImportActivity>open(flutter).get();
        // Sign-in is played first, and only then does the importer start the file browser that
        // open brings up.
        BackupDriver.signInToDropbox(importer);
        DropboxFileActivity browser = BackupDriver.<DropboxFileActivity>open(importer).get();
        // Waiting for any row keeps the click from searching a list that has not loaded yet.
        BackupDriver.await(() -> browser.getListView().getAdapter().getCount() > 0);
        // Folder rows are labelled with a trailing slash; tapping one opens the folder, shown by
        // the title becoming Prayers.
        BackupDriver.clickRow(browser.getListView(), "Prayers/");
        BackupDriver.await(() -> "Prayers".equals(String.valueOf(browser.getTitle())));
        // The import-all row makes the folder the browser's result, which answer hands to the
        // importer.
        BackupDriver.clickRow(browser.getListView(), browser.getString(R.string.Dropbox_import_all_from_folder));
        BackupDriver.answer(importer, browser);
        // Runs after the folder is chosen and before the list is, so a test can change the folder
        // before the import reads it.
        onceFolderPicked.run();
        CategorySelectorActivity picker = BackupDriver.<CategorySelectorActivity>open(importer).get();
        BackupDriver.clickRow(picker.getListView(), "Church");
        BackupDriver.answer(importer, picker);

        // The importer finishing is the only end signal waited for, on success and failure alike;
        // await fails after 20 seconds otherwise.
        BackupDriver.await(importer::isFinishing);
    }

    /** H4: a backup file in Dropbox imports with its attachment, downloaded from Dropbox. */
    @Test
    public void aBackupFileInDropboxImportsWithItsAttachment() throws Exception {
        // One list, Family, with subject Anna, whose attachment path /Backup/note.txt names the
        // file written into the folder below.
        Files.write(new File(dropbox.getRoot(), "Backup.json").toPath(), ("{\"Categories\": [{\"name\": \"Family\", "
                + "\"visible\": true, \"subjects\": [{\"name\": \"Anna\", \"seenCount\": 0, \"schedulingMode\": 0, "
                + "\"attachments\": [{\"path\": \"/Backup/note.txt\", \"type\": 2}], "
                + "\"cards\": [{\"text\": \"Health\", \"seenCount\": 0}]}]}]}").getBytes());
        new File(dropbox.getRoot(), "Backup").mkdir();
        Files.write(new File(dropbox.getRoot(), "Backup/note.txt").toPath(), "Get well".getBytes());
        PMFlutterActivity flutter = BackupDriver.startNewInterface();

        BackupDriver.callFromDart(flutter, "importData", Collections.singletonMap("dropbox", true));
        ImportActivity importer = BackupDriver.<ImportActivity>open(flutter).get();
        BackupDriver.signInToDropbox(importer);
        DropboxFileActivity browser = BackupDriver.<DropboxFileActivity>open(importer).get();
        BackupDriver.await(() -> browser.getListView().getAdapter().getCount() > 0);
        // Picking the .json file and then the first item of the dialog that follows starts the
        // import.
        BackupDriver.clickRow(browser.getListView(), "Backup.json");
        BackupDriver.answer(importer, browser);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The attachment may arrive after the importer closes, so await rereads Anna's attachments
        // until the local path names a non-empty file.
        BackupDriver.await(importer::isFinishing);
        Subject anna = Category.findExistingCategoryByName("Family").getSubjects().get(0);
        BackupDriver.await(() -> {
            anna.resetAttachments();
            String path = anna.getAttachments().get(0).getLocalPath();
            return path != null && new File(path).length() > 0;
        });
        // The downloaded copy holds the text of the Dropbox file.
        assertEquals("Get well", new String(Files.readAllBytes(new File(anna.getAttachments().get(0).getLocalPath()).toPath())));
    }

    /** H5: unlinking in settings drops the link, so a Dropbox export asks to link again. */
    @Test
    public void unlinkingDropsTheLink() throws Exception {
        // The first export only signs in; the activity started after sign-in is taken off the
        // queue, so the final check sees only what the second export starts.
        AdvancedActivity settings = openSettings();
        BackupDriver.clickRow(settings.getListView(), settings.getString(R.string.advanced_data_export));
        BackupDriver.press(DialogInterface.BUTTON_POSITIVE);
        BackupDriver.signInToDropbox(settings);
        shadowOf(settings).getNextStartedActivity();

        // Unlinks, then asks for a Dropbox export again.
        BackupDriver.clickRow(settings.getListView(), settings.getString(R.string.Advanced_setting_Unlink_Dropbox));
        BackupDriver.clickRow(settings.getListView(), settings.getString(R.string.advanced_data_export));
        BackupDriver.press(DialogInterface.BUTTON_POSITIVE);

        // With the link gone, the second export starts DropboxLoginActivity again instead of going
        // on to the list picker.
        assertEquals(DropboxLoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens settings from MainActivity's settings menu item.
     */
    private static AdvancedActivity openSettings() throws Exception {
        MainActivity main = AppHost.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return BackupDriver.<AdvancedActivity>open(main).get();
    }
}
