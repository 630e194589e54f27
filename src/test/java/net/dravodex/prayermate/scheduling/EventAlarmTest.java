/*
 * Adds two event cards through the subject screen's add-content menu and the event editor. It then
 * checks that each event has one alarm armed at its exact event time, and that a fired alarm posts
 * a notification which opens the subject's cards. A list made invisible beforehand holds its own
 * event with a reminder, and that event must not appear among the armed alarms. The main screen is
 * paged to item 2 once. The editor is built each time from the intent the add menu started for a
 * result.
 */
package net.dravodex.prayermate.scheduling;

import static net.dravodex.prayermate.scheduling.Drive.scheduled;
import static net.dravodex.prayermate.scheduling.Drive.settle;
import static net.dravodex.prayermate.scheduling.Drive.subject;
import static net.dravodex.prayermate.scheduling.Drive.tapDates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.EventEditorActivity;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.slides.subject.SubjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D4: event cards with alerts, added from a subject's add-content menu. */
@RunWith(RobolectricTestRunner.class)
public class EventAlarmTest {

    @Test
    public void eventAlertRingsAndOpensItsSubject() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Subject grace = subject(Drive.list("Work", "Grace"), "Grace");
        // An alert in a hidden list rings for nobody.
        Category hidden = Drive.list("Old", "Hal");
        hidden.setVisible(false);
        hidden.update();
        Card old = Card.createCardForSubject(AppHost.app(), subject(hidden, "Hal"), 1);
        old.setTitle("Reunion");
        old.setEventTime(PMDateHelper.dateByAddingDaysTo(new Date(), 1));
        old.setEventReminder(true);
        old.update();
        MainActivity main = AppHost.start();
        // Settling lets the main screen finish loading before the pager is moved.
        settle();
        // Jumps to page 2 without animation, so that its slide is the visible subject fragment
        // openEventEditor looks for.
        main.mViewPager.setCurrentItem(2, false);
        settle();
        Date today = PMDateHelper.midnightThisMorning();

        // Done before a title is typed is refused.
        EventEditorActivity editor = openEventEditor(main);
        shadowOf(editor).clickMenuItem(R.id.action_done);
        // The refusal shows as a toast with the row placeholder text, and the editor stays open.
        assertEquals(editor.getString(R.string.Create_from_list_Row_placeholder), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Interview is set for tomorrow at 09:30 and Review for three days ahead at 18:30, because
        // saveEvent always sets minute 30.
        saveEvent(editor, "Interview", PMDateHelper.dateByAddingDaysTo(today, 1), 9);
        saveEvent(openEventEditor(main), "Review", PMDateHelper.dateByAddingDaysTo(today, 3), 18);

        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            // Each alarm's saved intent names its card by event_id. The card is loaded to compare
            // its time and collect its title.
            Card event = Card.getCard(AppHost.app(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("event_id", 0));
            assertEquals(event.getEventTime().getTime(), alarm.triggerAtTime);
            alarms.add(event.getTitle());
        }
        // Only these two titles appear, in this order, which shows the hidden list's Reunion was
        // not armed.
        assertEquals(List.of("Interview", "Review"), alarms);

        // The first alert rings once; tapping it opens Grace's cards.
        Drive.alarms().fireAlarm(scheduled().get(0));
        settle();
        Notification rung = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Grace", shadowOf(rung).getContentTitle());
        assertEquals("Interview", shadowOf(rung).getContentText());
        // After the ring, only one alarm is still scheduled.
        assertEquals(1, scheduled().size());
        // The notification's content intent is replayed into a new MainActivity, which must start
        // SubjectCardsActivity with Grace's id as the sid extra.
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class, shadowOf(rung.contentIntent).getSavedIntent()).setup().get();
        settle();
        Intent opened = shadowOf(tapped).getNextStartedActivity();
        assertEquals(SubjectCardsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(grace.getId().longValue(), opened.getLongExtra("sid", 0));
    }

    /** Taps the shown subject's add button and picks Event from the add-content menu. */
    private static EventEditorActivity openEventEditor(MainActivity main) {
        for (Fragment slide : main.getSupportFragmentManager().getFragments()) {
            // Only the fragment whose menu is visible is the slide on screen, and its add button
            // opens the add-content menu.
            if (slide instanceof SubjectFragment && slide.isMenuVisible()) {
                ((SubjectFragment) slide).addNewCardButtonOnClick();
            }
        }
        settle();
        // Item 2 of the add-content dialog is Event.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        settle();
        return Robolectric.buildActivity(EventEditorActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Types the title, picks the day, sets the hour with minute 30, clicks the event reminder
     * control and saves with the done item.
     */
    private static void saveEvent(EventEditorActivity editor, String title, Date day, int hour) {
        ((EditText) editor.findViewById(R.id.event_title)).setText(title);
        // The date comes from tapping the calendar, as a user would, not from setting it on the
        // card.
        tapDates(editor, day);
        ((TimePicker) editor.findViewById(R.id.timePicker1)).setCurrentHour(hour);
        ((TimePicker) editor.findViewById(R.id.timePicker1)).setCurrentMinute(30);
        editor.findViewById(R.id.event_reminder).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_done);
        settle();
    }
}
