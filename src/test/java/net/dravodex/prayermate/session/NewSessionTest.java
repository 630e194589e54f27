/*
 * Limits a session to two subjects, walks to the new-session slide and checks both choices there.
 * Back to start keeps the same subjects on page 1. A new session gives two other subjects and
 * empties the prayed set.
 */
package net.dravodex.prayermate.session;

import static net.dravodex.prayermate.session.CustomSessionTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4: from the new-session slide, the same session again or a new one. */
@RunWith(RobolectricTestRunner.class)
public class NewSessionTest {

    @Test
    public void theSameSessionAgainOrANewOneWithoutThePrayedSubjects() throws Exception {
        new SessionData();
        // commit writes the preference before the session screen is built, so the session holds
        // two subjects.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putInt("sessionItemCount", 2).commit();
        Session s = Session.start();
        List<String> first = names(s.main.getSessionSubjects());
        assertEquals(2, first.size());

        // The new-session slide is the second to last page.
        int newSessionSlide = s.main.mViewPager.getAdapter().getCount() - 2;
        // Each page is shown in turn, so the subjects are passed one by one; the new session then
        // leaves these ones out.
        for (int page = 1; page <= newSessionSlide; page++) {
            s.showPage(page);
        }
        s.currentSlide().getView().findViewById(R.id.back_to_start_label).performClick();
        s.settle();
        assertEquals(1, s.main.mViewPager.getCurrentItem());
        assertEquals(first, names(s.main.getSessionSubjects()));

        s.showPage(newSessionSlide);
        s.currentSlide().getView().findViewById(R.id.new_session_button).performClick();
        s.settle();
        assertEquals(1, s.main.mViewPager.getCurrentItem());
        List<String> second = names(s.main.getSessionSubjects());
        assertEquals(2, second.size());
        // None of the first session's names appear in the second.
        assertTrue(Collections.disjoint(first, second));
        assertTrue(s.main.getPrayedSubjects().isEmpty());
    }
}
