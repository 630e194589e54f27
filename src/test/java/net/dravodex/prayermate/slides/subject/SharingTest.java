/*
 * Checks the share options of a subject page and of a list page: emailing details, sharing a
 * picture, messaging a linked contact and sharing a list's details. Share intents arrive wrapped
 * in a chooser, which chosen unwraps. For the message case the test fills a ContactsStandIn
 * provider, grants the contacts permission and registers an activity that handles smsto links, so
 * the app has both a contact and a messaging target. Dialog items are picked by index with
 * SubjectPhotoTest.choose.
 */
package net.dravodex.prayermate.slides.subject;

import static net.dravodex.prayermate.slides.subject.SubjectPhotoTest.choose;
import static net.dravodex.prayermate.slides.subject.SubjectPhotoTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.ListsTestAccess;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectCardsTest;
import net.dravodex.prayermate.stubs.ContactsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Fails unless the started intent is a chooser, then returns the intent wrapped in its
     * EXTRA_INTENT.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesASubjectByEmailAndAsAPicture() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        cards.findViewById(R.id.share_button).performClick();
        choose(0); // Email details
        Intent email = chosen(shadowOf(cards).getNextStartedActivity());
        // The email has the message/rfc822 type, and its body is the subject's card text followed
        // by a blank line.
        assertEquals("message/rfc822", email.getType());
        assertEquals("Pray for Ben\n\n", email.getStringExtra(Intent.EXTRA_TEXT));

        cards.findViewById(R.id.share_button).performClick();
        choose(1); // Share as a picture
        Intent picture = chosen(shadowOf(cards).getNextStartedActivity());
        Uri image = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is offered through the file provider's authority as a PNG.
        assertEquals("net.dravodex.prayermate.fileprovider", image.getAuthority());
        assertEquals("image/png", picture.getType());
    }

    @Test
    public void messagesTheLinkedContactOrElseOffersTheShareSheet() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Subject ben = family.getSubjects().get(1);
        // Contact id 7 links Ben to the provider rows added below under that same id.
        ben.setContactId(7);
        ben.update();
        // Registered under ContactsContract.AUTHORITY so that the app's contact queries reach this
        // provider.
        ContactsStandIn contacts = Robolectric.buildContentProvider(ContactsStandIn.class)
                .create(ContactsContract.AUTHORITY).get();
        contacts.addName(7, "Ben Jones", "Ben", "Jones");
        contacts.addPhone(7, "+44 20 7946 0000");
        contacts.addEmail(7, "ben@example.org");
        // Granted so that the app is allowed to read the linked contact.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ComponentName messages = new ComponentName("org.example.messages", "org.example.messages.Compose");
        // Registering an activity with an ACTION_SENDTO filter on the smsto scheme gives the app a
        // messaging target that can be resolved.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("smsto");
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(messages, sms);

        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        cards.findViewById(R.id.share_button).performClick();
        choose(2); // Send a message
        ListView offered = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The dialog offers the phone number first and then the email, and it offers exactly those
        // two.
        assertEquals(List.of("+44 20 7946 0000", "ben@example.org"),
                List.of(offered.getItemAtPosition(0), offered.getItemAtPosition(1)));
        assertEquals(2, offered.getCount());
        choose(0);
        // Picking the phone number starts ACTION_SENDTO for a result, with smsto: plus the
        // Uri-encoded number and SEND_SMS_ACTION as the request code.
        ShadowActivity.IntentForResult started = shadowOf(cards).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, started.intent.getAction());
        assertEquals("smsto:" + Uri.encode("+44 20 7946 0000"), started.intent.getDataString());
        assertEquals(Constants.SEND_SMS_ACTION, started.requestCode);

        // Anna has no linked contact, so Send a message falls back to a chooser around
        // ACTION_SEND.
        cards = SubjectCardsTest.openSubject(family, "Anna");
        cards.findViewById(R.id.share_button).performClick();
        choose(2);
        assertEquals(Intent.ACTION_SEND, chosen(shadowOf(cards).getNextStartedActivity()).getAction());
    }

    @Test
    public void sharesTheDetailsOfAListButNotOfAnEmptyOne() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Category empty = Fixtures.list("Empty");
        Fragment page = ListsTestAccess.openList(family);
        page.getView().findViewById(R.id.list_share_button).performClick();
        // Lets the share dialog show before ListsTestAccess.choose picks an item by its label.
        idle();
        ListsTestAccess.choose("Share details");
        Intent email = chosen(shadowOf(page.getActivity()).getNextStartedActivity());
        assertEquals("Family", email.getStringExtra(Intent.EXTRA_SUBJECT));

        page = ListsTestAccess.openList(empty);
        page.getView().findViewById(R.id.list_share_button).performClick();
        idle();
        ListsTestAccess.choose("Share details");
        // Sharing an empty list starts no activity at all.
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }
}
