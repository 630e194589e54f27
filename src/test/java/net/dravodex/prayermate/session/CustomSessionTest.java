/*
 * Checks the two ways of making a session limited to chosen lists. One starts from the
 * custom-session button on a slide and goes through the list picker. The other starts from the
 * Pray now entry of a list's share menu in the lists overview. In both, the new session reaches
 * the singleTop session screen as a started intent, which the test hands to the controller with
 * newIntent before reading the rebuilt session's subjects.
 */
package net.dravodex.prayermate.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.CustomSessionActivity;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.slides.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A3: a session of chosen lists, from the overview or from a list's "pray now". */
@RunWith(RobolectricTestRunner.class)
public class CustomSessionTest {

    @Test
    public void aCustomSessionPraysOnlyTheChosenLists() throws Exception {
        new SessionData();
        Session s = Session.start();
        // The slide shown on page 1 carries the custom session button.
        s.showPage(1);

        s.currentSlide().getView().findViewById(R.id.custom_session_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(s.main).getNextStartedActivityForResult();
        CustomSessionActivity picker = Robolectric.buildActivity(CustomSessionActivity.class, pick.intent).setup().get();
        ListView lists = picker.findViewById(android.R.id.list);
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            Object row = lists.getAdapter().getItem(i);
            // Only Item2 rows carry a label. contentEquals compares it as any CharSequence, and
            // every row labelled Church is ticked.
            if (row instanceof Item2 && "Church".contentEquals(((Item2) row).label)) {
                shadowOf(lists).performItemClick(i);
            }
        }
        shadowOf(picker).clickMenuItem(R.id.action_done);
        // The picker's result is fed back to the session screen. The intent that screen then
        // starts is handed back to it with newIntent.
        shadowOf(s.main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        s.settle();
        s.controller.newIntent(shadowOf(s.main).getNextStartedActivity());
        s.settle();

        assertEquals(List.of("Dave", "Eve"), names(s.main.getSessionSubjects()));
        // The rebuilt session opens on page 1 with the reset control shown.
        assertEquals(1, s.main.mViewPager.getCurrentItem());
        assertEquals(View.VISIBLE, s.currentSlide().getView().findViewById(R.id.reset_session).getVisibility());
    }

    @Test
    public void aListsPrayNowPraysAllOfThatList() throws Exception {
        SessionData data = new SessionData();
        Session s = Session.start();

        s.main.findViewById(R.id.lists_button_image).performClick();
        ListsOverviewActivity lists = Robolectric.buildActivity(ListsOverviewActivity.class,
                shadowOf(s.main).getNextStartedActivityForResult().intent).setup().get();
        s.settle();
        View share = null;
        for (Fragment page : lists.getSupportFragmentManager().getFragments()) {
            // Picks the overview page for the Family list by its category_id argument.
            if (page instanceof ListFragment && page.getArguments().getLong("category_id") == data.family.getId()) {
                share = page.getView().findViewById(R.id.list_share_button);
            }
        }
        // A long press on the share button opens a menu whose first entry is Pray now.
        share.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(lists.getString(R.string.Pray_now), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        s.controller.newIntent(shadowOf(lists).getNextStartedActivity());
        s.settle();

        // Every subject of that list, in session order.
        assertEquals(List.of("Anna", "Ben", "Cara"), names(s.main.getSessionSubjects()));
    }

    /**
     * Subject names in the given order; NewSessionTest uses this too.
     */
    static List<String> names(List<Subject> subjects) {
        List<String> names = new ArrayList<>();
        for (Subject subject : subjects) {
            names.add(subject.getName());
        }
        return names;
    }
}
