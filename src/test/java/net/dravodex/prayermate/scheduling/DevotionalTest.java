/*
 * Exercises feed notifications end to end through the Flutter method channel. Two devotional feeds
 * each have a reading dated today, the new interface is opened, and the test plays the Dart side
 * to switch one feed's notifications on and off. Switching on must arm one daily alarm at 07:30,
 * and firing that alarm must post a notification for the switched-on feed. Switching off must
 * remove the alarm, so a late ring posts nothing new. The isUsingNewUI preference is set before
 * the app starts because the main activity then starts the Flutter activity, which the test builds
 * from that intent.
 */
package net.dravodex.prayermate.scheduling;

import static net.dravodex.prayermate.scheduling.Drive.scheduled;
import static net.dravodex.prayermate.scheduling.Drive.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.preference.PreferenceManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** D6: daily notifications of a devotional feed, switched on and off from the app's new interface. */
@RunWith(RobolectricTestRunner.class)
public class DevotionalTest {

    @Test
    public void feedNotificationsRingAt730UntilSwitchedOff() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context app = AppHost.app();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isUsingNewUI", true).commit();
        Category feeds = Drive.list("Devotions");
        // Psalms was subscribed first, so it would come first if its switched-off notifications counted.
        feedSubject(feeds, "Psalms", "Psalm 23", PMDateHelper.hoursAgo(2));
        Subject proverbs = feedSubject(feeds, "Proverbs", "Proverbs 3", PMDateHelper.oneHourAgo());
        MainActivity main = AppHost.start();
        PMFlutterActivity ui = Robolectric.buildActivity(PMFlutterActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // No alarm exists until notifications are enabled from the Dart side.
        assertTrue(scheduled().isEmpty());

        callFromDart(ui, "enableFeedNotifications", Map.of("subjectId", proverbs.getId().toString()));
        assertEquals(1, scheduled().size());
        ShadowAlarmManager.ScheduledAlarm daily = scheduled().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        // The time is compared in minutes since midnight: 7 × 60 + 30 = 450, which is 07:30.
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // The days_of_the_week extra is read from the intent saved inside the alarm's
        // PendingIntent.
        assertEquals(508, shadowOf(daily.operation).getSavedIntent().getIntExtra("days_of_the_week", 0));

        // It rings with today's reading of the feed that was switched on.
        PendingIntent ring = daily.operation;
        Drive.alarms().fireAlarm(daily);
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must be for Proverbs, even though Psalms was subscribed
        // earlier.
        Notification rung = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Proverbs", shadowOf(rung).getContentTitle());
        assertEquals("Proverbs 3", shadowOf(rung).getContentText());

        // Switched off, the alarm is gone; one that rings late finds nothing to show.
        callFromDart(ui, "disableFeedNotifications", Map.of("subjectId", proverbs.getId().toString()));
        assertTrue(scheduled().isEmpty());
        // Sending the saved PendingIntent stands for an alarm that was already due when
        // notifications were switched off.
        ring.send();
        settle();
        assertEquals(1, shadowOf(notifications).size());
        // The count is still one and the notification is the same object, so the late ring posted
        // nothing.
        assertSame(rung, shadowOf(notifications).getAllNotifications().get(0));
    }

    /** A subscribed feed's subject with a reading scheduled for today. */
    private static Subject feedSubject(Category list, String name, String reading, Date subscribed) {
        // Builds the feed, then the subject, then the card, because the subject links to the saved
        // feed and the card to the saved subject.
        Feed feed = Feed.createFeed(AppHost.app());
        feed.setName(name);
        feed.setSubscribedAt(subscribed);
        feed.update();
        Subject subject = Subject.createSubject(AppHost.app(), false);
        subject.setName(name);
        subject.setCategory(list);
        subject.setFeed(feed);
        subject.update();
        Card card = Card.createCardForSubject(AppHost.app(), subject, 0);
        card.setTitle(reading);
        // Midnight this morning plus 3,600,000 ms (one hour) dates the reading at 01:00 today.
        card.setFeedScheduleDate(new Date(PMDateHelper.midnightThisMorning().getTime() + 3_600_000L));
        card.update();
        return subject;
    }

    /** Plays the Dart side: one method call on the app's channel, answered before this returns. */
    private static void callFromDart(PMFlutterActivity ui, String method, Object arguments) throws InterruptedException {
        // Held in an array so the anonymous callback can set it. Error and notImplemented fail the
        // test at once by throwing.
        final boolean[] answered = new boolean[1];
        ui.getFlutterEngine().getDartExecutor().callFromDart("PrayerMateChannel/get", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answered[0] = true;
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        throw new AssertionError(message);
                    }

                    @Override
                    public void notImplemented() {
                        throw new AssertionError(method);
                    }
                });
        // Polls up to 200 times, settling the loopers and sleeping 10 ms each round, so the reply
        // has about two seconds of sleep plus the settle time to arrive.
        for (int i = 0; i < 200 && !answered[0]; i++) {
            settle();
            Thread.sleep(10);
        }
        // The method name becomes the failure message if no answer came.
        assertTrue(method, answered[0]);
    }
}
