/*
 * Checks that a boot broadcast re-arms alarms for stored reminders and for event cards whose time
 * is still ahead. Reminders and events are stored with no alarm set. The broadcast is then sent
 * and all loopers are settled. Finally, each alarm held by the shadow alarm manager is reduced to
 * a string of its kind, id and time, and the strings are compared as a sorted list.
 */
package net.dravodex.prayermate.scheduling;

import static net.dravodex.prayermate.scheduling.Drive.scheduled;
import static net.dravodex.prayermate.scheduling.Drive.settle;
import static net.dravodex.prayermate.scheduling.Drive.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Reminder;
import net.dravodex.prayermate.orm.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/** D5: after the device starts, every reminder and future event alert is armed again. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootBroadcastArmsRemindersAndFutureEvents() throws Exception {
        // Exact alarms are allowed so that the app's scheduling reaches the shadow alarm manager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context app = AppHost.app();
        for (int hour : new int[] {7, 20}) {
            Reminder reminder = Reminder.createReminder(app);
            reminder.setHour(hour);
            // Both reminders share the same day mask and differ only in hour, which is what the
            // final check reads.
            reminder.setDayOfTheWeekMask(508);
            reminder.update();
        }
        Subject grace = subject(Drive.list("Work", "Grace"), "Grace");
        Date now = new Date();
        // The second event is already over, so it is not armed again.
        Card interview = event(grace, "Interview", PMDateHelper.dateByAddingDaysTo(now, 2));
        event(grace, "Lunch", PMDateHelper.dateByAddingDaysTo(now, -1));
        // Storing the records alone must arm nothing, so every alarm seen later comes from the
        // broadcast.
        assertTrue(scheduled().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            Intent ring = shadowOf(alarm.operation).getSavedIntent();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // An event is identified by event_id and compared at its exact trigger time. A
            // reminder is identified by reminder_id and compared only by the hour of its trigger.
            armed.add(ring.hasExtra("event_id") ? "event " + ring.getLongExtra("event_id", 0) + " at " + alarm.triggerAtTime
                    : "reminder " + ring.getLongExtra("reminder_id", 0) + " at " + at.get(Calendar.HOUR_OF_DAY));
        }
        // Sorting makes the check independent of arming order. The string "event" sorts before
        // "reminder", and "reminder 1 at 7" sorts before "reminder 2 at 20".
        armed.sort(null);
        assertEquals(List.of("event " + interview.getId() + " at " + interview.getEventTime().getTime(),
                "reminder 1 at 7", "reminder 2 at 20"), armed);
    }

    /**
     * Creates a card with an event time and its event reminder turned on, then saves it and
     * returns it so the caller can read its id and time.
     */
    private static Card event(Subject subject, String title, Date at) {
        Card card = Card.createCardForSubject(AppHost.app(), subject, 1);
        card.setTitle(title);
        card.setEventTime(at);
        card.setEventReminder(true);
        card.update();
        return card;
    }
}
