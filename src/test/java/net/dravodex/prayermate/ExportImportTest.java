/*
 * Drives the new interface's export and import through the Dart channel and checks the results in
 * the database and in the backup file, with one error case run from the settings screen instead.
 * export runs an export with Done pressed in the list picker and returns the backup's Uri from the
 * share intent. startImport opens the import screen for a local file, and BackupDriver.pick
 * answers its file request. The import tests wait for the import screen to finish before reading
 * the lists back with BackupDriver.lists.
 */
package net.dravodex.prayermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.attachments.AttacherActivity;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;
import net.dravodex.prayermate.settings.AdvancedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test under Robolectric's Android framework on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /** H1: the new interface's export, all lists picked, ends in a share sheet with the JSON backup. */
    @Test
    public void exportSharesTheListsAsAJsonBackup() throws Exception {
        PMFlutterActivity flutter = BackupDriver.startNewInterface();
        BackupDriver.makeLists();

        // export checks the chooser and send intents along the way and returns the shared stream's
        // Uri.
        Uri backup = export(flutter);

        // Each name is followed by a space, e.g. Family Church, and on failure the assert message
        // shows every list found.
        JSONArray categories = new JSONObject(BackupDriver.read(backup)).getJSONArray("Categories");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < categories.length(); i++)
            names.append(categories.getJSONObject(i).getString("name")).append(' ');
        assertTrue(names.toString(), names.toString().contains("Family ") && names.toString().contains("Church "));
    }

    /** H3: that backup, imported through the new interface into an app without those lists. */
    @Test
    public void importingAnExportGivesTheSameListsSubjectsAndCards() throws Exception {
        PMFlutterActivity flutter = BackupDriver.startNewInterface();
        BackupDriver.makeLists();
        // lists() sorts subjects and cards, so comparing against this snapshot ignores their
        // order.
        Map<String, Map<String, List<String>>> before = BackupDriver.lists();
        Uri backup = export(flutter);
        // Every list is deleted and the empty map confirms it, so anything present afterwards came
        // from the backup.
        for (Category category : Category.getCategoriesOrderedByOrderAndCreation())
            Category.deleteCategory(AppHost.app(), category);
        assertEquals(Collections.emptyMap(), BackupDriver.lists());

        ImportActivity importer = startImport(flutter);
        // The exported Uri itself is handed to the importer as the picked file.
        BackupDriver.pick(importer, backup);
        BackupDriver.await(importer::isFinishing);

        // The same lists, subjects and card texts as before the export.
        assertEquals(before, BackupDriver.lists());
    }

    /** H3: a list restored from a backup is not put before the lists that were kept. */
    @Test
    public void aRestoredListFollowsTheFirstListKept() throws Exception {
        PMFlutterActivity flutter = BackupDriver.startNewInterface();
        BackupDriver.makeLists();
        // Work is exported and then deleted, so the import restores Work alongside the kept Family
        // and Church.
        Fixtures.list("Work");
        Uri backup = export(flutter);
        Category.deleteCategory(AppHost.app(), Category.findExistingCategoryByName("Work"));

        ImportActivity importer = startImport(flutter);
        BackupDriver.pick(importer, backup);
        BackupDriver.await(importer::isFinishing);

        List<String> order = new ArrayList<>();
        for (Category list : Category.getVisibleCategoriesOrderedByOrderAndCreation())
            order.add(list.getName());
        // Family, which was kept, must come before the restored Work; the message prints the whole
        // order.
        assertTrue(order.toString(), order.indexOf("Family") < order.indexOf("Work"));
    }

    /** H3: a text file becomes a new subject, named after the file, in the top list. */
    @Test
    public void aTextFileBecomesANewSubjectInTheTopList() throws Exception {
        PMFlutterActivity flutter = BackupDriver.startNewInterface();
        BackupDriver.makeLists();
        ImportActivity importer = startImport(flutter);

        // Youth_group.txt is expected to become subject Youth group with card Summer camp, in
        // Family, the first list makeLists creates.
        BackupDriver.pick(importer, BackupDriver.file("Youth_group.txt", "Summer camp"));

        BackupDriver.await(importer::isFinishing);
        assertEquals(Arrays.asList("Summer camp"), BackupDriver.lists().get("Family").get("Youth group"));
    }

    /** H3: a PDF is attached, through the attacher's list and subject pickers, as a new card. */
    @Test
    public void aPdfIsAttachedToTheChosenSubject() throws Exception {
        PMFlutterActivity flutter = BackupDriver.startNewInterface();
        BackupDriver.makeLists();
        ImportActivity importer = startImport(flutter);

        // For a PDF the importer starts AttacherActivity, which asks for a list and then a
        // subject; each picker answers the attacher, and the attacher then answers the importer.
        BackupDriver.pick(importer, BackupDriver.file("letter.pdf", "%PDF-1.4 letter"));
        AttacherActivity attacher = BackupDriver.<AttacherActivity>open(importer).get();
        CategorySelectorActivity lists = BackupDriver.<CategorySelectorActivity>open(attacher).get();
        BackupDriver.clickRow(lists.getListView(), "Church");
        BackupDriver.answer(attacher, lists);
        SubjectSelectorActivity subjects = BackupDriver.<SubjectSelectorActivity>open(attacher).get();
        BackupDriver.clickRow(subjects.getListView(), "Pastor");
        BackupDriver.answer(attacher, subjects);
        BackupDriver.answer(importer, attacher);

        BackupDriver.await(importer::isFinishing);
        // Pastor's first card is the one makeLists made, so the PDF's card is expected at index 1;
        // its local path is a Uri string, hence Uri.parse before getPath.
        Subject pastor = Category.findExistingCategoryByName("Church").getSubjects().get(0);
        pastor.resetCards();
        Attachment pdf = pastor.getCards().get(1).getAttachments().get(0);
        assertEquals("%PDF-1.4 letter", new String(Files.readAllBytes(new File(Uri.parse(pdf.getLocalPath()).getPath()).toPath())));
    }

    /** H3 error path: a malformed backup picked in settings is refused with the import error. */
    @Test
    public void aMalformedFileIsRefusedWithTheImportErrorMessage() throws Exception {
        // Import from settings, then the dialog's neutral button, which starts the file request
        // that pick answers.
        MainActivity main = AppHost.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AdvancedActivity settings = BackupDriver.<AdvancedActivity>open(main).get();
        BackupDriver.clickRow(settings.getListView(), settings.getString(R.string.Advanced_setting_Import_data));
        BackupDriver.press(DialogInterface.BUTTON_NEUTRAL);

        // The JSON stops right after name, so parsing fails.
        BackupDriver.pick(settings, BackupDriver.file("backup.json", "{\"Categories\": [{\"name\": "));

        // Waits until the latest dialog's message is the import error string.
        BackupDriver.await(() -> settings.getString(R.string.advanced_dropbox_import_error)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // This test makes no lists, so an empty result means nothing was imported.
        assertEquals(Collections.emptyMap(), BackupDriver.lists());
    }

    /**
     * dropbox false selects the import of a local file.
     */
    private static ImportActivity startImport(PMFlutterActivity flutter) throws Exception {
        BackupDriver.callFromDart(flutter, "importData", Collections.singletonMap("dropbox", false));
        return BackupDriver.<ImportActivity>open(flutter).get();
    }

    /**
     * Done is pressed in the picker without tapping a row, then the exporter must start an
     * ACTION_CHOOSER wrapping an ACTION_SEND and be finishing; the backup Uri is the send intent's
     * EXTRA_STREAM.
     */
    private static Uri export(PMFlutterActivity flutter) throws Exception {
        BackupDriver.callFromDart(flutter, "exportData", Collections.singletonMap("dropbox", false));
        ExportActivity exporter = BackupDriver.<ExportActivity>open(flutter).get();
        CategorySelectorActivity picker = BackupDriver.<CategorySelectorActivity>open(exporter).get();
        shadowOf(picker).clickMenuItem(R.id.action_done);
        BackupDriver.answer(exporter, picker);

        Intent chooser = shadowOf(exporter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(exporter.isFinishing());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
