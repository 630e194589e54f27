/*
 * Offers an address-book contact as a suggestion to add a new subject. The label is the contact's
 * display name after a fixed prefix, and the icon is always a contact-phone drawable. The image
 * URI is the contact's content URI only when a photo stream opens for it, otherwise null, so
 * callers can fall back to the icon.
 */
package net.dravodex.prayermate.add;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.addressbook.Contact;

import java.io.IOException;
import java.io.InputStream;

public class FromContactSuggestion extends AddSuggestion {
    Contact contact;
    public FromContactSuggestion(Contact contact) {
        super();
        this.contact=contact;
    }

    @Override
    String getTextToDisplay(Context context) {
        return "New subject: " + contact.getDisplayName();
    }

    /**
     * Opens the photo stream only to test that a photo exists and closes it at once; the URI
     * returned is the contact's, not the photo's.
     */
    @Override
    Uri getImageUri(Context context) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        if (photo != null) {
            try {
                photo.close();
            } catch (IOException ignored) {
            }
            Log.d("pm", "contact is " + ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId()));
            return contactUri;
        }
        return null;
    }

    @Override
    Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.outline_contact_phone_black_24dp);
    }

    Contact getContact() {
        return contact;
    }
}
