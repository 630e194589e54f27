/*
 * Covers the lists screen: an index page, one page per list and a suggestions page, plus the
 * helpers that reach it from the app's start. openLists taps the main screen's lists button and
 * builds the activity from the captured intent; openList then taps a list on the index and finds
 * its page among the fragment manager's fragments. The page numbers in the tests follow that
 * layout, index first and suggestions last.
 */
package net.dravodex.prayermate.settings;

import static net.dravodex.prayermate.Fixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.slides.ListFragment;
import org.robolectric.shadows.ShadowDialog;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsOverviewTest {

    static ListsOverviewActivity openLists() throws Exception {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.lists_button_image).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ListsOverviewActivity lists = Robolectric.buildActivity(ListsOverviewActivity.class, next).setup().get();
        // This idles the looper just as idle() does, so the screen has built its pages before it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return lists;
    }

    /** Opens the lists screen from the app's start and taps the list on the index. */
    static Fragment openList(Category list) throws Exception {
        ListsOverviewActivity lists = openLists();
        Fixtures.tap(lists.findViewById(R.id.lists_overview_recycler), list.getName());
        for (Fragment page : lists.getSupportFragmentManager().getFragments()) {
            // A page is matched by its "category_id" argument against the list's id, and the first
            // match is returned.
            if (page instanceof ListFragment && page.getArguments().getLong("category_id") == list.getId()) {
                return page;
            }
        }
        throw new AssertionError("no page for " + list.getName());
    }

    /**
     * Runs every task queued on the main looper, which the other settings tests call after each
     * click.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesTheIndexEachListAndTheSuggestions() throws Exception {
        Fixtures.list("Family", "Anna", "Ben");
        Fixtures.list("Church", "Carl");
        ListsOverviewActivity lists = openLists();
        // With two lists the pager holds 4 pages: the index, Family, Church and suggestions.
        assertEquals(4, lists.mViewPager.getAdapter().getCount());
        View index = lists.findViewById(R.id.lists_overview_recycler);
        Fixtures.tap(index, "Church");
        // Tapping Church on the index jumps to its page, page 2.
        assertEquals(2, lists.mViewPager.getCurrentItem());
        assertNotNull(withText(lists.mViewPager, "Carl"));
        lists.mViewPager.setCurrentItem(1);
        idle();
        assertNotNull(withText(lists.mViewPager, "Ben"));
        // The suggestions page is only shown and idled, with nothing asserted about it.
        lists.mViewPager.setCurrentItem(3);
        idle();
    }

    @Test
    public void addsASuggestedListAndANamedOne() throws Exception {
        Fixtures.list("Family", "Anna", "Ben");
        ListsOverviewActivity lists = openLists();
        lists.findViewById(R.id.add_list_button).performClick();
        idle();
        // With one list, the add button goes to page 2, the suggestions page after the index and
        // Family.
        assertEquals(2, lists.mViewPager.getCurrentItem());
        Fixtures.tap(lists.mViewPager, "Daily Prayer");
        // Family stays at index 0, so the new suggested list is at index 1.
        Category daily = Category.getVisibleCategories().get(1);
        assertEquals("Daily Prayer", daily.getName());
        assertEquals("default_cat_image_daily_bread", daily.getAttachments().get(0).getResourceName());
        // Adding a list adds a page: index, Family, Daily Prayer and suggestions.
        assertEquals(4, lists.mViewPager.getAdapter().getCount());

        lists.mViewPager.setCurrentItem(3);
        idle();
        // Once added, Daily Prayer is no longer offered as a suggestion, while My Studies still
        // is.
        assertNull(withText(lists.findViewById(R.id.all_list_fragment), "Daily Prayer"));
        assertNotNull(withText(lists.findViewById(R.id.all_list_fragment), "My Studies"));
        lists.findViewById(R.id.add_own_list_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_category_title)).setText("Friends");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Friends", Category.getVisibleCategories().get(2).getName());

        lists.findViewById(R.id.add_own_list_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling adds nothing, leaving Family, Daily Prayer and Friends.
        assertEquals(3, Category.getVisibleCategories().size());
    }
}
