package net.dravodex.prayermate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Background;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.ListsOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B6: entering a list of names. */
@RunWith(RobolectricTestRunner.class)
public class CreateFromListTest {

    /** From the add page's "enter a list" button, picking the first list. */
    static CreateFromListActivity openFromAddPage(AddActivity[] add) throws Exception {
        MainActivity main = AppHost.start();
        // The add button starts AddActivity, which is then built from the intent that was started.
        main.findViewById(R.id.add_button_image).performClick();
        // add[0] works as an out parameter, because the method already returns the entry screen.
        add[0] = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling runs the work the add page posted during setup before its list button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        add[0].findViewById(R.id.add_list_button).performClick();
        // Picks the dialog item at index 1; the add page then starts the entry screen for a
        // result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Peek leaves the intent queued, so the first test can take it later when it delivers the
        // result back.
        Intent enterList = shadowOf(add[0]).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CreateFromListActivity.class, enterList).setup().get();
    }

    @Test
    public void namesPastedIntoTheRowsBecomeSubjectsOfTheList() throws Exception {
        AppHost.installProviders();
        Category family = Fixtures.list("Family");
        AddActivity[] add = new AddActivity[1];
        CreateFromListActivity enter = openFromAddPage(add);

        EditText firstRow = ((RecyclerView) enter.findViewById(R.id.my_recycler_view)).getChildAt(0).findViewById(R.id.item_edit);
        firstRow.requestFocus();
        // Three names joined by newlines go into the single first row; the message and the count
        // below show they become three subjects.
        firstRow.setText("Anna\nBen\nCarl");
        shadowOf(enter).clickMenuItem(R.id.action_done);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("3 subjects have been created.", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the positive button finish before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> names = new ArrayList<>();
        for (Subject subject : Category.getCategory(family.getId()).getSubjects()) {
            names.add(subject.getName());
        }
        // Subjects keep the order of the pasted lines.
        assertEquals(List.of("Anna", "Ben", "Carl"), names);
        Intent result = shadowOf(enter).getResultIntent();
        // A default of 0 makes a missing "count" extra fail the check.
        assertEquals(3, result.getIntExtra("count", 0));
        // the add page then shows the list added to
        shadowOf(add[0]).receiveResult(shadowOf(add[0]).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        Intent shown = shadowOf(add[0]).getNextStartedActivity();
        assertEquals(ListsOverviewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(family.getId().longValue(), shown.getLongExtra("cid", 0));
    }

    @Test
    public void doneWithNoNamesAsksForNames() throws Exception {
        AppHost.installProviders();
        Category family = Fixtures.list("Family");
        CreateFromListActivity enter = openFromAddPage(new AddActivity[1]);

        shadowOf(enter).clickMenuItem(R.id.action_done);

        // With no names, a prompt toast appears, the screen stays open and the list gets no
        // subjects.
        assertEquals(enter.getString(R.string.create_from_list_names_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());
        assertTrue(Category.getCategory(family.getId()).getSubjects().isEmpty());
    }

    @Test
    public void aPredefinedListLinkThatCannotBeFetchedSaysSoAndCloses() throws Exception {
        AppHost.start();
        // The link's path is carried into the list details URL with .html replaced by .json.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prayermate://enterlist/1/lists/no_such_list.html"));
        PrayerMateURLActivity url = Robolectric.buildActivity(PrayerMateURLActivity.class, link).setup().get();
        Intent enterList = shadowOf(url).getNextStartedActivity();
        assertEquals("https://regional-storage.example/galleries/predefined_lists/lists/no_such_list.json",
                enterList.getStringExtra("list_details_url"));

        CreateFromListActivity enter = Robolectric.buildActivity(CreateFromListActivity.class, enterList).setup().get();
        // The fetch runs in the background; once the latest dialog is no longer the progress
        // dialog, it is the error alert.
        Background.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There was a problem contacting the server", shadowOf(failed).getMessage().toString());
        // Pressing OK finishes the screen once the main looper has run.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enter.isFinishing());
    }

    /** Needs the content server stand-in (issue 8); skipped until it is in the build. */
    @Test
    public void aPredefinedListLinkFillsANewListWithItsPrayer() throws Exception {
        // assumeTrue marks the test as skipped rather than failed when the server is not running.
        assumeTrue(Background.contentServerStarted());
        AppHost.start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prayermate://enterlist/1/lists/missionaries.html"));
        PrayerMateURLActivity url = Robolectric.buildActivity(PrayerMateURLActivity.class, link).setup().get();
        CreateFromListActivity enter = Robolectric.buildActivity(CreateFromListActivity.class,
                shadowOf(url).getNextStartedActivity()).setup().get();
        RecyclerView rows = enter.findViewById(R.id.my_recycler_view);
        // The title changes to the fetched list's name when loading is done; at that point the
        // fetched list has 3 rows.
        Background.until(() -> "Missionaries".contentEquals(enter.getTitle()));
        assertEquals(3, rows.getAdapter().getItemCount());

        EditText firstRow = rows.getChildAt(0).findViewById(R.id.item_edit);
        firstRow.requestFocus();
        // Only two names are entered, so only two subjects are expected in the list below.
        firstRow.setText("Anna\nBen");
        shadowOf(enter).clickMenuItem(R.id.action_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The new list is found by its fetched name, and each subject gets a card with the same
        // prayer text.
        Category missionaries = Category.findExistingCategoryByName("Missionaries");
        List<String> cards = new ArrayList<>();
        for (Subject subject : missionaries.getSubjects()) {
            cards.add(subject.getName() + ": " + subject.getAnyCard().getText());
        }
        assertEquals(List.of("Anna: Pray for their work and for their families.",
                "Ben: Pray for their work and for their families."), cards);
        // The next started activity shows that list, named by its "cid".
        assertEquals(missionaries.getId().longValue(), shadowOf(enter).getNextStartedActivity().getLongExtra("cid", 0));
    }
}
