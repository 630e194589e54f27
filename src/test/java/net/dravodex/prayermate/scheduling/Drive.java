/*
 * Shared helpers for the scheduling tests. They build lists of subjects with one card each, find
 * subjects and list rows by label, simulate taps, long-press menu choices and calendar taps, and
 * read the alarms held by Robolectric's alarm manager shadow. Each helper that simulates a user
 * action ends with settle, so any work posted by the action has run before the caller checks
 * results.
 */
package net.dravodex.prayermate.scheduling;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PMCaldroidFragment;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Input for the scheduling tests, and the taps a user makes on the app's list rows and calendar. */
final class Drive {

    private Drive() {
    }

    /**
     * Each named subject gets one card reading "Pray for " plus its name. The list is saved before
     * its subjects so they can point to it.
     */
    static Category list(String name, String... subjects) {
        Category list = Category.createCategory();
        list.setName(name);
        list.update();
        for (String subjectName : subjects) {
            Subject subject = Subject.createSubject(AppHost.app(), false);
            subject.setName(subjectName);
            subject.setCategory(list);
            subject.update();
            Card card = Card.createCardForSubject(AppHost.app(), subject, 0);
            card.setText("Pray for " + subjectName);
            card.update();
        }
        return list;
    }

    /**
     * Matches by exact name and returns the first match. When nothing matches it fails the test
     * instead of returning null.
     */
    static Subject subject(Category list, String name) {
        for (Subject subject : list.getSubjects()) {
            if (name.equals(subject.getName())) {
                return subject;
            }
        }
        throw new AssertionError("no subject " + name);
    }

    /** Runs every looper (main and the session worker) until nothing is left to do. */
    static void settle() {
        // Runs three passes, because idling one looper can post new work to another looper that
        // was already idled in the same pass.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Returns the position of the first adapter item whose label matches, and expects every item
     * to be an Item2. Using contentEquals lets the label be any CharSequence.
     */
    private static int row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.contentEquals(((Item2) list.getAdapter().getItem(i)).label)) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the row with this label. */
    static void tap(ListView list, String label) {
        shadowOf(list).performItemClick(row(list, label));
        settle();
    }

    /** Long-presses the row with this label and picks menuId from its context menu. */
    static void choose(FragmentActivity activity, ListView list, String label, int menuId) {
        // The row position is the only meaningful field in this menu info; the target view is null
        // and the id is 0.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row(list, label), 0);
        // RoboMenuItem is subclassed so that getMenuInfo returns the row info, the way a long
        // press attaches it to the chosen item.
        activity.onContextItemSelected(new RoboMenuItem(menuId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        settle();
    }

    /** Taps the day cells of the Caldroid calendar that the activity shows. */
    static void tapDates(FragmentActivity activity, Date... dates) {
        PMCaldroidFragment calendar = (PMCaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.calendar_fragment);
        // The current pager item modulo 4 picks which of the calendar's date-grid fragments is on
        // screen.
        DateGridFragment shown = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % 4);
        GridView month = shown.getGridView();
        for (Date date : dates) {
            // Dates are looked up in the shown grid's own list of days, so a date outside that
            // grid gives -1 and fails the test.
            int cell = shown.getGridAdapter().getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(date));
            if (cell < 0) {
                throw new AssertionError("no cell for " + date);
            }
            // The cell's view is built from the adapter and passed with the cell index as both
            // position and id.
            month.performItemClick(month.getAdapter().getView(cell, null, month), cell, cell);
        }
        settle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    static List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return alarms().getScheduledAlarms();
    }
}
