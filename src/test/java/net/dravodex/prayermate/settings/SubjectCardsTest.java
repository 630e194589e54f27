package net.dravodex.prayermate.settings;

import static net.dravodex.prayermate.Fixtures.withText;
import static net.dravodex.prayermate.settings.ListsOverviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.activities.PrayerMateURLActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubjectCardsTest {

    /** Opens the list from the app's start and taps the subject to reach its card page. */
    public static SubjectCardsActivity openSubject(Category list, String name) throws Exception {
        Fragment page = ListsOverviewTest.openList(list);
        Fixtures.tap(page.getView(), name);
        // The tap only records the started intent, which is used to build the card page.
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        SubjectCardsActivity cards = Robolectric.buildActivity(SubjectCardsActivity.class, next).setup().get();
        idle();
        return cards;
    }

    @Test
    public void showsTheCardsOfTheSubjectTappedInItsList() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        SubjectCardsActivity cards = openSubject(family, "Ben");
        // Only the tapped subject's card text is in the pager.
        assertNotNull(withText(cards.mViewPager, "Pray for Ben"));
        assertNull(withText(cards.mViewPager, "Pray for Anna"));
    }

    @Test
    public void opensASubjectFromItsLinkButNotFromAnUnknownOne() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Subject ben = family.getSubjects().get(1);
        ben.setSyncID("subject-ben"); // as cloud sync names it
        ben.update();
        AppHost.installProviders();
        // The link carries the subject's sync id, not its database id, in the id parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prayermate://subject?id=" + ben.getSyncID()));
        PrayerMateURLActivity opener = Robolectric.buildActivity(PrayerMateURLActivity.class, link).setup().get();
        idle();
        Intent next = shadowOf(opener).getNextStartedActivity();
        // The opener turns the sync id into the database id in the "sid" extra; the default of -1
        // makes a missing extra fail.
        assertEquals(ben.getId().longValue(), next.getLongExtra("sid", -1));
        SubjectCardsActivity cards = Robolectric.buildActivity(SubjectCardsActivity.class, next).setup().get();
        idle();
        assertNotNull(withText(cards.mViewPager, "Pray for Ben"));

        link = new Intent(Intent.ACTION_VIEW, Uri.parse("prayermate://subject?id=nobody"));
        opener = Robolectric.buildActivity(PrayerMateURLActivity.class, link).setup().get();
        idle();
        // For an unknown id, nothing is started and the opener finishes.
        assertNull(shadowOf(opener).getNextStartedActivity());
        assertTrue(opener.isFinishing());
    }
}
