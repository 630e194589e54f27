/*
 * Tests the recently prayed screen opened from the lists overview menu: subjects prayed within
 * about two months appear newest first, each under its month heading, while older or never-prayed
 * subjects are left out, and tapping a row opens that subject's cards with its "sid".
 */
package net.dravodex.prayermate.activities;

import static net.dravodex.prayermate.Fixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Date;

import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.ListsTestAccess;
import net.dravodex.prayermate.settings.SubjectCardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPrayedTest {

    /**
     * One day in milliseconds, held as a long so that multiplying by a day count stays in long
     * arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Test
    public void listsSubjectsPrayedInTheLastTwoMonthsNewestFirst() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben", "Carl", "Dan");
        // Anna, Ben and Carl are set to 3, 40 and 100 days ago and Dan is never set, so Carl (too
        // old) and Dan (no date) must not be listed.
        long[] daysAgo = {3, 40, 100};
        for (int i = 0; i < daysAgo.length; i++) {
            Subject subject = family.getSubjects().get(i);
            subject.setLastPrayedAnyCard(new Date(System.currentTimeMillis() - daysAgo[i] * DAY));
            subject.update();
        }
        ListsOverviewActivity lists = ListsTestAccess.openLists();
        shadowOf(lists).clickMenuItem(R.id.recently_prayed_option);
        Intent next = shadowOf(lists).getNextStartedActivity();
        RecentlyPrayedActivity recent = Robolectric.buildActivity(RecentlyPrayedActivity.class, next).setup().get();
        // Idling lets the screen load its rows before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = recent.getListView();
        assertNotNull(withText(rows, "Ben"));
        assertNull(withText(rows, "Carl"));
        assertNull(withText(rows, "Dan"));
        // Each under its month's heading: 3 and 40 days ago are always in different months.
        assertEquals(1, rows.getPositionForView(withText(rows, "Anna")));
        assertEquals(3, rows.getPositionForView(withText(rows, "Ben")));

        Fixtures.tap(rows, "Anna");
        Intent open = shadowOf(recent).getNextStartedActivity();
        assertEquals(SubjectCardsActivity.class.getName(), open.getComponent().getClassName());
        // The "sid" extra is Anna's id; a default of -1 makes a missing extra fail.
        assertEquals(family.getSubjects().get(0).getId().longValue(), open.getLongExtra("sid", -1));
    }
}
