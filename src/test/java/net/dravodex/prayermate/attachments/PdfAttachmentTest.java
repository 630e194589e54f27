/*
 * Covers a PDF attachment's life on a subject's card: attaching it from the card menu, viewing it
 * with and without a PDF app installed, and deleting it. It also covers the save path that
 * MainActivity.addAttachment starts, where FlutterSaveAttachmentActivity picks a file for a given
 * subject and card. pdf writes a small PDF into the cache directory and returns a file Uri, and
 * the attacher tests reuse it. installPdfViewer adds an activity that claims PDF views, so the
 * second view attempt resolves.
 */
package net.dravodex.prayermate.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.FlutterSaveAttachmentActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.DaoMaster;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectCardsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PdfAttachmentTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the item at the index in the newest alert dialog, then runs the main-thread work the
     * click posted.
     */
    static void choose(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** A small PDF made for the test, as another app would hand it over. */
    public static Uri pdf(String name) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), name);
        Files.writeString(file.toPath(), "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n");
        return Uri.fromFile(file);
    }

    static void installPdfViewer() {
        // The shadow package manager learns of an activity and gives it a filter for viewing PDFs
        // in the default category, so an implicit view intent for a PDF resolves to it.
        ComponentName viewer = new ComponentName("org.example.reader", "org.example.reader.View");
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pdfs.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
    }

    @Test
    public void attachesViewsAndDeletesAPdfOnACard() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Subject ben = family.getSubjects().get(1);
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        cards.findViewById(R.id.add_card_button).performClick();
        choose(5); // A PDF attachment
        Intent pick = shadowOf(cards).getNextStartedActivity();
        // The card screen asks for the file through a chooser, and the result delivered back
        // carries the PDF's Uri as its data.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(cards).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pdf("rota.pdf")));
        idle();
        // Saving waits on the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Ben's card at index 1 is the new one, after the card he already had.
        Card card = Subject.getSubject(cards, ben.getId()).getCards().get(1);
        assertEquals(1, card.getPDFPaths().size());
        // A non-empty file at the stored path shows the content was copied into app storage, not
        // only the path recorded.
        assertTrue(new File(card.getPDFPaths().get(0)).length() > 0);

        choosePdfAction(cards, 0); // View the attachment, with no PDF app on the device
        // With no activity able to view a PDF, the app shows a dialog titled "PDF Viewer Required"
        // instead of starting a viewer.
        assertEquals("PDF Viewer Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        installPdfViewer();
        choosePdfAction(cards, 0);
        Intent view = shadowOf(cards).getNextStartedActivity();
        // The view intent hands the PDF through the app's FileProvider authority with a PDF type,
        // not as a plain file Uri.
        assertEquals("application/pdf", view.getType());
        assertEquals("net.dravodex.prayermate.fileprovider", view.getData().getAuthority());

        choosePdfAction(cards, 1); // Delete the attachment
        // The card is reloaded by id so the deletion is read from storage.
        assertEquals(0, Card.getCard(cards, card.getId()).getPDFPaths().size());
    }

    /** Taps the PDF button on the subject's card that has one, then picks from its menu. */
    static void choosePdfAction(SubjectCardsActivity cards, int index) {
        ViewGroup list = cards.findViewById(R.id.cards);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.pdf_container);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                choose(index);
                return;
            }
        }
        throw new AssertionError("no card with a PDF");
    }

    @Test
    public void savesAPickedPdfOntoTheCardTheNewScreensAskFor() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Subject ben = family.getSubjects().get(1);
        Card card = ben.getCards().get(0);
        MainActivity main = AppHost.start();
        // This call starts FlutterSaveAttachmentActivity for the subject and card ids, and that
        // screen at once starts a file picker.
        main.addAttachment(ben.getId(), card.getId());
        Intent next = shadowOf(main).getNextStartedActivity();
        FlutterSaveAttachmentActivity saver = Robolectric.buildActivity(FlutterSaveAttachmentActivity.class, next).setup().get();
        Intent pick = shadowOf(saver).getNextStartedActivity();
        // A cancelled pick must leave the card without attachments, and the same recorded pick
        // intent is then answered again with a file.
        shadowOf(saver).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, Card.getCard(saver, card.getId()).getPDFPaths().size());
        shadowOf(saver).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pdf("rota.pdf")));
        idle();
        assertEquals(1, Card.getCard(saver, card.getId()).getPDFPaths().size());
        assertTrue(saver.isFinishing());
        // A fresh session over the same database bypasses the app session's cached entities, so
        // the card's text is read as stored, which is the picked file's name.
        DaoSession stored = new DaoMaster(((PrayerMateApplication) AppHost.app()).getSession().getDatabase()).newSession();
        assertEquals("rota.pdf", stored.getCardDao().load(card.getId()).getText());
    }
}
