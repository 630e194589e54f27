/*
 * Tests the list page's rename dialog and the list settings screen, and provides the dialog
 * helpers that the other settings tests share. openSettings chains ListsOverviewTest.openList, the
 * list menu button and choose, then builds the settings activity from the intent it started. Each
 * test reads its category back from the database after an action instead of trusting the object it
 * already holds.
 */
package net.dravodex.prayermate.settings;

import static net.dravodex.prayermate.settings.ListsOverviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ListSettingsTest {

    /**
     * Only the most recently shown dialog is returned, so callers must finish with one dialog
     * before another opens.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Picks the first row of the latest dialog whose text equals the label exactly, clicks it and
     * idles the looper; if no row matches, it throws an AssertionError naming the label.
     */
    static void choose(String label) {
        AlertDialog dialog = dialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // String.valueOf copes with whatever item type the dialog's adapter holds, including
            // null.
            if (String.valueOf(dialog.getListView().getItemAtPosition(i)).equals(label)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** Opens the list's page and chooses from its list menu. */
    static Fragment openListMenu(Category list, String choice) throws Exception {
        Fragment page = ListsOverviewTest.openList(list);
        page.getView().findViewById(R.id.list_settings_button).performClick();
        idle();
        choose(choice);
        return page;
    }

    /** Opens the list's settings from its list menu. */
    static CategorySettingsActivity openSettings(Category list) throws Exception {
        Fragment page = openListMenu(list, "List settings");
        // The menu choice only records the started intent, so the settings activity is built from
        // it here.
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(CategorySettingsActivity.class, next).setup().get();
    }

    @Test
    public void renamesAListFromItsPageButNotToNothing() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        View page = ListsOverviewTest.openList(family).getView();
        page.findViewById(R.id.list_title_text).performClick();
        EditText name = dialog().findViewById(R.id.edit_text);
        name.setText("");
        // An empty name disables the OK button, so a list cannot be renamed to nothing.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Relatives");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Relatives", Category.getCategory(family.getId()).getName());
    }

    @Test
    public void setsAlwaysPrayShuffleAndIconInTheListSettings() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        CategorySettingsActivity settings = openSettings(family);
        Fixtures.tap(settings.getListView(), "Always include in sessions");
        choose("3");
        // The label "3" is saved as the Integer 3 manual session limit.
        assertEquals(Integer.valueOf(3), Category.getCategory(family.getId()).getManualSessionLimit());
        // The row's checkbox is found through the parent of its label view.
        View shuffleRow = (View) Fixtures.withText(settings.getListView(), "Shuffle subjects automatically").getParent();
        shuffleRow.findViewById(R.id.checkBox1).performClick();
        assertTrue(Category.getCategory(family.getId()).getAutoShuffle());

        Fixtures.tap(settings.getListView(), "List photo");
        choose("Choose an icon");
        Intent pick = shadowOf(settings).getNextStartedActivity();
        IconSelectorActivity icons = Robolectric.buildActivity(IconSelectorActivity.class, pick).setup().get();
        idle();
        View firstIcon = ((android.widget.ListView) icons.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.galleryRow_itemHolder);
        ((android.view.ViewGroup) firstIcon).getChildAt(1).performClick();
        idle();
        // A result code of OK shows that the tap picked an icon and closed the selector.
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        // The icon screen's result intent is passed back to the settings screen by hand.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(icons).getResultIntent());
        idle();
        assertEquals("default_cat_image_my_church", Category.getCategory(family.getId()).getAttachments().get(0).getResourceName());
    }

    @Test
    public void movesAllSubjectsThenDeletesTheListKeepingThemInTheArchive() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Category church = Fixtures.list("Church", "Carl");
        CategorySettingsActivity settings = openSettings(church);
        Fixtures.tap(settings.getListView(), "Move all subjects to another list");
        Intent select = shadowOf(settings).getNextStartedActivity();
        assertEquals(CategorySelectorActivity.class.getName(), select.getComponent().getClassName());
        // This simulates the selector returning Family's id under the "cid" extra.
        shadowOf(settings).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("cid", family.getId()));
        idle();
        // Family's two subjects plus the moved Carl make 3.
        assertEquals(3, Category.getCategory(family.getId()).getSubjects().size());

        settings = openSettings(family);
        Fixtures.tap(settings.getListView(), "Delete this list");
        // The neutral button deletes the list, and the check below shows that its subjects move to
        // the archive.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(Category.getCategory(family.getId()));
        // All three subjects that Family held are now in the archive.
        assertEquals(3, Category.getArchiveCategory().getSubjects().size());
    }
}
