/*
 * Follows one subject, Dave, from the upcoming list on the first slide, through a rotation of his
 * card stack, to the next page. At each step it checks the prayed marks stored on the cards and on
 * the subject. It then restarts the app and checks that the prayed subject is remembered. The card
 * list is read once at the start, and its entries are checked after the clicks.
 */
package net.dravodex.prayermate.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A5: a stack's top card, then a subject and the cards on show, marked prayed and kept. */
@RunWith(RobolectricTestRunner.class)
public class MarkPrayedTest {

    @Test
    public void prayedMarksAreStoredAndKeptAcrossARestart() throws Exception {
        new SessionData();
        Session s = Session.start();
        Subject dave = Subject.getQueryBuilder(s.main).where(SubjectDao.Properties.Name.eq("Dave")).unique();
        List<Card> stack = dave.getCards();

        s.showPage(1);
        // Row 3 of the upcoming list opens Dave's slide.
        shadowOf((ListView) s.currentSlide().getView().findViewById(R.id.upcoming_items)).performItemClick(3);
        s.settle();
        assertEquals(dave, s.main.getCurrentSubject());
        RecyclerView cards = s.currentSlide().getView().findViewById(R.id.cards);
        // The right arrow in the second child of the card list rotates the stack. The card that
        // was on top before, stack[0], is marked prayed and the next card is not.
        View rotate = cards.getChildAt(1).findViewById(R.id.right_arrow);
        rotate.performClick();
        assertNotNull(stack.get(0).getLastPrayed());
        assertNull(stack.get(1).getLastPrayed());

        // Moving past the subject stamps it with the session start and records a prayed time.
        s.showPage(s.main.mViewPager.getCurrentItem() + 1);
        assertEquals(s.main.getSessionStartedAt(), dave.getSchedulingTimestamp());
        assertNotNull(dave.getLastPrayedAnyCard());
        // The card on top after the rotation is the one on show when the user moved on.
        assertEquals(0, stack.get(0).getSeenCount());
        assertEquals(1, stack.get(1).getSeenCount());

        // After a restart the prayed mark survives, and page 1 receives Dave's id as its only
        // prayed subject.
        Session again = s.restart();
        assertTrue(again.main.isSubjectPrayed(dave.getId()));
        again.showPage(1);
        assertArrayEquals(new long[] {dave.getId()}, again.currentSlide().getArguments().getLongArray("prayed_subject_ids"));
    }
}
