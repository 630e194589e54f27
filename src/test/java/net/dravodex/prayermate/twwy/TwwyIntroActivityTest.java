/*
 * Walks the prayer builder from a subject page: the intro screen, the gallery of packs, the first
 * step's pack being downloaded, and then the next step's pack being offered in a dialog and
 * downloaded. The test expects the builder to finish with RESULT_OK and the subject to hold its
 * fixture card followed by the cards of both packs. Each screen is built from the intent the
 * previous one started for a result, and returnResult carries a finished screen's result back to
 * the screen that started it. Net.until waits for loaded content.
 */
package net.dravodex.prayermate.twwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectCardsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TwwyIntroActivityTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void thePrayerBuilderAddsAPackAndItsNextStepToTheSubject() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Subject ben = family.getSubjects().get(1);
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        cards.findViewById(R.id.add_card_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // the prayer builder
        ShadowActivity.IntentForResult twwyIntent = shadowOf(cards).getNextStartedActivityForResult();
        TwwyIntroActivity twwy = Robolectric.buildActivity(TwwyIntroActivity.class, twwyIntent.intent).setup().get();

        // Presses the button labelled with the go string, which starts the gallery for a result.
        Screen.click(twwy, twwy.getString(R.string.go));
        ShadowActivity.IntentForResult galleryIntent = shadowOf(twwy).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent.intent).setup().get();
        // The gallery lists its packs only after loading, so the test waits for the first step to
        // show.
        Net.until(() -> Screen.texts(gallery).contains("Step 1: Thank God for them"));
        Screen.click(gallery, "Step 1: Thank God for them");
        ShadowActivity.IntentForResult stepIntent = shadowOf(gallery).getNextStartedActivityForResult();
        // The order matters: the pack's result goes to the gallery first, and only then is the
        // gallery's result handed to the intro screen.
        returnResult(gallery, stepIntent, download(stepIntent.intent, "Thank you for their friendship."));
        returnResult(twwy, galleryIntent, gallery);

        // Accepting the dialog leads the builder to start the next step's pack for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the next step
        Net.until(() -> true);
        ShadowActivity.IntentForResult nextIntent = shadowOf(twwy).getNextStartedActivityForResult();
        returnResult(twwy, nextIntent, download(nextIntent.intent, "Give them strength for their work."));
        // After the second pack's result, the builder finishes itself with RESULT_OK.
        assertTrue(twwy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(twwy).getResultCode());

        List<String> texts = new ArrayList<>();
        // ben was loaded before the builder ran; resetCards is called so that getCards reflects
        // the cards added since then.
        ben.resetCards();
        for (Card card : ben.getCards()) {
            texts.add(card.getText());
        }
        // The fixture's card comes first, then both cards of the first pack, then both cards of
        // the next step's pack, in that order.
        assertEquals(List.of("Pray for Ben", "Thank you for their friendship.", "Thank you for their kindness.",
                "Give them strength for their work.", "Give them rest at the weekend."), texts);
    }

    /** Opens a pack, waits for its first card and downloads it with the menu's Download all. */
    private static MulticardGalleryActivity download(Intent packIntent, String firstCard) {
        // Built from the pack's intent; the wait for its first card makes sure it has loaded
        // before Download all is pressed, and the second wait lasts until the pack has finished so
        // the caller can read its result.
        MulticardGalleryActivity pack = Robolectric.buildActivity(MulticardGalleryActivity.class, packIntent).setup().get();
        Net.until(() -> Screen.texts(pack).contains(firstCard));
        shadowOf(pack).clickMenuItem(R.id.action_download_all);
        Net.until(pack::isFinishing);
        return pack;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // Passes finished's result code and data to caller as the reply to the intent that caller
        // started.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Net.until(() -> true);
    }
}
