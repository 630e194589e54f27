/*
 * Tests search opened from the main screen's menu: typing into the box filters subjects with the
 * best match first, clicking a result opens that subject's cards, and a query with no match
 * empties the results. shown lays out the results recycler at a fixed size so it creates the rows
 * it reads.
 */
package net.dravodex.prayermate.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G1: searching my subjects from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The names the results list shows, top to bottom. */
    public static List<String> shown(RecyclerView results) {
        // A RecyclerView attaches no rows until it is measured and laid out, so without this
        // getChildCount would be 0; only rows that fit in 1080 by 1920 are read.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.list_item_entry_title)).getText().toString());
        }
        return names;
    }

    @Test
    public void findsSubjectsBestMatchFirstAndOpensOne() throws Exception {
        AppHost.installProviders();
        Fixtures.list("Family", "Joanna", "Mary Anderson", "Anna", "Ben");
        MainActivity main = AppHost.start();
        shadowOf(main).clickMenuItem(R.id.search_option);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        EditText box = search.findViewById(R.id.search_box);
        RecyclerView results = search.findViewById(R.id.search_results_recycler);

        box.setText("an");
        // For "an", the expected order is Anna (the name starts with it), then Mary Anderson (a
        // later word starts with it), then Joanna (only inside a word); Ben has no match and is
        // left out.
        assertEquals(List.of("Anna", "Mary Anderson", "Joanna"), shown(results));

        results.getChildAt(0).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SubjectCardsActivity.class.getName(), opened.getComponent().getClassName());
        // The "sid" extra of the opened cards screen resolves to Anna.
        assertEquals("Anna", Subject.getSubject(search, opened.getLongExtra("sid", 0)).getName());

        box.setText("zz");
        // Reads the adapter's count, which needs no layout, to check that the results are empty.
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
