/*
 * Turns a device contact into a saved prayer subject, then copies the contact's photo from the
 * contacts provider into the app's image storage as an attachment. addImage also serves on its own
 * when an existing subject is linked to a contact. Copy errors are printed and swallowed, so a
 * subject is returned even without a photo.
 */
package net.dravodex.prayermate.addressbook;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

public class ContactCreator {

    /**
     * Logs under the activity's tag, so both classes' output filter together.
     */
    private static final String TAG = "ContactsActivity";

    Context mContext;

    public ContactCreator(Context context) {
        mContext = context;
    }

    /**
     * Creates and saves a subject in the given category, named after the contact's display name,
     * then copies the contact's photo. contact must be non-null. A null cat, where no list
     * exists, leaves the subject without one, as a new subject's settings do.
     */
    public Subject createSubjectFromContact(Contact contact, Category cat) {

        // With no category, 0 is passed to the ordering lookup.
        Long catId = cat != null ? cat.getId() : 0L;
        Log.v(TAG,"Cat id: "+catId);
        Subject newSubject;

        newSubject = Subject.createSubject(mContext, false);

        newSubject.setCategory(cat);
        newSubject.setContactId(contact.getId());

        newSubject.setName(contact.getDisplayName());

        Log.v(TAG,"Sub name: "+newSubject.getName());

        newSubject.setOrdering(Subject.getNewSubjectOrdering(mContext, catId));

        newSubject.update();

        // The photo copy runs after the save; if it fails, the saved subject is still returned.
        addImage(newSubject, contact.getId());

        return newSubject;
    }

    /**
     * Copies the contact's photo into a uniquely named .png in the app's image directory and
     * attaches it to the subject by file URI. A contact without a photo yields a null stream, and
     * nothing is written or attached.
     */
    public void addImage(Subject newSubject, int contactId){
        Uri my_contact_Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Log.v(TAG, "Image uri: "+my_contact_Uri);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), my_contact_Uri);
        if (input != null) {
            Log.v(TAG, "input != null");
            OutputStream output;
            try {

                FileAttacher fAttacher = new FileAttacher(mContext);

                File file = new File(fAttacher.getImageStorageDir("PrayerMate") + "/" + fAttacher.generateUniqueFileName("png"));

                output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    // Streams in 1 KB chunks until read returns -1 at end of stream.
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }

                    output.flush();

                } finally {
                    // Closing in finally keeps the file handle from leaking if a write throws.
                    output.close();
                }

                Log.v(TAG, "File path : " + file.getAbsolutePath());

                newSubject.addPhotoAttachment(mContext, "file://" + file.getAbsolutePath());


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.v(TAG, "input == null");
        }
    }
}
