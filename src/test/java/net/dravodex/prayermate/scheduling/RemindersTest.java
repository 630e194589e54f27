/*
 * Drives the reminder feature end to end under Robolectric. Reminders stored before day masks
 * existed are given the every-day mask when the app starts. The settings screens then add, edit
 * and delete reminders through the editor dialog. Firing a booked alarm is checked to post a
 * notification and to book the next alarm. The single test walks one shared state in order, so
 * each step relies on the database and the shadow alarm manager as the step before left them. The
 * helpers read that state back as day masks, sorted alarm times and the list row text for a time.
 */
package net.dravodex.prayermate.scheduling;

import static net.dravodex.prayermate.scheduling.Drive.scheduled;
import static net.dravodex.prayermate.scheduling.Drive.settle;
import static net.dravodex.prayermate.scheduling.Drive.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Reminder;
import net.dravodex.prayermate.settings.AdvancedActivity;
import net.dravodex.prayermate.settings.RemindersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** D3: daily reminders set in the settings, rung by AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday, DAY_BUTTONS[today - 1] is
     * today's button and DAY_BUTTONS[today % 7] is the next day's, wrapping Saturday round to
     * Sunday.
     */
    private static final int[] DAY_BUTTONS = {R.id.button_day_sunday, R.id.button_day_monday, R.id.button_day_tuesday,
            R.id.button_day_wednesday, R.id.button_day_thursday, R.id.button_day_friday, R.id.button_day_saturday};

    @Test
    public void remindersAreAddedEditedDeletedAndRing() throws Exception {
        // Lets the app's exact-alarm check pass in the shadow alarm manager, so reminders are
        // booked as alarms that the test can read back.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context app = AppHost.app();
        // Two reminders (06:45 and 00:00) saved before day masks existed; the start gives them the
        // every-day mask.
        Reminder early = Reminder.createReminder(app);
        early.setHour(6);
        early.setMinute(45);
        early.update();
        // Left at its default time; this is the midnight reminder that is deleted later.
        Reminder.createReminder(app);
        MainActivity main = AppHost.start();
        // 508 has bits 2 to 8 set: each Calendar day d (1 for Sunday to 7 for Saturday) takes bit
        // d + 1, so 4 + 8 + ... + 256 = 508, which is every day.
        assertEquals(List.of(508, 508), masks());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings is opened for a result, so its intent comes from the started-for-result record,
        // not the plain started-activity queue.
        AdvancedActivity settings = Robolectric.buildActivity(AdvancedActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        tap(settings.getListView(), app.getString(R.string.Manage_reminders_title));
        RemindersActivity reminders = Robolectric.buildActivity(RemindersActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // A new reminder with every day switched off is not saved; then today and the day after.
        tap(reminders.getListView(), app.getString(R.string.Reminders_add_reminder));
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each button toggles its day, so clicking all seven switches off every day the new
        // reminder started with.
        for (int button : DAY_BUTTONS) {
            editor.findViewById(button).performClick();
        }
        editor.findViewById(R.id.btnSet).performClick();
        // Set with no day chosen keeps the dialog open and saves nothing, so the count stays at
        // the two older reminders.
        assertTrue(editor.isShowing());
        assertEquals(2, Reminder.getReminders(app).size());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        editor.findViewById(DAY_BUTTONS[today - 1]).performClick();
        // today % 7 is the next day's index: on Saturday (7) it is 0, which is Sunday.
        editor.findViewById(DAY_BUTTONS[today % 7]).performClick();
        ((TimePicker) editor.findViewById(R.id.timePicker1)).setCurrentHour(21);
        ((TimePicker) editor.findViewById(R.id.timePicker1)).setCurrentMinute(15);
        editor.findViewById(R.id.btnSet).performClick();
        settle();

        // The 06:45 reminder moves to 06:50; the midnight one is deleted.
        tap(reminders.getListView(), rowFor(reminders, 6, 45));
        editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TimePicker) editor.findViewById(R.id.timePicker1)).setCurrentMinute(50);
        editor.findViewById(R.id.btnSet).performClick();
        settle();
        tap(reminders.getListView(), rowFor(reminders, 0, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();

        // The new reminder's mask holds only today's and tomorrow's bits. With today Saturday (7),
        // that is 2 << 7 = 256 plus 2 << 1 = 4, giving 260.
        assertEquals(List.of(508, (2 << today) | (2 << (today % 7 + 1))), masks());
        // One alarm for each remaining reminder; the deleted midnight reminder leaves none.
        assertEquals(List.of("06:50", "21:15"), alarmTimes());

        // The 21:15 alarm rings: a notification on the reminders channel, and the alarm is booked
        // again for tomorrow.
        Calendar tomorrow = Calendar.getInstance();
        // The expected next trigger is today's date at exactly 21:15:00.000 moved one day on,
        // because tomorrow is in the reminder's mask.
        tomorrow.set(Calendar.HOUR_OF_DAY, 21);
        tomorrow.set(Calendar.MINUTE, 15);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // alarmAt(21) picks the 21:15 alarm, since 06:50 is the only other one.
        Drive.alarms().fireAlarm(alarmAt(21));
        settle();
        // Reads the first notification the shadow notification manager holds.
        Notification rung = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("net.dravodex.prayermate.channels.reminders", rung.getChannelId());
        assertEquals(app.getString(R.string.Reminder_time_to_pray), shadowOf(rung).getContentText());
        Intent opens = shadowOf(rung.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Still two alarms: the fired one is booked again rather than a new one added beside it.
        assertEquals(List.of("06:50", "21:15"), alarmTimes());
        assertEquals(tomorrow.getTimeInMillis(), alarmAt(21).triggerAtTime);
    }

    /**
     * Returns the first booked alarm whose trigger falls in the given hour of the local day, and
     * fails the test with an AssertionError when none does.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmAt(int hour) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            if (at.get(Calendar.HOUR_OF_DAY) == hour) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm at " + hour);
    }

    /**
     * Day masks of all reminders, in the order Reminder.getReminders returns them.
     */
    private static List<Integer> masks() {
        List<Integer> masks = new ArrayList<>();
        for (Reminder reminder : Reminder.getReminders(AppHost.app())) {
            masks.add(reminder.getDayOfTheWeekMask());
        }
        return masks;
    }

    /**
     * Formats each booked trigger as zero-padded HH:mm, so 6:50 becomes 06:50, and sorts the list
     * so the comparison does not depend on booking order.
     */
    private static List<String> alarmTimes() {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            times.add(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        times.sort(null);
        return times;
    }

    /**
     * Builds the row text for a time with the activity's time format, which follows the 12- or
     * 24-hour setting, so 06:45 may read as 6:45 AM; only the time part of the Calendar is
     * formatted.
     */
    private static String rowFor(RemindersActivity reminders, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return android.text.format.DateFormat.getTimeFormat(reminders).format(time.getTime());
    }
}
