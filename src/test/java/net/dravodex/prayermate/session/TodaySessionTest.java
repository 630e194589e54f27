/*
 * Runs one prayer session end to end on the SessionData lists and checks which slides the main
 * pager shows, and in what order. The first test starts from the start-praying button, reads the
 * upcoming-items overview, then visits every later page. The second opens a session for one feed
 * subject through the intent that a subject's "pray now" sends. Each user action is followed by
 * s.settle() before any view is read, so the slides exist when they are inspected.
 */
package net.dravodex.prayermate.session;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.slides.EmptySubjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2: today's session, from "start praying" to the closing slides. */
@RunWith(RobolectricTestRunner.class)
public class TodaySessionTest {

    @Test
    public void startPrayingShowsTheOverviewThenEachSubjectThenTheClosingSlides() throws Exception {
        new SessionData();
        Session s = Session.start();

        s.main.findViewById(R.id.button_start_praying).performClick();
        s.settle();
        // Page 1 is the coming-up overview; subject slides begin at page 2, which is where the
        // loop below starts.
        assertEquals(1, s.main.mViewPager.getCurrentItem());
        ListAdapter comingUp = ((ListView) s.currentSlide().getView().findViewById(R.id.upcoming_items)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < comingUp.getCount(); i++) {
            // String.valueOf turns a null label into "null" instead of throwing, so a missing
            // label fails the list comparison rather than the test setup.
            rows.add(String.valueOf(((Item2) comingUp.getItem(i)).label));
        }
        // Family's subjects come before Church's, each in creation order, and Cara is listed even
        // though she has no cards.
        assertEquals(List.of("Anna", "Ben", "Cara", "Dave", "Eve"), rows);

        List<String> slides = new ArrayList<>();
        // Slides without a subject_title view are recorded by class name only, which is how the
        // closing slides appear in the expected list.
        for (int page = 2; page < s.main.mViewPager.getAdapter().getCount(); page++) {
            s.showPage(page);
            Fragment slide = s.currentSlide();
            TextView title = slide.getView().findViewById(R.id.subject_title);
            slides.add(slide.getClass().getSimpleName() + (title != null ? " " + title.getText() : ""));
            // getText() returns a CharSequence, so contentEquals is used instead of equals.
            if (title != null && "Cara".contentEquals(title.getText())) {
                // Cara has no cards: her slide holds the header and the "add something" row only.
                assertEquals(2, ((RecyclerView) slide.getView().findViewById(R.id.cards)).getAdapter().getItemCount());
            }
        }
        // Each subject gets exactly one SubjectFragment whatever its card count, including Dave
        // with his two stacked cards, and three closing slides follow the last subject.
        assertEquals(List.of("SubjectFragment Anna", "SubjectFragment Ben", "SubjectFragment Cara",
                "SubjectFragment Dave", "SubjectFragment Eve",
                "BlessingFragment", "NewSessionFragment", "FinalFragment"), slides);
    }

    @Test
    public void aFeedSubjectWithoutCardsGetsTheEmptySlide() throws Exception {
        SessionData data = new SessionData();
        Subject reading = Subject.createSubject(AppHost.app(), false);
        reading.setName("Daily reading");
        reading.setCategory(data.family);
        // A card-less subject with a feed gets EmptySubjectFragment, whereas the card-less Cara
        // above still gets a SubjectFragment.
        reading.setFeed(Feed.createFeed(AppHost.app()));
        reading.update();
        Session s = Session.start();

        // What a subject's "pray now" sends (SubjectActionController, GalleryDetailsActivity).
        Intent prayNow = new Intent(s.main, MainActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtra("subject_ids", new long[] {reading.getId()});
        // newIntent hands the intent to the activity that is already running, as a second launch
        // would.
        s.controller.newIntent(prayNow);
        s.settle();

        // The pager skips the overview and lands on page 2, the first subject slide.
        assertEquals(2, s.main.mViewPager.getCurrentItem());
        Fragment slide = s.currentSlide();
        assertEquals(EmptySubjectFragment.class, slide.getClass());
        assertEquals(s.main.getString(R.string.No_cards_for_feed),
                ((TextView) slide.getView().findViewById(R.id.subject_text)).getText().toString());
    }
}
