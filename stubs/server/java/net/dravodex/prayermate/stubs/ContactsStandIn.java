package net.dravodex.prayermate.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the device's contacts provider (authority ContactsContract.AUTHORITY). It keeps
 * the data rows of ContactsContract.Data in an in-memory SQLite table and answers queries on
 * Data.CONTENT_URI, on its phone, email and postal views (Phone.CONTENT_URI, Email.CONTENT_URI,
 * StructuredPostal.CONTENT_URI: the rows of that MIME type) with the caller's selection, and on
 * a contact's photo (no photos: an empty cursor). A test
 * registers it with Robolectric.buildContentProvider(ContactsStandIn.class)
 * .create(ContactsContract.AUTHORITY) and fills it with addName, addPhone and addEmail.
 */
public class ContactsStandIn extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, "
            + "data1 TEXT, data2 TEXT, data3 TEXT, custom_ringtone TEXT, last_time_contacted INTEGER DEFAULT 0, "
            + "pinned INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (" + COLUMNS + ")");
        return true;
    }

    /** A contact's name row: display name, given and family name. */
    public void addName(int contactId, String displayName, String given, String family) {
        ContentValues row = row(contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, displayName);
        row.put("data2", given);
        row.put("data3", family);
        db.insert("data", null, row);
    }

    public void addPhone(int contactId, String number) {
        db.insert("data", null, row(contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number));
    }

    public void addEmail(int contactId, String address) {
        db.insert("data", null, row(contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, address));
    }

    private static ContentValues row(int contactId, String mimetype, String data1) {
        ContentValues row = new ContentValues();
        row.put("contact_id", contactId);
        row.put("mimetype", mimetype);
        row.put("data1", data1);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String mimetype = null;
        if (uri.getPath().startsWith("/data/phones")) {
            mimetype = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        } else if (uri.getPath().startsWith("/data/emails")) {
            mimetype = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        } else if (uri.getPath().startsWith("/data/postals")) {
            mimetype = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
        } else if (!uri.getPath().startsWith("/data")) {
            // contacts/#/photo and the like: no photos are stored
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        if (mimetype == null) {
            return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }
        int given = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[given + 1];
        args[0] = mimetype;
        if (given > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, given);
        }
        String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("data", projection, where, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only contacts");
    }
}
