/*
 * Exercises archiving, deleting and unarchiving subjects through the screens, built on the
 * navigation and dialog helpers of the sibling settings tests. Robolectric records started
 * activities without launching them, so each next screen is built from the captured intent.
 * Results that a child screen would send back are delivered by hand with receiveResult. After
 * every click, idle() runs the main looper's pending work so that database changes have landed
 * before they are asserted.
 */
package net.dravodex.prayermate.settings;

import static net.dravodex.prayermate.Fixtures.withText;
import static net.dravodex.prayermate.settings.ListSettingsTest.choose;
import static net.dravodex.prayermate.settings.ListSettingsTest.dialog;
import static net.dravodex.prayermate.settings.ListsOverviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Test
    public void archivesOneSubjectAndDeletesAnotherFromTheSubjectMenu() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        long anna = family.getSubjects().get(0).getId();
        long ben = family.getSubjects().get(1).getId();
        SubjectCardsActivity cards = SubjectSettingsTest.openSubjectMenu(family, "Ben", "Archive this subject");
        // The negative button cancels the archive, so Ben must stay in Family.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(family.getId(), Subject.getSubject(cards, ben).getCategoryId());
        // The settings menu is opened again on the same card page, and this time the archive is
        // confirmed.
        cards.findViewById(R.id.settings_button).performClick();
        idle();
        choose("Archive this subject");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Archiving moves the subject into the archive category instead of removing it.
        assertEquals(Category.getArchiveCategory().getId(), Subject.getSubject(cards, ben).getCategoryId());

        cards = SubjectSettingsTest.openSubjectMenu(family, "Anna", "Delete");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting removes the row outright, so the lookup returns null.
        assertNull(Subject.getSubject(cards, anna));
    }

    @Test
    public void unarchivesASubjectFromTheArchiveScreen() throws Exception {
        Category family = Fixtures.list("Family", "Anna");
        Category old = Fixtures.list("Old", "Ben", "Carl");
        // Both of Old's subjects are archived directly, without the UI, so the archive screen
        // starts with two rows.
        for (Subject subject : old.getSubjects()) {
            subject.archive(net.dravodex.prayermate.AppHost.app());
        }
        ListsOverviewActivity lists = ListsOverviewTest.openLists();
        shadowOf(lists).clickMenuItem(R.id.archive_option);
        Intent next = shadowOf(lists).getNextStartedActivity();
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class, next).setup().get();
        idle();
        assertNotNull(withText(archive.getListView(), "Carl"));
        Fixtures.tap(archive.getListView(), "Ben");
        Intent edit = shadowOf(archive).getNextStartedActivity();
        SubjectSettingsActivity settings = Robolectric.buildActivity(SubjectSettingsActivity.class, edit).setup().get();
        idle();
        Fixtures.tap(settings.getListView(), "List");
        choose("Family");
        // ArchiveActivity only hears about the edit when this result is delivered; after it, Ben
        // leaves the archive list while Carl stays.
        shadowOf(archive).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        assertNull(withText(archive.getListView(), "Ben"));
        assertNotNull(withText(archive.getListView(), "Carl"));
        // Family now holds Anna plus the unarchived Ben.
        assertEquals(2, Category.getCategory(family.getId()).getSubjects().size());
    }
}
