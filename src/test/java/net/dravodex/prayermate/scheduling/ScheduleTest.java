/*
 * Sets three subjects of one list to the three scheduling modes, each through the subject's
 * settings screen and its schedule editor. It then checks what was stored and which subjects
 * today's rebuilt session holds. The settings screen opens each editor for a result, and answer
 * presses Done on the editor and feeds that result back. Anna's weekly days leave out today, Ben's
 * dates and Cara's days of the month include it, and Dan keeps no schedule.
 */
package net.dravodex.prayermate.scheduling;

import static net.dravodex.prayermate.scheduling.Drive.choose;
import static net.dravodex.prayermate.scheduling.Drive.settle;
import static net.dravodex.prayermate.scheduling.Drive.subject;
import static net.dravodex.prayermate.scheduling.Drive.tapDates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.DateSelectorActivity;
import net.dravodex.prayermate.activities.DayOfMonthScheduleActivity;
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
import org.robolectric.shadows.ShadowToast;

/** D1: a subject's schedule by days of the week, by dates and by days of the month. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void schedulesChosenInSubjectSettingsDecideTodaysSession() throws Exception {
        // The list whose subjects Anna, Ben, Cara and Dan are looked up below.
        Category family = Drive.list("Family", "Anna", "Ben", "Cara", "Dan");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.launch()).setup();
        settle();
        Calendar now = Calendar.getInstance();
        // 0 for Sunday to 6 for Saturday, the same numbering the weekly list rows and the bits of
        // the stored mask use here.
        int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        // Midnight at the start of today, the form in which dates are tapped and read back.
        Date today = PMDateHelper.midnightThisMorning();

        // Anna: the two weekdays after today; Done with no day chosen is refused first.
        SubjectSettingsActivity settings = settingsFor(main.get(), subject(family, "Anna"));
        // Choosing the weekly mode starts the weekly editor for a result, which is read back on
        // the next line.
        choose(settings, settings.getListView(), settings.getString(R.string.Subj_settings_Scheduling_mode), R.id.scheduling_mode_day_of_week);
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        DayOfWeekScheduleActivity week = Robolectric.buildActivity(DayOfWeekScheduleActivity.class, asked.intent).setup().get();
        // Done with no day ticked shows a validation toast and leaves the editor open.
        shadowOf(week).clickMenuItem(R.id.action_done);
        assertEquals(week.getString(R.string.Day_of_week_Validation_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(week.isFinishing());
        // The two days after today, wrapping past Saturday: with weekday 5 (Friday) the rows are 6
        // and 0.
        shadowOf(week.getListView()).performItemClick((weekday + 1) % 7);
        shadowOf(week.getListView()).performItemClick((weekday + 2) % 7);
        answer(settings, asked, week);

        // Ben: today and a date later on.
        settings = settingsFor(main.get(), subject(family, "Ben"));
        choose(settings, settings.getListView(), settings.getString(R.string.Subj_settings_Scheduling_mode), R.id.scheduling_mode_date);
        asked = shadowOf(settings).getNextStartedActivityForResult();
        DateSelectorActivity dates = Robolectric.buildActivity(DateSelectorActivity.class, asked.intent).setup().get();
        tapDates(dates, today, PMDateHelper.dateByAddingDaysTo(today, 5));
        answer(settings, asked, dates);

        // Cara: today's day of the month and another.
        settings = settingsFor(main.get(), subject(family, "Cara"));
        choose(settings, settings.getListView(), settings.getString(R.string.Subj_settings_Scheduling_mode), R.id.scheduling_mode_day_of_month);
        asked = shadowOf(settings).getNextStartedActivityForResult();
        DayOfMonthScheduleActivity month = Robolectric.buildActivity(DayOfMonthScheduleActivity.class, asked.intent).setup().get();
        // Row dayOfMonth - 1 is today. Row dayOfMonth % 28 is the day after, wrapping to day 1
        // after the 28th, so on the 28th rows 27 and 0 are ticked.
        shadowOf(month.getListView()).performItemClick(dayOfMonth - 1);
        shadowOf(month.getListView()).performItemClick(dayOfMonth % 28);
        answer(settings, asked, month);

        Subject anna = subject(family, "Anna");
        // The mode value stored after choosing the weekly schedule.
        assertEquals(1, anna.getSchedulingMode());
        // One bit for each chosen day, at its weekday number: with weekday 5 the mask is (1 << 6)
        // | (1 << 0) = 65.
        assertEquals((1 << ((weekday + 1) % 7)) | (1 << ((weekday + 2) % 7)), anna.getDayOfTheWeekMask().intValue());
        assertEquals(List.of(today, PMDateHelper.dateByAddingDaysTo(today, 5)),
                subject(family, "Ben").getDateSchedules(settings));
        List<Integer> days = subject(family, "Cara").getDayOfMonthSchedules(settings);
        // Row dayOfMonth % 28 stands for day dayOfMonth % 28 + 1, and the days come back in
        // ascending order: on the 28th the pair is [1, 28], and on the 10th it is [10, 11].
        assertEquals(List.of(Math.min(dayOfMonth, dayOfMonth % 28 + 1), Math.max(dayOfMonth, dayOfMonth % 28 + 1)), days);

        // Back on the session screen the session is built again, without Anna.
        main.pause().resume();
        settle();
        List<String> session = new ArrayList<>();
        for (Subject subject : main.get().getSessionSubjects()) {
            session.add(subject.getName());
        }
        // Sorted so the check does not depend on session order.
        session.sort(null);
        assertEquals(List.of("Ben", "Cara", "Dan"), session);
    }

    /**
     * Opens the subject settings for one subject, named by its id in the sid extra.
     */
    static SubjectSettingsActivity settingsFor(MainActivity main, Subject subject) {
        return Robolectric.buildActivity(SubjectSettingsActivity.class,
                new Intent(main, SubjectSettingsActivity.class).putExtra("sid", subject.getId())).setup().get();
    }

    /** Presses Done on the schedule screen and hands its result back to the subject settings. */
    static void answer(SubjectSettingsActivity settings, ShadowActivity.IntentForResult asked, Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_done);
        // Done must finish with RESULT_OK. The editor's result intent is then delivered to the
        // settings screen against the original request, and settle lets the save finish.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle();
    }
}
