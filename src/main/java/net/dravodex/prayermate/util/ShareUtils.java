package net.dravodex.prayermate.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Subject;

/**
 * Sends a message to the person a subject stands for.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * Offers the linked contact's phone numbers (by SMS) and email addresses in one list. The
     * chosen app is started for result with SEND_SMS_ACTION or SEND_EMAIL_ACTION, so the calling
     * activity can record the contact. Without a linked contact, or when the contact has neither,
     * the share sheet opens instead. Reading the contact needs READ_CONTACTS; without it the share
     * sheet is used as well.
     */
    public static void sendMessage(final Activity activity, Subject subject) {
        if (activity == null || subject == null) {
            return;
        }

        final List<String> phoneNumbers = new ArrayList<>();
        final List<String> emailAddresses = new ArrayList<>();
        if (subject.getContactId() != null) {
            loadContactDetails(activity.getContentResolver(), subject.getContactId().longValue(), phoneNumbers, emailAddresses);
        }

        if (phoneNumbers.isEmpty() && emailAddresses.isEmpty()) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.PMode_Card_Send_message)));
            return;
        }

        // Phone numbers come first, so an index below their count is a number and anything after
        // it an email address.
        List<String> options = new ArrayList<>(phoneNumbers);
        options.addAll(emailAddresses);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.PMode_Card_Send_message))
                .setCancelable(true)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which < phoneNumbers.size()) {
                            sendSms(activity, phoneNumbers.get(which));
                        } else {
                            sendEmail(activity, emailAddresses.get(which - phoneNumbers.size()));
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Fills the lists with the contact's distinct phone numbers and email addresses.
     */
    private static void loadContactDetails(ContentResolver resolver, long contactId, List<String> phoneNumbers, List<String> emailAddresses) {
        String[] selectionArgs = new String[]{String.valueOf(contactId)};
        try {
            Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", selectionArgs, null);
            addColumnValues(phones, phoneNumbers);

            Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", selectionArgs, null);
            addColumnValues(emails, emailAddresses);
        } catch (SecurityException e) {
            Log.v(TAG, "No permission to read contact " + contactId);
        }
    }

    /**
     * Adds the first column of every row, skipping empty values and repeats, then closes the
     * cursor. A null cursor adds nothing.
     */
    private static void addColumnValues(Cursor cursor, List<String> values) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (value != null && value.length() > 0 && !values.contains(value)) {
                    values.add(value);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private static void sendSms(Activity activity, String phoneNumber) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
        startIfHandled(activity, sms, Constants.SEND_SMS_ACTION);
    }

    private static void sendEmail(Activity activity, String emailAddress) {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        startIfHandled(activity, email, Constants.SEND_EMAIL_ACTION);
    }

    /**
     * Nothing happens when no app can take the intent; startActivityForResult would otherwise
     * throw.
     */
    private static void startIfHandled(Activity activity, Intent intent, int requestCode) {
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            Log.v(TAG, "No app to handle " + intent.getData());
        }
    }
}
