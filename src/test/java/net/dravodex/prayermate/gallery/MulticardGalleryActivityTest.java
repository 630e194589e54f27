/*
 * Covers MulticardGalleryActivity, which previews a pack's cards and downloads them. One test
 * opens a pack from the help gallery and downloads it into two subjects. The target list is first
 * chosen from a dialog whose first item suggests "Mission", then the subjects are picked in
 * SubjectSelectorActivity. Opened from a subject's add-card button, a pack is added straight to
 * that subject after its existing card. A missing pack shows an error card, and a paid pack shows
 * only a purchase card that reaches billing without unlocking anything. The package-visible texts
 * helper reloads a subject's cards and lists their texts in order.
 */
package net.dravodex.prayermate.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.activities.FeedbackActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectCardsTest;
import net.dravodex.prayermate.slides.subject.CardsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MulticardGalleryActivityTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void previewsAPackFromTheGalleryAndDownloadsItIntoChosenSubjects() throws Exception {
        // Providers are installed so the list and its two subjects can be stored before the app
        // starts.
        AppHost.installProviders();
        Category mission = Category.createCategory();
        mission.setName("Mission");
        mission.update();
        for (String name : new String[] {"Anna", "Ben"}) {
            Subject subject = Subject.createSubject(AppHost.app(), false);
            subject.setName(name);
            subject.setCategory(mission);
            subject.update();
        }
        MainActivity main = AppHost.start();
        FeedbackActivity.getHelp(main, null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A null downloaded value counts as not yet, so the test waits until it is TRUE.
        Net.until(() -> Boolean.TRUE.equals(gallery.gallery.downloaded));

        Screen.click(gallery, "Mission pack");
        // The gallery starts the pack for a result, so its intent comes from
        // getNextStartedActivityForResult.
        MulticardGalleryActivity pack = Robolectric.buildActivity(MulticardGalleryActivity.class,
                shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
        Net.until(() -> Screen.texts(pack).contains("Pray for those who travel."));
        assertTrue(Screen.texts(pack).containsAll(List.of("Pray for those who welcome them.", "Pray for the churches that send them.")));

        // Download-all first asks where the cards should go. Item 0 is the suggested list,
        // formatted with "Mission", and choosing it leads to the subject picker.
        shadowOf(pack).clickMenuItem(R.id.action_download_all);
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pack.getString(R.string.Select_category_action_Suggested, "Mission"),
                where.getListView().getAdapter().getItem(0).toString());
        shadowOf(where).clickOnItem(0);

        ShadowActivity.IntentForResult pick = shadowOf(pack).getNextStartedActivityForResult();
        assertEquals(SubjectSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        SubjectSelectorActivity selector = Robolectric.buildActivity(SubjectSelectorActivity.class, pick.intent).setup().get();
        // Both subjects are ticked before Done returns them. The result goes back to the pack,
        // which finishes once the cards are stored.
        Screen.click(selector, "Anna");
        Screen.click(selector, "Ben");
        shadowOf(selector).clickMenuItem(R.id.action_done);
        shadowOf(pack).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Net.until(pack::isFinishing);

        // Each subject must get all three cards in pack order. The subject name is the assertion
        // message, so a failure names the subject.
        for (Subject subject : mission.getSubjects()) {
            assertEquals(subject.getName(), List.of("Pray for those who travel.", "Pray for those who welcome them.",
                    "Pray for the churches that send them."), texts(subject));
        }
    }

    @Test
    public void addsAnEncryptedPrayerPackToTheSubjectItWasOpenedFrom() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        // Fixtures.list keeps the order the names were given, so index 1 is Ben, the subject
        // opened below.
        Subject ben = family.getSubjects().get(1);
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        cards.findViewById(R.id.add_card_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // a prayer pack
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(cards).getNextStartedActivityForResult().intent).setup().get();
        Net.until(() -> Boolean.TRUE.equals(gallery.gallery.downloaded));

        Screen.click(gallery, "Psalms for the week");
        MulticardGalleryActivity pack = Robolectric.buildActivity(MulticardGalleryActivity.class,
                shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
        Net.until(() -> Screen.texts(pack).contains("The Lord is my shepherd."));
        shadowOf(pack).clickMenuItem(R.id.action_download_all);
        // No picker appears here: opened for a subject, download-all goes straight to that subject
        // and the pack finishes.
        Net.until(pack::isFinishing);

        // Ben's existing card stays first, and the pack's three cards follow in pack order.
        assertEquals(List.of("Pray for Ben", "The Lord is my shepherd.", "Be still, and know.", "The Lord is my light."),
                texts(ben));
    }

    @Test
    public void aMissingPackShowsAnErrorCardInsteadOfPrayers() throws Exception {
        AppHost.start();
        MulticardGalleryActivity pack = Robolectric.buildActivity(MulticardGalleryActivity.class,
                Net.openLink("prayermate://prayerpack/1/packs/missing.html")).setup().get();
        // A missing pack is reported as an error card inside the pack view, not as a dialog.
        Net.until(() -> Screen.texts(pack).contains("Error downloading content"));
    }

    @Test
    public void aPaidPackShowsOnlyAPurchaseCardWithThePriceAndTheTapOpensThePurchase() throws Exception {
        AppHost.start();
        MulticardGalleryActivity pack = Robolectric.buildActivity(MulticardGalleryActivity.class,
                Net.openLink("prayermate://prayerpack/1/packs/bought_pack.html")).setup().get();
        // The expected purchase label has the price formatted in, so the wait ends only once the
        // priced card shows.
        String buy = pack.getString(R.string.IAP_Book_Purchase_for_Amount, "$1.99");
        Net.until(() -> Screen.texts(pack).contains(buy));
        assertFalse(Screen.texts(pack).contains("Pray for the spring."));

        // Taps the purchase card by its text, searching from the window's decor view; the
        // BillingClient log shows the tap reached billing.
        CardsTest.tapCard(pack.getWindow().getDecorView(), buy);
        Net.until(() -> !ShadowLog.getLogsForTag("BillingClient").isEmpty());
        assertFalse(Screen.texts(pack).contains("Pray for the spring.")); // cancelled: nothing unlocks
    }

    /**
     * resetCards runs before getCards, so the list reflects the stored cards in order after the
     * download.
     */
    static List<String> texts(Subject subject) {
        List<String> texts = new ArrayList<>();
        subject.resetCards();
        for (Card card : subject.getCards()) {
            texts.add(card.getText());
        }
        return texts;
    }
}
