/*
 * Tests ContactsActivity against a ContactsStandIn provider seeded before each test with named
 * contacts 1 to 3 and contact 4, which has a phone number but no name. Contacts can be chosen for
 * a list picked on the add page, for no list at all, or linked to one existing subject from its
 * settings. In the multi-select modes the Done menu item confirms and saves; in link mode a single
 * tap saves and closes. contactList blocks until the background load has filled the adapter, and
 * every test reads rows through it.
 */
package net.dravodex.prayermate.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Background;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.settings.SubjectSettingsActivity;
import net.dravodex.prayermate.stubs.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** B7: subjects from the device's contacts, and linking a contact to a subject. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Created afresh by the setup method for each test, so each test starts with one visible,
     * empty list.
     */
    private Category family;

    @Before
    public void deviceWithContacts() throws Exception {
        AppHost.installProviders();
        // Registering the provider under the contacts authority routes the activity's contact
        // queries to the rows added below.
        ContactsStandIn contacts = Robolectric.buildContentProvider(ContactsStandIn.class)
                .create(ContactsContract.AUTHORITY).get();
        contacts.addName(1, "Carl Weber", "Carl", "Weber");
        contacts.addPhone(1, "+44 20 7946 0001");
        contacts.addName(2, "anna Smith", "Anna", "Smith");
        contacts.addEmail(2, "anna@example.org");
        contacts.addName(3, "Ben Jones", "Ben", "Jones");
        // Contact 4 has no name row, so the screen shows three contacts, not four.
        contacts.addPhone(4, "+44 20 7946 0004"); // a number without a name is left out
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        family = Fixtures.list("Family");
    }

    /**
     * The contacts load off the main thread, so this polls until the adapter exists and holds
     * rows; rows read before that would be missing.
     */
    static ListView contactList(ContactsActivity contacts) {
        ListView list = contacts.findViewById(R.id.listview);
        Background.until(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return list;
    }

    @Test
    public void selectedContactsBecomeSubjectsOfTheListPickedOnTheAddPage() throws Exception {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.add_button_image).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The contact button opens a dialog whose item 1 starts ContactsActivity for a result,
        // which is then built from that recorded intent.
        add.findViewById(R.id.add_contact_button).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();

        ListView list = contactList(contacts);
        assertEquals(3, list.getCount());
        // Ordering ignores case: a case-sensitive order would put "Ben" and "Carl" before "anna",
        // yet "anna Smith" is row 0, with Ben Jones at 1 and Carl Weber at 2.
        assertEquals("anna Smith", ((Contact) list.getItemAtPosition(0)).getDisplayName());
        // Tapping rows 0 and 2 selects contacts 2 and 1, and the selected tab's label counts them
        // as "(2)".
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        assertEquals(contacts.getString(R.string.contacts_tab_selected) + " (2)",
                contacts.getSupportActionBar().getTabAt(1).getText().toString());
        // Done with a selection asks for confirmation, and only the positive button saves the
        // subjects.
        shadowOf(contacts).clickMenuItem(R.id.action_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> names = new ArrayList<>();
        for (Subject subject : Category.getCategory(family.getId()).getSubjects()) {
            names.add(subject.getName() + " #" + subject.getContactId());
        }
        // Saved subjects come back in no order the test relies on, so they are sorted by natural
        // string order, where uppercase "Carl" precedes lowercase "anna".
        names.sort(null);
        assertEquals(List.of("Carl Weber #1", "anna Smith #2"), names);
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // The result intent reports how many subjects were added in its "count" extra.
        assertEquals(2, shadowOf(contacts).getResultIntent().getIntExtra("count", 0));
    }

    @Test
    public void doneWithNoContactSelectedClosesWithoutAdding() throws Exception {
        AppHost.start();
        Intent intent = new Intent(AppHost.app(), ContactsActivity.class).putExtra("cid", family.getId());
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        contactList(contacts);

        // With nothing selected, Done closes the screen without a confirmation dialog and saves
        // nothing.
        shadowOf(contacts).clickMenuItem(R.id.action_done);

        assertTrue(contacts.isFinishing());
        assertTrue(Category.getCategory(family.getId()).getSubjects().isEmpty());
    }

    /** With no list to add to, a chosen contact is still saved as a subject, as a new subject's settings save one. */
    @Test
    public void aContactChosenWhenThereIsNoListIsStillSaved() throws Exception {
        // Hiding the only list leaves no visible list, and the intent carries no "cid", so there
        // is no list to add to.
        family.setVisible(false);
        family.update();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(AppHost.app(), ContactsActivity.class)).setup().get();
        shadowOf(contactList(contacts)).performItemClick(1); // Ben Jones

        shadowOf(contacts).clickMenuItem(R.id.action_done);

        // The saved subject is found by its contact id, 3 for Ben Jones; unique() expects at most
        // one match.
        Subject ben = Subject.getQueryBuilder(AppHost.app()).where(SubjectDao.Properties.ContactId.eq(3)).unique();
        assertEquals("Ben Jones", ben.getName());
    }

    @Test
    public void aSubjectsSettingsLinkItToATappedContact() throws Exception {
        Subject ben = Fixtures.list("Friends", "Ben").getSubjects().get(0);
        AppHost.start();
        SubjectSettingsActivity settings = Robolectric.buildActivity(SubjectSettingsActivity.class,
                new Intent(AppHost.app(), SubjectSettingsActivity.class).putExtra("sid", ben.getId())).setup().get();
        ListView rows = settings.findViewById(android.R.id.list);
        // Settings rows are matched by their label text rather than position, so rows added or
        // moved before this one don't break the test.
        for (int i = 0; i < rows.getCount(); i++) {
            if (settings.getString(R.string.Subj_settings_Link_to_contact).equals(((Item2) rows.getItemAtPosition(i)).label)) {
                shadowOf(rows).performItemClick(i);
            }
        }
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();

        ListView list = contactList(contacts);
        // In link mode the screen shows a single tab, with no tab for selected contacts.
        assertEquals(1, contacts.getSupportActionBar().getTabCount());
        // One tap both links the contact and closes with RESULT_OK, with no Done step.
        shadowOf(list).performItemClick(1); // Ben Jones

        assertEquals(Integer.valueOf(3), Subject.getSubject(AppHost.app(), ben.getId()).getContactId());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        assertTrue(contacts.isFinishing());
    }
}
