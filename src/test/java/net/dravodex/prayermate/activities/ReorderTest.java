/*
 * Tests drag reordering of subjects within a list, on the reorder screen opened from the list's
 * menu, and of whole lists in the lists overview. Each check reads the order back from the
 * database instead of from the views, so it proves the order was saved. row climbs from a text
 * view to the direct child of the list, so drags act on whole rows.
 */
package net.dravodex.prayermate.activities;

import static net.dravodex.prayermate.Fixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.ListsTestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReorderTest {

    /**
     * Reloads the category by its id so the names come back in the order that was saved.
     */
    static List<String> names(Category list) {
        List<String> names = new ArrayList<>();
        for (Subject subject : Category.getCategory(list.getId()).getSubjects()) {
            names.add(subject.getName());
        }
        return names;
    }

    @Test
    public void dragsASubjectUpThenSortsTheList() throws Exception {
        Category family = Fixtures.list("Family", "Ben", "Anna", "Carl");
        Fragment page = ListsTestAccess.openListMenu(family, "Change the subject order");
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        ReorderActivity reorder = Robolectric.buildActivity(ReorderActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View list = reorder.findViewById(R.id.recycler_view);
        View carl = row(list, "Carl");
        // Dragging Carl by its handle onto Ben's row, which is first, gives Carl, Ben, Anna from
        // the starting order Ben, Anna, Carl.
        Fixtures.drag(list, carl, row(list, "Ben"), carl.findViewById(R.id.drag_handle));
        assertEquals(List.of("Carl", "Ben", "Anna"), names(family));
        // A drop on the heading row (as the drag helper reports it) moves nothing.
        ReorderActivity.ItemTouchHelperAdapter rows = (ReorderActivity.ItemTouchHelperAdapter) ((RecyclerView) list).getAdapter();
        rows.onItemMove(3, 0);
        // onMoveComplete follows the move as the drag helper would, so whatever the adapter does
        // at the end of a drag still runs.
        rows.onMoveComplete();
        assertEquals(List.of("Carl", "Ben", "Anna"), names(family));

        // Tapping the sort row puts the names in alphabetical order.
        Fixtures.tap(list, "Sort alphabetically");
        assertEquals(List.of("Anna", "Ben", "Carl"), names(family));
    }

    @Test
    public void dragsAListUpInTheIndex() throws Exception {
        Fixtures.list("Family", "Anna");
        Fixtures.list("Church", "Carl");
        Fixtures.list("Friends", "Dan");
        View index = ListsTestAccess.openLists().findViewById(R.id.lists_overview_recycler);
        // No handle view is passed for overview rows; dropping Friends onto Church puts Friends
        // above Church.
        Fixtures.drag(index, row(index, "Friends"), row(index, "Church"), null);
        List<String> names = new ArrayList<>();
        for (Category list : Category.getVisibleCategories()) {
            names.add(list.getName());
        }
        assertEquals(List.of("Family", "Friends", "Church"), names);
    }

    static View row(View list, String text) {
        View view = withText(list, text);
        // withText must find the text somewhere inside list; otherwise the climb runs past the
        // root to a null parent and throws.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
