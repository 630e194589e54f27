/*
 * Decodes a contact's photo from the contacts provider into a Bitmap. It returns null when the
 * contact has no photo and closes the stream whether or not decoding succeeds.
 */
package net.dravodex.prayermate.addressbook;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class SystemUtils {
    public static Bitmap loadContactPhoto(ContentResolver cr, long id, Context context) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        if (input == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                // A failure to close is ignored, since by then the bitmap has been decoded or an
                // exception is already propagating.
                input.close();
            } catch (IOException ignored) {
            }
        }
    }
}
