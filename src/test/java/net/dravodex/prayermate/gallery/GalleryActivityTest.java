/*
 * Covers GalleryActivity for three cases: the help gallery, broken or missing galleries, and paid
 * sections. The help gallery, opened through FeedbackActivity.getHelp, lists its sections and
 * downloads every prayer into a list chosen in CategorySelectorActivity. The gallery is paused and
 * stopped while the picker is open, as it would be when another screen covers it. Broken and
 * missing gallery links both show the download-problem message and finish the activity once
 * confirmed. A paid section shows only its purchase row with the price, and tapping it reaches the
 * billing client without unlocking anything.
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
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.activities.FeedbackActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void helpGalleryShowsItsSectionsAndDownloadsAllIntoAList() throws Exception {
        // The Family list is stored before the gallery opens, so the list picker can offer it.
        MainActivity main = AppHost.start();
        Category family = Category.createCategory();
        family.setName("Family");
        family.update();
        FeedbackActivity.getHelp(main, null);
        ActivityController<GalleryActivity> controller =
                Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        GalleryActivity gallery = controller.get();
        // downloaded is a Boolean compared against TRUE, so a null value before the download ends
        // counts as not yet downloaded.
        Net.until(() -> Boolean.TRUE.equals(gallery.gallery.downloaded));

        List<String> texts = Screen.texts(gallery);
        assertTrue(texts.containsAll(List.of("Getting started", "Morning prayer", "Evening prayer",
                "Night prayer", "About lists", "Download all prayers", "Packs, feeds and more", "Week of thanks")));
        // An entry the gallery holds but must leave off the list on this device.
        assertFalse(texts.contains("Only on other phones"));

        Screen.click(gallery, "Download all prayers");
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(CategorySelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        controller.pause().stop(); // the list picker covers the gallery, as on a device
        CategorySelectorActivity selector = Robolectric.buildActivity(CategorySelectorActivity.class, pick.intent).setup().get();
        Screen.click(selector, "Family");
        // restart, then the delivered result, then resume follows Android's order for returning
        // from a picked result, so onActivityResult arrives while the gallery is started but not
        // yet resumed.
        controller.restart();
        shadowOf(gallery).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        controller.resume();
        String done = gallery.getString(R.string.Feed_gallery_Download_prayer_success_title);
        Net.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        // Collects "subject: text" pairs from the Family list. The expected result is one subject
        // per prayer, each with one card, in gallery order.
        List<String> cards = new ArrayList<>();
        for (Subject subject : family.getSubjects()) {
            for (Card card : subject.getCards()) {
                cards.add(subject.getName() + ": " + card.getText());
            }
        }
        assertEquals(List.of("Morning prayer: Lord, guide this day.", "Evening prayer: Lord, keep us this night.",
                "Night prayer: Give rest to the weary."), cards);
    }

    @Test
    public void aMalformedOrMissingGalleryShowsAnErrorAndClosesWhenDismissed() throws Exception {
        AppHost.start();
        // Both links run through the same loop because each must end the same way: the problem
        // message, then finishing once OK is tapped.
        for (String link : new String[] {"prayermate://gallery/1/broken.html", "prayermate://gallery/1/missing.html"}) {
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, Net.openLink(link)).setup().get();
            String problem = gallery.getString(R.string.feed_gallery_problem_downloading_feed);
            Net.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && problem.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Net.until(gallery::isFinishing);
        }
    }

    @Test
    public void aPaidSectionShowsOnlyItsPurchaseRowWithThePriceAndTheTapOpensThePurchase() throws Exception {
        AppHost.start();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                Net.openLink("prayermate://gallery/1/books.html")).setup().get();
        // Waits for the priced purchase row. The free sections must then show, while "Collected
        // prayers", the paid section's content, must not.
        Net.until(() -> Screen.texts(gallery).contains("Purchase for $1.99"));
        List<String> texts = Screen.texts(gallery);
        assertTrue(texts.containsAll(List.of("Free books", "Mission pack", "Bought books")));
        assertFalse(texts.contains("Collected prayers"));

        Screen.click(gallery, "Purchase for $1.99");
        // A BillingClient log entry is the sign that the tap reached the billing library. The
        // purchase does not complete, so the locked entry stays hidden.
        Net.until(() -> !ShadowLog.getLogsForTag("BillingClient").isEmpty());
        assertFalse(Screen.texts(gallery).contains("Collected prayers")); // cancelled: nothing unlocks
    }
}
