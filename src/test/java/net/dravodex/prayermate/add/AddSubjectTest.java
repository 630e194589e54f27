/*
 * Tests adding a subject by name from the add page, both when the list is chosen from a dialog and
 * when the page was opened for one list. openAddPage and enterName are static so the search tests
 * in this package can reach the add page the same way. names reloads a category from the database,
 * so each assertion sees what was actually saved. A blank name, typed into the dialog or into the
 * search box, must lead to no list dialog and no subject.
 */
package net.dravodex.prayermate.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B5: adding a subject by name on the add page. */
@RunWith(RobolectricTestRunner.class)
public class AddSubjectTest {

    /**
     * The passed category may have been loaded before subjects were added, so it is looked up
     * again by id to read the saved subjects.
     */
    static List<String> names(Category list) {
        List<String> names = new ArrayList<>();
        for (Subject subject : Category.getCategory(list.getId()).getSubjects()) {
            names.add(subject.getName());
        }
        return names;
    }

    /** Taps the initial menu's add button and brings up the add page it opens. */
    static AddActivity openAddPage(MainActivity main) {
        // Robolectric records the started intent but does not run the activity, so the add page is
        // built from that intent; idling the main looper lets work it posted during setup finish.
        main.findViewById(R.id.add_button_image).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /**
     * Opens the name dialog and fills in the name but does not confirm, so callers can press the
     * positive button or inspect its state first.
     */
    static AlertDialog enterName(AddActivity add, String name) {
        add.findViewById(R.id.add_subject_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        return dialog;
    }

    @Test
    public void addsASubjectByNameToTheListPickedFromTheAddButton() throws Exception {
        AppHost.installProviders();
        Fixtures.list("Family");
        Category friends = Fixtures.list("Friends");
        AddActivity add = openAddPage(AppHost.start());

        enterName(add, "Anna").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog lists = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 creates a new list and the lists follow, so item 2 below is Friends.
        assertEquals(3, lists.getListView().getCount()); // "Create a new list", Family, Friends
        shadowOf(lists).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Anna"), names(friends));
        assertEquals(add.getString(R.string.subject_created_confirmation), ShadowToast.getTextOfLatestToast());
        // After saving, the page opens the new subject's cards, passing the subject's id in the
        // "sid" extra.
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(SubjectCardsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Category.getCategory(friends.getId()).getSubjects().get(0).getId().longValue(), opened.getLongExtra("sid", 0));
    }

    @Test
    public void aListPageAddsStraightIntoItsList() throws Exception {
        AppHost.installProviders();
        Fixtures.list("Family");
        Category friends = Fixtures.list("Friends");
        MainActivity main = AppHost.start();
        // The "cid" extra fixes the target list, so the page titles itself with that list, adds
        // without asking which list, and finishes.
        Intent fromListPage = new Intent(main, AddActivity.class).putExtra("cid", friends.getId());
        AddActivity add = Robolectric.buildActivity(AddActivity.class, fromListPage).setup().get();
        assertEquals(add.getString(R.string.Adding_to) + " Friends",
                ((TextView) add.findViewById(R.id.txt_add_page_title)).getText().toString());

        enterName(add, "Ben").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Ben"), names(friends));
        assertTrue(add.isFinishing());
    }

    @Test
    public void aBlankNameAddsNothing() throws Exception {
        AppHost.installProviders();
        Category family = Fixtures.list("Family");
        AddActivity add = openAddPage(AppHost.start());

        AlertDialog dialog = enterName(add, "Anna");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.dismiss();

        EditText searchBox = add.findViewById(R.id.add_page_search);
        // A whitespace-only search sent with the GO action must not open the list dialog; the
        // latest dialog remaining the dismissed one proves no new one appeared.
        searchBox.setText("   ");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // no list to pick from came up
        assertTrue(names(family).isEmpty());
    }
}
