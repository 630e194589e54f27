/*
 * Drives the feed directory through the gallery screen, from the top level down to one feed. A
 * GalleryActivity is built from an intent that carries the directory address and the "FeedGallery"
 * type, and it lists categories plus featured feeds. Tapping a category starts a second
 * GalleryActivity limited to that category. Tapping a feed there starts GalleryDetailsActivity
 * with the feed's JSON address. Each screen is built from the intent the previous one started, so
 * the clicks and builds must run in this order.
 */
package net.dravodex.prayermate.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs with a 1000dp-tall screen configuration, which gives the lists room for more rows than the
 * default height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FeedGalleryTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void listsCategoriesAndFeaturedFeedsThenACategorysFeeds() throws Exception {
        MainActivity main = AppHost.start();
        // the feed directory as a category's "See all categories" entry opens it
        Intent directory = new Intent(main, GalleryActivity.class)
                .putExtra("url", FeedGallery.feedGalleryUrl(main)).putExtra("type", "FeedGallery");
        GalleryActivity feeds = Robolectric.buildActivity(GalleryActivity.class, directory).setup().get();
        // The directory is downloaded, so the test waits for a known category before reading the
        // screen. "Church news" being absent shows that a category's own feeds are not listed at
        // the top level.
        Net.until(() -> Screen.texts(feeds).contains("Church life"));
        List<String> texts = Screen.texts(feeds);
        assertTrue(texts.containsAll(List.of("Mission", "Church life", "Daily prayer", "Reading plan")));
        assertFalse(texts.contains("Church news"));

        Screen.click(feeds, "Church life");
        // The intent the category tap started is fed to a new GalleryActivity. That view lists its
        // own feeds and a "See all categories" entry, but not "Daily prayer".
        GalleryActivity category = Robolectric.buildActivity(GalleryActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
        Net.until(() -> Screen.texts(category).contains("Church news"));
        assertTrue(Screen.texts(category).containsAll(List.of("Reading plan", "See all categories")));
        assertFalse(Screen.texts(category).contains("Daily prayer"));

        Screen.click(category, "Church news");
        Intent details = shadowOf(category).getNextStartedActivity();
        // The details screen is checked only through the intent that started it; it is never built
        // here.
        assertEquals(GalleryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("https://cards.regional-storage.example/feeds/church_news.json", details.getStringExtra("feed_url"));
    }
}
