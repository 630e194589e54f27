/*
 * Follows the first-run restore path: onboarding's restore button leads to the settings screen, a
 * backup file is picked there, and the test waits for the import's success dialog. Going back then
 * hands results from settings to onboarding and from onboarding to MainActivity. Afterwards the
 * database should hold exactly the backup's one list and the app should no longer be on its first
 * run.
 */
package net.dravodex.prayermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.util.Arrays;
import java.util.Collections;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.onboarding.NewOnboardingActivity;
import net.dravodex.prayermate.settings.AdvancedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnboardingRestoreTest {

    /**
     * A backup with one list, "Family", that holds one subject, "Anna", with one card, "Health";
     * the final assertion expects exactly that.
     */
    private static final String BACKUP = "{\"Categories\": [{\"name\": \"Family\", \"visible\": true, \"subjects\": ["
            + "{\"name\": \"Anna\", \"seenCount\": 0, \"schedulingMode\": 0, \"cards\": [{\"text\": \"Health\", \"seenCount\": 0}]}]}]}";

    /** H6: restoring a backup file on the first run hands off to the import and ends onboarding. */
    @Test
    public void restoringABackupDuringOnboardingImportsItAndEndsOnboarding() throws Exception {
        MainActivity main = AppHost.start();
        NewOnboardingActivity onboarding = BackupDriver.<NewOnboardingActivity>open(main).get();
        onboarding.findViewById(R.id.button_restore).performClick();
        // Each step of the restore shows a dialog, and each is answered with its neutral button.
        BackupDriver.press(DialogInterface.BUTTON_NEUTRAL);
        AdvancedActivity settings = BackupDriver.<AdvancedActivity>open(onboarding).get();
        BackupDriver.press(DialogInterface.BUTTON_NEUTRAL);
        BackupDriver.pick(settings, BackupDriver.file("backup.json", BACKUP));
        // The import runs asynchronously; waiting ends when the newest dialog's title is the
        // import-success header.
        BackupDriver.await(() -> settings.getString(R.string.Dropbox_import_all_Success_header)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        settings.onBackPressed();
        // Returning from settings hands its result to onboarding, which is then expected to be
        // finishing.
        BackupDriver.answer(onboarding, settings);
        assertTrue(onboarding.isFinishing());
        BackupDriver.answer(main, onboarding);

        // lists() maps each list name to its subjects' names and their card texts, so this
        // compares the whole imported content of "Family".
        assertEquals(Collections.singletonMap("Anna", Arrays.asList("Health")), BackupDriver.lists().get("Family"));
        assertFalse(((PrayerMateApplication) AppHost.app()).isFirstRun());
    }
}
