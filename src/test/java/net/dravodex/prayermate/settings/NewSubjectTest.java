/*
 * Types a name into the add-subject screen and taps the manual-result row built from it. With a
 * "cid" extra the subject goes straight into that list and the card page opens; without one, a
 * list selector is started and its result decides the list. typeName builds a fresh activity for
 * every name, so each step starts from an empty screen.
 */
package net.dravodex.prayermate.settings;

import static net.dravodex.prayermate.Fixtures.withText;
import static net.dravodex.prayermate.settings.ListsOverviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * No screen of the app opens this older add screen any more, so it is started the way its
 * siblings start the add screen, after the app has started. Its content gallery needs the
 * content server; the name search here works without it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSubjectTest {

    static NewSubjectActivity typeName(Intent intent, String name) throws Exception {
        NewSubjectActivity add = Robolectric.buildActivity(NewSubjectActivity.class, intent).setup().get();
        idle();
        ((EditText) add.findViewById(R.id.new_subject_name_edit)).setText(name);
        Thread.sleep(500); // the search runs on a timer 300 ms after typing
        // Idling after the wait runs the main looper's pending work once the search timer has had
        // time to fire.
        idle();
        return add;
    }

    static View rows(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    @Test
    public void addsNamedSubjectsToTheGivenListOrAChosenOne() throws Exception {
        AppHost.start();
        Category family = Fixtures.list("Family", "Anna");
        Category church = Fixtures.list("Church", "Carl");
        Intent intent = new Intent(AppHost.app(), NewSubjectActivity.class).putExtra("cid", family.getId());

        NewSubjectActivity add = typeName(intent, "");
        // An empty name offers no manual-result row.
        assertNull(withText(rows(add), add.getString(R.string.New_subject_Manual_result, "")));
        add = typeName(intent, "Grandma");
        Fixtures.tap(rows(add), add.getString(R.string.New_subject_Manual_result, "Grandma"));
        // Anna stays first, so the new subject is the second in Family.
        assertEquals("Grandma", Category.getCategory(family.getId()).getSubjects().get(1).getName());
        // After adding, the screen opens the new subject's card page.
        assertEquals(SubjectCardsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // Without "cid" the screen cannot know the list, so it starts the selector.
        add = typeName(new Intent(AppHost.app(), NewSubjectActivity.class), "Dan");
        Fixtures.tap(rows(add), add.getString(R.string.New_subject_Manual_result, "Dan"));
        Intent select = shadowOf(add).getNextStartedActivity();
        assertEquals(CategorySelectorActivity.class.getName(), select.getComponent().getClassName());
        // The selector's answer is simulated with Church's id.
        shadowOf(add).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("cid", church.getId()));
        idle();
        assertEquals("Dan", Category.getCategory(church.getId()).getSubjects().get(1).getName());
    }
}
