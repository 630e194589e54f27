/*
 * Checks that a subject backed by a daily plan feed offers a past-entries screen that lists only
 * the entries before today and opens a chosen one in the card gallery. The test makes a list and
 * subscribes it to a feed that started two days back, then opens the subject's Past entries menu
 * item through SubjectSettingsTest.openSubjectMenu. Each screen is built by hand from the intent
 * the previous screen started, and Net.until waits for entries that load after the screen is set
 * up.
 */
package net.dravodex.prayermate.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPastEntriesActivityTest {

    /**
     * JUnit only applies a rule held in a public field; Net.content() builds the rule that wraps
     * every test in this class.
     */
    @Rule
    public final TestRule content = Net.content();

    @Test
    public void aPlanFeedsSubjectOffersItsPastEntriesWhichListThoseAlreadyPastAndOpenOne() throws Exception {
        // Done before any Category or Feed is written, since every later step creates or reads
        // stored rows.
        AppHost.installProviders();
        Category family = Category.createCategory();
        family.setName("Family");
        // update() stores the renamed category before the feed is subscribed to its id.
        family.update();
        GalleryFeed plan = new GalleryFeed("Reading plan");
        plan.url = Uri.parse("https://feeds.example/reading_plan.json");
        plan.notifyDaily = true; // a plan feed, as its gallery entry says
        // the plan started two days ago: its first two days are past entries, the third is today's
        Feed feed = Feed.subscribe(AppHost.app(), plan, family.getId(),
                PMDateHelper.dateByAddingDaysTo(PMDateHelper.midnightThisMorning(), -2));

        // Opens the subject named after the feed inside the Family list and picks the menu entry
        // labelled with the Past entries string; the resulting screen is then read from the
        // subject page's next started activity.
        SubjectCardsActivity cards = SubjectSettingsTest.openSubjectMenu(family, "Reading plan",
                AppHost.app().getString(R.string.Subj_settings_Past_entries));
        // Built from the intent the subject page started, so it gets the same extras the real
        // screen would.
        ViewPastEntriesActivity past = Robolectric.buildActivity(ViewPastEntriesActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        // The entries appear only after loading, so the test waits for the first past day before
        // reading the screen; without the wait the asserts would read an empty list.
        Net.until(() -> Screen.texts(past).contains("2024-01-01"));
        List<String> entries = Screen.texts(past);
        // The second past day must be listed, while the third day is today's entry and must be
        // left out.
        assertTrue(entries.contains("2024-01-02"));
        assertFalse(entries.contains("2024-01-03"));

        // Tapping the first past entry starts the gallery; the test builds it from that intent and
        // expects the entry's first card text on it.
        Screen.click(past, "2024-01-01");
        Intent entry = shadowOf(past).getNextStartedActivity();
        MulticardGalleryActivity shown = Robolectric.buildActivity(MulticardGalleryActivity.class, entry).setup().get();
        assertTrue(Screen.texts(shown).contains("Day 1: the beginning."));
    }
}
