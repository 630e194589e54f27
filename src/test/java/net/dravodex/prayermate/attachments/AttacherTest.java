/*
 * Checks that a PDF shared from another app reaches AttacherActivity and is saved on a chosen
 * subject's card. The attacher starts a list selector and then a subject selector; pick stands in
 * for each round trip by building the started screen, tapping a row and handing its result back.
 * Backing out of the subject selector sends the attacher back to the list selector. After a
 * subject is chosen the PDF is on a new card, and confirming the dialog closes the attacher.
 */
package net.dravodex.prayermate.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AttacherTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the selector the attacher started, taps the row with the name and hands the result back. */
    static <T extends Activity> void pick(Activity attacher, Class<T> selector, String name) {
        Intent started = shadowOf(attacher).getNextStartedActivity();
        assertEquals(selector.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(selector, started).setup().get();
        idle();
        if (name != null) {
            Fixtures.tap(screen.findViewById(android.R.id.list), name);
        }
        shadowOf(attacher).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void attachesASharedPdfToAChosenSubject() throws Exception {
        AppHost.installProviders();
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Fixtures.list("Church", "Carl");
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, PdfAttachmentTest.pdf("rota.pdf"));
        // Resolving the implicit share intent checks that the manifest routes PDF shares to
        // AttacherActivity; the intent is then made explicit so that exact component is built.
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(share, 0);
        assertEquals(AttacherActivity.class.getName(), target.activityInfo.name);
        share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AttacherActivity attacher = Robolectric.buildActivity(AttacherActivity.class, share).setup().get();

        pick(attacher, CategorySelectorActivity.class, "Family");
        // After the subject screen returns without a choice, the next screen started is the list
        // selector again, which the following pick checks.
        pick(attacher, SubjectSelectorActivity.class, null); // backed out: choose the list again
        pick(attacher, CategorySelectorActivity.class, "Family");
        pick(attacher, SubjectSelectorActivity.class, "Ben");

        // Ben is reloaded so his cards include the one just saved; index 1 is the new card, after
        // the card he already had.
        Subject ben = Subject.getSubject(attacher, family.getSubjects().get(1).getId());
        Card card = ben.getCards().get(1);
        assertEquals(1, card.getPDFPaths().size());
        // The attacher stays open until its confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(attacher.isFinishing());
    }
}
