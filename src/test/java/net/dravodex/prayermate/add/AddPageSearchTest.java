/*
 * Drives the add page's search box and checks the suggestion list built from the typed words, the
 * device contacts and the organisation search. The test starts SearchServer, registers
 * ContactsStandIn and grants the contacts permission before it opens the page. Contact suggestions
 * appear only after the offer row's tick is tapped. The helpers feed one another: layOut sizes the
 * list so rows can be tapped, suggestions reads the view model's current results as display texts,
 * and arrived is polled until each awaited kind of suggestion is present.
 */
package net.dravodex.prayermate.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Background;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.stubs.ContactsStandIn;
import net.dravodex.prayermate.stubs.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** G3: the add page's search: quick add, contacts and organisations (the search stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AddPageSearchTest {

    /**
     * A RecyclerView creates child rows only after it is measured and laid out, so without this
     * the lookups by text would find nothing; the 1080 by 1920 area is large enough for every
     * suggestion row.
     */
    static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads the LiveData's current value without waiting, so it expects a search to have posted
     * results already; iterating a null value would throw.
     */
    static List<String> suggestions(AddActivity add) {
        List<String> texts = new ArrayList<>();
        for (AddSuggestion suggestion : add.mViewModel.getSearchResults().getValue()) {
            texts.add(suggestion.getTextToDisplay(add));
        }
        return texts;
    }

    /**
     * Returns true only when each given class has at least one instance among the current results,
     * so null or partial results keep a poll going; with no kinds given it returns true at once.
     */
    static boolean arrived(AddActivity add, Class<?>... kinds) {
        List<AddSuggestion> results = add.mViewModel.getSearchResults().getValue();
        for (Class<?> kind : kinds) {
            if (results == null || results.stream().noneMatch(kind::isInstance)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void suggestsTheNameContactsAndOrganisationsAndAddsAPickedContact() throws Exception {
        // The organisation suggestions come from this server, so it must be running before the
        // first search is typed.
        SearchServer.start();
        AppHost.installProviders();
        // Registering the provider under the contacts authority makes the app's contact queries
        // read the names and emails added below.
        ContactsStandIn contacts = Robolectric.buildContentProvider(ContactsStandIn.class)
                .create(ContactsContract.AUTHORITY).get();
        contacts.addName(1, "Mark Brown", "Mark", "Brown");
        contacts.addEmail(1, "mark@example.org");
        contacts.addName(2, "Tamara Green", "Tamara", "Green");
        contacts.addEmail(2, "tamara@example.org");
        contacts.addName(3, "Carl Weber", "Carl", "Weber");
        // Without these grants the page cannot read contacts, and no contact suggestions would
        // appear.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        Category family = Fixtures.list("Family");
        AddActivity add = AddSubjectTest.openAddPage(AppHost.start());
        EditText searchBox = add.findViewById(R.id.add_page_search);
        // Focusing the box and then running posted main-thread work lets the page react to the
        // focus before any text is typed.
        searchBox.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shown = add.findViewById(R.id.suggestions_recycler);

        // the first search offers contact suggestions; the user accepts
        searchBox.setText("ma");
        shadowOf(Looper.getMainLooper()).idle();
        layOut(shown);
        // The matched text view sits inside a row, so the loop climbs parents until it reaches the
        // list's direct child, which is the whole row holding the tick icon.
        View offer = Fixtures.withText(shown, add.getString(R.string.Get_suggestions_from_your_contacts));
        while (offer.getParent() != shown) {
            offer = (View) offer.getParent();
        }
        offer.findViewById(R.id.suggestion_detail_icon_tick).performClick();

        searchBox.setText("mar");
        // The contact search and the organisation search answer separately on background threads,
        // so the wait lasts until both kinds of result are present.
        Background.until(() -> arrived(add, ContentSuggestion.class, FromContactSuggestion.class));
        Context c = add;
        // a contact whose name starts with the words comes before the organisations (only those
        // with content), the others after
        assertEquals(List.of(c.getString(R.string.New_subject) + " ‘mar’", "New subject: Mark Brown", "St Mark's Church",
                "St Mary's Hillford", c.getString(R.string.Paid_content) + ": Marshland Prayer Pack", "New subject: Tamara Green"),
                suggestions(add));

        // The list changed since it was last laid out, so the new rows need a layout before one of
        // them can be tapped.
        layOut(shown);
        Fixtures.tap(shown, "New subject: Mark Brown");
        // Picking item 1 of the dialog that tapping the suggestion opens puts the subject in
        // Family, as the assertions below confirm.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The category is reloaded by id so the subject saved after the fixture was created is
        // seen, with the contact's id 1 kept on it.
        Subject added = Category.getCategory(family.getId()).getSubjects().get(0);
        assertEquals("Mark Brown", added.getName());
        assertEquals(Integer.valueOf(1), added.getContactId());

        // no hits: only the quick add is left, once both searches have answered
        searchBox.setText("zzz");
        // Earlier hits stay in the list until both searches have answered for the new text, so the
        // test waits for the exact single-item list rather than checking once.
        Background.until(() -> suggestions(add).equals(List.of(c.getString(R.string.New_subject) + " ‘zzz’")));
    }
}
