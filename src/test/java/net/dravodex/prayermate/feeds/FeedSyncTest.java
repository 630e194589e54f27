/*
 * Checks the background feed sync that starts with the app. Before start-up, a valid feed and a
 * malformed feed are subscribed into a "Mission" list, and the valid feed's subject gets a stale
 * card whose permalink the feed no longer carries. Once the sync broadcasts its
 * session-invalidation action, that subject must hold exactly the two downloaded cards, the feed
 * must have an ETag, and the subject must gain a photo. Clearing the last-synced time and
 * requesting a manual sync must then send a conditional request, answered 304, that carries that
 * ETag. The malformed feed must keep being fetched in full and must give no cards.
 */
package net.dravodex.prayermate.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.stubs.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedSyncTest {

    @Rule
    public final TestRule content = Net.content();

    /**
     * The valid feed's address; ContentServer logs requests by path only, which is why the checks
     * below match on the path.
     */
    private static final String DAILY = "https://feeds.example/daily_prayer.json";
    /**
     * The malformed feed's address; it is subscribed the same way as the valid one.
     */
    private static final String BROKEN = "https://feeds.example/broken_feed.json";

    @Test
    public void theSyncJobTheAppStartsDownloadsFeedsIntoCardsAndAsksAgainConditionally() throws Exception {
        // The list, both subscriptions and the stale card are all stored before AppHost.start, so
        // the sync that the start-up triggers finds them already in place.
        AppHost.installProviders();
        Category mission = Category.createCategory();
        mission.setName("Mission");
        mission.update();
        GalleryFeed daily = new GalleryFeed("Daily prayer");
        daily.url = Uri.parse(DAILY);
        Feed feed = Feed.subscribe(AppHost.app(), daily, mission.getId(), null);
        GalleryFeed broken = new GalleryFeed("Broken feed");
        broken.url = Uri.parse(BROKEN);
        Feed brokenFeed = Feed.subscribe(AppHost.app(), broken, mission.getId(), null);
        Subject subject = feed.getSubject(AppHost.app());
        // The stale card's permalink is not among the feed's items, so the card being removed
        // shows up as the subject holding only the two downloaded texts.
        Card stale = Card.createCardForSubject(AppHost.app(), subject, 0);
        stale.setPermalink("daily-0");
        stale.setText("An item the feed no longer has.");
        stale.update();

        AppHost.start();
        // the sync ends by telling the screens to build a new session
        Net.until(() -> broadcast("net.dravodex.prayermate.invalidateSession"));
        assertEquals(List.of("Pray for the team travelling this week.", "Pray for the translators finishing the gospel."),
                texts(subject));
        // refresh reloads the feed row, so the ETag that the sync saved is visible on this object.
        feed.refresh();
        assertNotNull(feed.getRemoteETag());
        // The subject is reloaded inside the condition, because the copy loaded before the sync
        // would not show the attached photo.
        Net.until(() -> {
            subject.refresh();
            return subject.hasAttachedPhoto();
        });

        // Clearing lastSynced and saving it makes the manual sync ask for the feed again. That
        // request must carry the saved ETag as If-None-Match and get a 304.
        feed.setLastSynced(null);
        feed.update();
        SyncAdapter.requestManualSync(AppHost.app(), null);
        Net.until(() -> ContentServer.requests().stream()
                .anyMatch(r -> r.path.equals("/daily_prayer.json") && r.status == 304));
        // The first 304 in the log is taken to be the daily feed's conditional request, since the
        // broken feed never has a validator to send.
        assertEquals(feed.getRemoteETag(), ContentServer.requests().stream()
                .filter(r -> r.status == 304).findFirst().get().ifNoneMatch);

        // the malformed feed gave no cards and kept no validators, so it is asked for in full again
        Net.until(() -> brokenAsked().size() >= 2);
        // Every fetch of the broken feed, the repeat included, must be a full 200 with no
        // If-None-Match, and its subject must stay empty.
        assertTrue(brokenAsked().stream().allMatch(r -> r.status == 200 && r.ifNoneMatch == null));
        assertEquals(List.of(), texts(brokenFeed.getSubject(AppHost.app())));
    }

    /**
     * Filters ContentServer's recorded requests to those for the broken feed's path, in the order
     * they were logged.
     */
    private static List<ContentServer.Request> brokenAsked() {
        return ContentServer.requests().stream().filter(r -> r.path.equals("/broken_feed.json")).collect(Collectors.toList());
    }

    /**
     * resetCards runs before getCards, so the texts reflect what the sync stored, in the subject's
     * card order.
     */
    private static List<String> texts(Subject subject) {
        List<String> texts = new ArrayList<>();
        subject.resetCards();
        for (Card card : subject.getCards()) {
            texts.add(card.getText());
        }
        return texts;
    }

    /**
     * Scans every broadcast the application has sent so far and returns true on the first one with
     * the given action, false otherwise.
     */
    private static boolean broadcast(String action) {
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
