/*
 * Sets subject options through the settings screens, then checks what the scheduler does with them
 * when the main screen resumes. The session size preference is 2. Dan's top priority and Eve's
 * seven-day schedule, which becomes the same priority, fill both places. Cara's archive date is
 * already past, so she moves to the archive list, while Ben's future date leaves him in place.
 * Each settings or chooser screen is built from the intent the previous one started for a result,
 * and its result is handed back by hand with receiveResult.
 */
package net.dravodex.prayermate.scheduling;

import static net.dravodex.prayermate.scheduling.Drive.choose;
import static net.dravodex.prayermate.scheduling.Drive.settle;
import static net.dravodex.prayermate.scheduling.Drive.subject;
import static net.dravodex.prayermate.scheduling.Drive.tap;
import static net.dravodex.prayermate.scheduling.Drive.tapDates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.DateSelectorActivity;
import net.dravodex.prayermate.activities.DayOfWeekScheduleActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** D2: priority and auto-archive date, set in subject settings and applied by the scheduler. */
@RunWith(RobolectricTestRunner.class)
public class PriorityArchiveTest {

    @Test
    public void everyTimeSubjectsFillTheSessionAndPastDatesArchive() throws Exception {
        // Limits a session to two subjects, so only the two every-time subjects can fill it.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putInt("sessionItemCount", 2).commit();
        Category friends = Drive.list("Friends", "Anna", "Ben", "Cara", "Dan", "Eve");
        Date today = PMDateHelper.midnightThisMorning();
        // The calendar offers no past day, so Cara's date is made for the test.
        Subject cara = subject(friends, "Cara");
        cara.setAutoArchiveDate(PMDateHelper.dateByAddingDaysTo(today, -1));
        cara.update();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.launch()).setup();
        settle();

        // Dan is prayed for every time, from the priority menu.
        SubjectSettingsActivity settings = ScheduleTest.settingsFor(main.get(), subject(friends, "Dan"));
        // Picks the 10000 priority level from the context menu of the priority row; the final
        // checks expect that level.
        choose(settings, settings.getListView(), settings.getString(R.string.Subj_settings_Priority), R.id.priority_level_10000);

        // Eve gets all seven weekdays, which the day screen turns into "every time" when confirmed.
        settings = ScheduleTest.settingsFor(main.get(), subject(friends, "Eve"));
        choose(settings, settings.getListView(), settings.getString(R.string.Subj_settings_Scheduling_mode), R.id.scheduling_mode_day_of_week);
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        DayOfWeekScheduleActivity week = Robolectric.buildActivity(DayOfWeekScheduleActivity.class, asked.intent).setup().get();
        // Taps each of the seven weekday rows.
        for (int day = 0; day < 7; day++) {
            shadowOf(week.getListView()).performItemClick(day);
        }
        shadowOf(week).clickMenuItem(R.id.action_done);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Saving with every day selected shows the full-week message, and its positive button
        // confirms the switch.
        assertEquals(week.getString(R.string.Day_of_week_Validation_full), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The settings screen gets the day screen's own result code and data, as it would after a
        // real return.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());

        // Ben is to be archived tomorrow: one tap on the calendar answers at once.
        settings = ScheduleTest.settingsFor(main.get(), subject(friends, "Ben"));
        tap(settings.getListView(), settings.getString(R.string.Subj_settings_Auto_archive));
        asked = shadowOf(settings).getNextStartedActivityForResult();
        DateSelectorActivity calendar = Robolectric.buildActivity(DateSelectorActivity.class, asked.intent).setup().get();
        tapDates(calendar, PMDateHelper.dateByAddingDaysTo(today, 1));
        // A single date tap finishes the date chooser with no separate done step.
        assertTrue(calendar.isFinishing());
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());

        assertEquals(10000, subject(friends, "Dan").getPriorityLevel());
        assertEquals(10000, subject(friends, "Eve").getPriorityLevel());
        // After the full-week switch, Eve's scheduling mode reads 0 and her priority is 10000,
        // like Dan's.
        assertEquals(0, subject(friends, "Eve").getSchedulingMode());
        assertEquals(PMDateHelper.dateByAddingDaysTo(today, 1), subject(friends, "Ben").getAutoArchiveDate());

        // Pausing and resuming the main screen makes it rebuild the session, and archive dates are
        // applied before the checks below.
        main.pause().resume();
        settle();
        List<String> session = new ArrayList<>();
        for (Subject subject : main.get().getSessionSubjects()) {
            session.add(subject.getName());
        }
        // Sorted, because the order in which the session lists subjects is not under test.
        session.sort(null);
        assertEquals(List.of("Dan", "Eve"), session);
        // Clears the list's cached subjects so that the next getSubjects reads them again after
        // the archive move.
        friends.resetSubjects();
        assertEquals(Category.getArchiveCategory().getId(), Subject.getSubject(AppHost.app(), cara.getId()).getCategoryId());
        assertFalse(friends.getSubjects().contains(cara));
        // Five subjects minus the archived Cara leaves four, with Ben still among them.
        assertEquals(4, friends.getSubjects().size());
    }
}
