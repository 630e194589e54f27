/*
 * Checks that search started from the lists overview page leaves out lists marked hidden. The test
 * makes one visible list and one hidden list, reaches the overview through the main screen's lists
 * button and confirms that the search menu item is visible there. It then starts SearchActivity
 * from that menu item and types a query that matches names in both lists, so that only the names
 * from the visible list should come back.
 */
package net.dravodex.prayermate.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.SearchActivity;
import net.dravodex.prayermate.activities.SearchTest;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListsOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** G2: the lists index page's search, which looks through the lists shown there. */
@RunWith(RobolectricTestRunner.class)
public class ListIndexSearchTest {

    @Test
    public void searchFromTheIndexPageLeavesOutHiddenLists() throws Exception {
        AppHost.installProviders();
        Fixtures.list("Family", "Anna", "Dan");
        // Hannah contains "an", so the query below would match her if hidden lists were searched;
        // that makes her the real check.
        Category hidden = Fixtures.list("Old list", "Hannah");
        hidden.setVisible(false);
        // update() stores the hidden flag so the overview and search read it from the database.
        hidden.update();
        MainActivity main = AppHost.start();
        main.findViewById(R.id.lists_button_image).performClick();
        // The overview is started for a result, so its intent comes from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        ListsOverviewActivity lists = Robolectric.buildActivity(ListsOverviewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Runs the work the overview posted during setup before its menu is built.
        shadowOf(Looper.getMainLooper()).idle();
        // A RoboMenu lets the test call onCreateOptionsMenu directly and inspect the search item.
        RoboMenu menu = new RoboMenu(lists);
        lists.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.search_option).isVisible());

        shadowOf(lists).clickMenuItem(R.id.search_option);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(lists).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.search_box)).setText("an");

        // "an" matches Anna and Dan from the visible list; Hannah, from the hidden list, must not
        // appear.
        assertEquals(List.of("Anna", "Dan"), SearchTest.shown((RecyclerView) search.findViewById(R.id.search_results_recycler)));
    }
}
