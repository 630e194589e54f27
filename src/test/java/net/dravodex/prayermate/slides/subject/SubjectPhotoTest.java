/*
 * Tests the subject page's photo menu and its rename dialog, and supplies idle and choose, which
 * the other subject tests import. In the photo test, the picker's result is fed back by hand, the
 * crop screen is built from the intent the page started and its result is fed back too, and then
 * the test views and deletes the photo. The rename test checks that OK is disabled for an empty
 * name and that a new name is stored.
 */
package net.dravodex.prayermate.slides.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectCardsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubjectPhotoTest {

    /**
     * Runs every main-looper task that is due now; call it after any action that posts work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(int index) {
        // Clicks the item at index in the alert dialog shown most recently, then idles so the
        // click's effects have run before the caller checks them; the index depends on the order
        // of the dialog's items.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void picksCropsViewsAndDeletesASubjectPhoto() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        long ben = family.getSubjects().get(1).getId();
        // Writes a 40 by 20 PNG into the cache directory so the pick result points to a real image
        // file.
        File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "ben.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");

        cards.findViewById(R.id.subject_image).performClick();
        choose(0); // Add a photo
        Intent pick = shadowOf(cards).getNextStartedActivity();
        // No picker runs; the test returns RESULT_OK with the file's Uri as if it had been chosen.
        shadowOf(cards).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // After the pick, the page starts CropImage; the test checks its class and then runs it.
        Intent crop = shadowOf(cards).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // Whatever result the cropper set during setup is handed to the page, after which the
        // subject must have a photo.
        shadowOf(cards).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        assertTrue(Subject.getSubject(cards, ben).hasAttachedPhoto());

        cards.findViewById(R.id.subject_image).performClick();
        choose(2); // View the photo
        Intent view = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());

        cards.findViewById(R.id.subject_image).performClick();
        choose(1); // Delete the photo
        // The delete takes effect straight after the menu choice, with no further dialog answered.
        assertFalse(Subject.getSubject(cards, ben).hasAttachedPhoto());
    }

    @Test
    public void renamesASubjectButNotToNothing() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        long ben = family.getSubjects().get(1).getId();
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        cards.findViewById(R.id.subject_title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        name.setText("");
        // With an empty name the positive button is disabled, so a subject cannot be renamed to
        // nothing.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Benjamin");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The name is read back from the database after the click and the idle.
        assertEquals("Benjamin", Subject.getSubject(cards, ben).getName());
    }
}
