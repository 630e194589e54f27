/*
 * Covers GalleryDetailsActivity opened from feed links, and PrayerMateURLActivity given a missing
 * feed. One test subscribes a free news feed into a chosen list and then unsubscribes it. It also
 * subscribes a reading plan with a start date chosen from a dialog, and tries a paid feed whose
 * purchase ends unpaid. The other test opens a link to a missing feed, expects the fetch-failed
 * dialog, and after confirming sees the opener finish without starting anything. The helpers build
 * a details screen from a link, complete the list-picker round trip and read the latest dialog
 * title.
 */
package net.dravodex.prayermate.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;


import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.activities.PrayerMateURLActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryDetailsActivityTest {

    @Rule
    public final TestRule content = Net.content();

    /**
     * The JSON address that Feed.findFeed uses to look up the news subscription; it backs the
     * church_news html link opened below.
     */
    private static final String NEWS = "https://cards.regional-storage.example/feeds/church_news.json";
    /**
     * The JSON address for the reading plan's subscription lookup, behind the reading_plan html
     * link.
     */
    private static final String PLAN = "https://cards.regional-storage.example/feeds/reading_plan.json";

    @Test
    public void subscribesWithAndWithoutAStartDateAndUnsubscribesButCannotBuy() throws Exception {
        AppHost.start();
        Category family = Category.createCategory();
        family.setName("Family");
        family.update();

        GalleryDetailsActivity news = open("prayermate://feed/1/feeds/church_news.html");
        ImageView logo = news.findViewById(R.id.details_logo_image);
        // The logo loading as a bitmap is taken as the sign that the details have arrived before
        // the screen's texts are read.
        Net.until(() -> logo.getDrawable() instanceof BitmapDrawable);
        // a free feed from another publisher shows the publisher disclaimer, not a price
        assertTrue(Screen.texts(news).contains(news.getString(R.string.Gallery_details_publisher_disclaimer)));
        assertFalse(Screen.texts(news).contains(news.getString(R.string.Paid_content)));
        // Subscribing starts the list picker and pickList completes it. Afterwards a subscribed
        // dialog shows, the feed's subject sits in Family, subscribedAt is set and no plan start
        // date is stored.
        Screen.click(news, news.getString(R.string.new_subject_subscribe));
        pickList(news, "Family");
        assertEquals(news.getString(R.string.Feed_view_Subscribed_title), latestDialogTitle());
        Feed subscribed = Feed.findFeed(news, NEWS);
        assertEquals("Family", subscribed.getSubject(news).getCategory().getName());
        assertNotNull(subscribed.getSubscribedAt());
        assertNull(subscribed.getPrayerPlanStartDate());

        // Unsubscribing clears subscribedAt on the stored feed, which is read after refresh, and
        // the button goes back to subscribe.
        Screen.click(news, news.getString(R.string.Subj_settings_Unsubscribe));
        subscribed.refresh();
        assertNull(subscribed.getSubscribedAt());
        assertTrue(Screen.texts(news).contains(news.getString(R.string.new_subject_subscribe)));

        GalleryDetailsActivity plan = open("prayermate://feed/1/feeds/reading_plan.html");
        Screen.click(plan, plan.getString(R.string.new_subject_subscribe));
        // The reading plan asks a question before the list picker opens. Item 1 is the choice that
        // leaves a start date stored, as the check after pickList confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickList(plan, "Family");
        assertNotNull(Feed.findFeed(plan, PLAN).getPrayerPlanStartDate());

        GalleryDetailsActivity paid = open("prayermate://feed/1/feeds/premium_devotions.html");
        // The purchase label is formatted with an empty amount and trimmed, which gives its fixed
        // part. The final check then looks for a text starting with it, whatever price follows.
        String buy = paid.getString(R.string.IAP_Purchase_for_Amount, "").trim();
        Screen.click(paid, buy);
        Net.until(() -> true);
        // the purchase ends unpaid: nothing is subscribed and the page still offers to buy
        assertNull(Feed.findFeed(paid, "https://cards.regional-storage.example/feeds/premium_devotions.json"));
        assertTrue(Screen.texts(paid).stream().anyMatch(text -> text.startsWith(buy)));
    }

    @Test
    public void aLinkToAMissingFeedSaysSoAndOpensNoDetails() throws Exception {
        AppHost.start();
        // Earlier starts are cleared, so the final null check proves the opener started nothing.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("prayermate://feed/1/feeds/missing.html"));
        PrayerMateURLActivity opener = Robolectric.buildActivity(PrayerMateURLActivity.class, view).setup().get();
        String failed = opener.getString(R.string.feed_gallery_feed_fetch_failed_title);
        // The null check comes first because no dialog may exist yet while the fetch is still
        // running.
        Net.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && failed.equals(latestDialogTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Net.until(opener::isFinishing);
        assertNull(shadowOf(opener).getNextStartedActivity());
    }

    /**
     * Net.openLink turns the link into an intent, which is built straight into
     * GalleryDetailsActivity, so the link must lead to the details screen.
     */
    private static GalleryDetailsActivity open(String link) throws Exception {
        Intent details = Net.openLink(link);
        return Robolectric.buildActivity(GalleryDetailsActivity.class, details).setup().get();
    }

    /**
     * Reads the picker start that the details screen asked for, picks the named list in a
     * CategorySelectorActivity, and returns its result code and intent to the details screen under
     * the same intent.
     */
    private static void pickList(GalleryDetailsActivity details, String list) {
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CategorySelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        CategorySelectorActivity selector = Robolectric.buildActivity(CategorySelectorActivity.class, pick.intent).setup().get();
        Screen.click(selector, list);
        shadowOf(details).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Net.until(() -> true);
    }

    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
