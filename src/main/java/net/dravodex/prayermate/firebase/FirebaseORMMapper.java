/*
 * Base for per-table mappers between greenDAO rows and Firebase records. Subclasses supply the
 * DAO, the sync ID property, the path component and both conversion directions. The base looks up
 * local rows by sync ID, creates them or pulls them from the cloud when missing, and recognises
 * deletion markers and repeated sync timestamps. Its static parsers read snapshot children as
 * typed values, treating the placeholder string as null and small timestamps as seconds. Objects
 * handed out for an incoming record are put into receiving mode with startReceiving; callers end
 * it with stopReceiving after saving.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.orm.AttachmentDao;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.FeedDao;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

public abstract class FirebaseORMMapper {
    /**
     * isNullValue compares a value's toString with this text. Any stored value whose string form
     * matches it is read as null.
     */
    public static final String FIREBASE_NULL_VALUE_STRING = "+_(nl)_+";
    static final String TAG = "FirebaseManager";
    /**
     * Callbacks can run synchronously or later from a Firebase listener when a record has to be
     * pulled.
     */
    public static interface ObjectFetchHandler {
        void onObjectFetched(ORMObject object);
        void onObjectFetchFailed();
    }

    /**
     * Entries are matched by reference in shouldUploadOrDownloadProperty, so the exact Property
     * constants from the DAO classes must be used.
     */
    private static Property[] mGroundBasedProperties = {
        // Properties we should skip when mapping back and forth between the data store
        CategoryDao.Properties.SyncID,
        CategoryDao.Properties.LastModified,
        SubjectDao.Properties.SyncID,
        SubjectDao.Properties.LastModified,
        SubjectDao.Properties.ContactId,
        CardDao.Properties.SyncID,
        CardDao.Properties.LastModified,
        FeedDao.Properties.LastSynced,
        FeedDao.Properties.RemoteETag,
        FeedDao.Properties.RemoteLastModified,
        FeedDao.Properties.SyncID,
        AttachmentDao.Properties.HasLocally,
        AttachmentDao.Properties.LocalPath,
        AttachmentDao.Properties.SyncID,
        SubjectscheduleDao.Properties.SyncID
    };

    public abstract String getPathComponent();
    public abstract void buildRecordFromObject(FirebaseManager firebaseManager, DatabaseReference cloudNode, ORMObject orm, Map<String, Object> record);
    public abstract ORMObject buildObjectFromRecord(FirebaseManager firebaseManager, DatabaseReference cloudNode, DataSnapshot dataSnapshot, boolean isDeletionEvent, ObjectFetchHandler fetchHandler);

    abstract Property getSyncIdProperty();
    abstract AbstractDao getDao(DaoSession session);
    abstract ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncId);

    /**
     * If a local match exists, it is put into receiving mode, passed to the handler synchronously
     * and returned. Otherwise null is returned, and the record is pulled only when a handler is
     * given; the result then arrives only through the handler.
     */
    public ORMObject getOrCreateTemporaryObjectInReceivingMode(
            FirebaseManager syncManager,
            DatabaseReference cloudContainer,
            String objectSyncID,
            ObjectFetchHandler handler) {

        AbstractDao dao = getDao(syncManager.getSession());

        // Get the existing object if it's in our local database, otherwise pull it from the cloud
        ORMObject orm = getObjectBySyncId(dao, objectSyncID);

        if(orm != null) {
            Log.v(TAG, "- Existing reference found to " + getPathComponent() + " " + objectSyncID);
            orm.startReceiving();
            if(handler != null) handler.onObjectFetched(orm);
            return orm;
        }
        else {
            Log.v(TAG, "- No existing reference found to "
                    + getPathComponent() + " " + objectSyncID + " - pulling");
            if(handler != null) pullRecord(syncManager, cloudContainer, dao, objectSyncID, handler);
            return null;
        }
    }

    /**
     * With limit(1), only the first matching row is returned if several share a sync ID; null if
     * none match.
     */
    public ORMObject getObjectBySyncId(AbstractDao dao, String objectSyncID) {
        List orms = dao.queryBuilder().where(
                getSyncIdProperty().eq(objectSyncID)

        ).limit(1).list();

        ORMObject existingObject = null;
        if(orms.size() > 0) {
            existingObject = (ORMObject)orms.get(0);
            Log.v(TAG, "Matched " + dao.getTablename() + " " + existingObject.getId() + " using sync ID " + objectSyncID);
        }
        return existingObject;
    }

    /**
     * A record counts as deleted when it has the pk__deletedAt_ marker and no created value, or
     * when created is earlier than the deletion. For example, created 100 and deleted 200 (both in
     * seconds) compare as 100000 ms before 200000 ms, giving true; created at or after the
     * deletion gives false.
     */
    protected boolean isDeletedRecord(DataSnapshot dataSnapshot) {
        DataSnapshot deletionMarker = dataSnapshot.child("pk__deletedAt_");
        Object deletedAt = deletionMarker != null ? deletionMarker.getValue() : null;
        if(deletedAt != null) {

            DataSnapshot createdAtSnapshot = dataSnapshot.child("created");
            // A placeholder or missing created value is treated as absent, which makes any marked
            // record deleted.
            Long createdAt = (createdAtSnapshot != null && !isNullValue(createdAtSnapshot.getValue())) ? (Long)createdAtSnapshot.getValue() : null;
            if (createdAt != null) {
                if(longToDate(createdAt).before(longToDate((Long)deletedAt))) {
                    return true;
                }
            }
            else {
                return true;
            }
        }

        return false;
    }

    /**
     * The snapshot key is used as the sync ID. A match is put into receiving mode and returned.
     * With no match, a deletion returns null, fetchIfNotFound pulls asynchronously and returns
     * null, and otherwise a new receiving row is inserted.
     */
    protected ORMObject getOrCreateLocalObject(FirebaseManager firebaseManager, DatabaseReference cloudNode, AbstractDao dao, DataSnapshot dataSnapshot, boolean fetchIfNotFound, boolean isDeletionEvent, ObjectFetchHandler fetchHandler) {
        String objectSyncID = dataSnapshot.getKey();
        ORMObject newOrm = getObjectBySyncId(dao, objectSyncID);

        if(newOrm == null) {
            if(isDeletionEvent) {
                // If we don't have an ORM object matching this deletion record,
                // it doesn't need to be created as it's only being deleted.
                Log.v(TAG, "Skipping ghost " + dao.getTablename());
                return null;
            }

            if(fetchIfNotFound) {
                if(fetchHandler != null) {
                    pullRecord(firebaseManager, cloudNode, dao, objectSyncID, fetchHandler);
                }
                else {
                    Log.v(TAG, "WARNING: Pulling missing record but no fetchHandler is configured");
                }

                return null;
            }

            newOrm = createNewReceivingObjectWithId(dao, objectSyncID);
            Log.v(TAG, ">>>> Creating " + dao.getTablename() + " " + objectSyncID);
        }
        else {
            newOrm.startReceiving();
        }

        return newOrm;
    }

    /**
     * The record is fetched by path component and key, then built with a null handler. If the
     * subclass returns null, as the feed mapper does for deletions, the caller's handler gets
     * onObjectFetchFailed.
     */
    protected void pullRecord(final FirebaseManager syncManager, final DatabaseReference container, final AbstractDao dao, final String objectSyncID, final ObjectFetchHandler fetchHandler) {
        syncManager.pullRecordDetails(this.getPathComponent(), objectSyncID, new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v(TAG, "pullRecord onDataChange for " + FirebaseORMMapper.this.getClass().getName() + " " + objectSyncID);

                boolean isDeletionEvent = isDeletedRecord(dataSnapshot);
                ORMObject orm = FirebaseORMMapper.this.buildObjectFromRecord(syncManager, container, dataSnapshot, isDeletionEvent, null);

                if (orm != null) {
                    fetchHandler.onObjectFetched(orm);
                } else {
                    fetchHandler.onObjectFetchFailed();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                fetchHandler.onObjectFetchFailed();
            }
        });
    }

    /**
     * Linear scan of the ground-based list; only an identical Property instance excludes a
     * property.
     */
    protected boolean shouldUploadOrDownloadProperty(Property property) {
        boolean should = true;
        for(int i = 0; i < mGroundBasedProperties.length; i++) {
            if(mGroundBasedProperties[i] == property) {
                should = false;
                break;
            }
        }

        return should;
    }

    /**
     * Subclasses override this default; the feed mapper returns 3.
     */
    public Integer getTablePriority() {
        return 0;
    }

    /** Parsers **/

    public static Integer valToInteger(DataSnapshot dataSnapshot, String field) {
        return safeInteger(valToLong(dataSnapshot, field));
    }

    /**
     * A value that isn't a Long, such as a Double or String, gives null instead of throwing.
     */
    public static Long valToLong(DataSnapshot doc, String field) {
        if(doc == null) return null;
        DataSnapshot child = doc.child(field);
        if(child == null) return null;
        if(isNullValue(child.getValue())) return null;
        try {
            return (Long) child.getValue();
        }
        catch(ClassCastException cast) {
            return null;
        }
    }

    /**
     * Accepts any Number. A non-numeric value throws ClassCastException.
     */
    public static Double valToDouble(DataSnapshot doc, String field) {
        if(doc == null) return null;
        DataSnapshot child = doc.child(field);
        if(child == null) return null;
        if(isNullValue(child.getValue())) return null;
        return ((Number)child.getValue()).doubleValue();
    }

    /**
     * Accepts a Boolean or a Long, where any non-zero number is true: 1 gives true and 0 gives
     * false. Other types throw ClassCastException.
     */
    public static Boolean valToBoolean(DataSnapshot doc, String field) {
        if(doc == null) return null;
        DataSnapshot child = doc.child(field);
        if(child == null) return null;
        Object val = child.getValue();

        if(val == null || isNullValue(val)) return null;
        return (val.getClass() == Boolean.class)
                ? (Boolean)val
                : ((Long)val) != 0;
    }

    /**
     * Unlike the val* readers, this counts the placeholder string as present.
     */
    protected boolean recordContainsKey(DataSnapshot doc, String field) {
        if(doc == null) return false;
        DataSnapshot child = doc.child(field);
        if(child == null) return false;
        return (child.getValue() != null);
    }

    /**
     * A non-string value throws ClassCastException.
     */
    public static String valToString(DataSnapshot doc, String field) {
        if(doc == null) return null;
        DataSnapshot child = doc.child(field);
        if(child == null) return null;
        if(isNullValue(child.getValue())) return null;

        return (String)child.getValue();
    }

    protected static boolean isNullValue(Object obj) {
        return ((obj == null) || obj.toString().equals(FIREBASE_NULL_VALUE_STRING));
    }

    public static Date valToDate(DataSnapshot doc, String field) {
        if(doc == null) return null;
        DataSnapshot child = doc.child(field);
        if(child == null) return null;
        if(isNullValue(child.getValue())) return null;

        return longToDate((Long)child.getValue());
    }

    /** Converters **/

    protected static Date longToDate(Long longVal) {
        if(longVal == null) return null;
        // Server values are seconds since 1970, not ms. Adjust date values accordingly.
        if(longVal < 10000000000L) longVal = 1000 * longVal;
        return new Date(longVal);
    }

    /**
     * Integer division drops milliseconds, so 1999 ms becomes 1.
     */
    protected static Long dateToLong(Date date) {
        return date != null ? (date.getTime() / 1000l) : null;
    }

    /**
     * Only DayOfTheWeekMask has a store name that differs from its column name.
     */
    protected String dataStoreColumnNameFromProperty(Property property) {
        if(property == SubjectDao.Properties.DayOfTheWeekMask) {
            return "dayOfTheWeekMask";
        }
        else {
            return property.columnName;
        }
    }

    /** Safety **/

    protected static Long safeLong(Integer x) {
        return (x != null) ? Long.valueOf(x.longValue()) : null;
    }
    /**
     * Values outside the int range wrap.
     */
    protected static Integer safeInteger(Long x) {
        return (x != null) ? Integer.valueOf(x.intValue()) : null;
    }
    /**
     * Null is treated as false.
     */
    protected static boolean safeBoolTest(Boolean x) {
        return x != null && x == true;
    }

    /** Utils **/

    protected static Object wrapNulls(Object obj) {
        return obj == null ? FIREBASE_NULL_VALUE_STRING : obj;
    }

    /**
     * An object with a null or empty sync ID is first sent to the cloud and then read again. The
     * result can still be null or empty, and null is returned for a null object.
     */
    public String getIdForObject(FirebaseManager firebaseManager, ORMObject object) {
        String syncId = null;

        if(object != null) {
            syncId = object.getSyncID();

            if(syncId == null || syncId.length() == 0) {
                object.sendToCloud();
                syncId = object.getSyncID();
            }
        }

        return syncId;
    }

    /**
     * Document IDs are returned unchanged.
     */
    protected String getSyncIDFromDocumentID(String documentId) {
        return documentId;
    }

    /**
     * A record counts as remote unless lastDeviceId is non-empty and equals this device's ID. The
     * cast throws if the field isn't a string.
     */
    protected boolean isFromRemoteDevice(FirebaseManager firebaseManager, DataSnapshot dataSnapshot) {
        boolean isRemote = true;
        String deviceId = (String) dataSnapshot.child("lastDeviceId").getValue();

        if(deviceId != null && deviceId.length() > 0 && deviceId.equals(firebaseManager.getLocalDeviceId())) {
            Log.v(TAG, "- Ignoring add from local device " + firebaseManager.getLocalDeviceId());
            isRemote = false;
        }

        return isRemote;
    }

    /**
     * Equal non-null timestamps stop processing and leave the object untouched. Otherwise the
     * incoming timestamp, which may be null, replaces the stored one before the record is applied.
     * For example, stored 42 and remote 42 give false; stored 42 and remote 43 store 43 and give
     * true.
     */
    protected boolean isRecordForProcessing(FirebaseManager firebaseManager, DataSnapshot dataSnapshot, ORMObject existing) {
        boolean proceed = true;
        Long remoteSyncTimestamp = valToLong(dataSnapshot, "remoteSyncTimestamp");

        if(remoteSyncTimestamp != null && remoteSyncTimestamp.equals(existing.getRemoteSyncTimestamp())) {
            Log.v(TAG, "--- Ignoring " + this.getPathComponent() + " update with equal timestamps " + remoteSyncTimestamp + " ---");
            return false;
        }

        existing.setRemoteSyncTimestamp(remoteSyncTimestamp);

        return proceed;
    }

    public DatabaseReference getCloudContainer(FirebaseManager firebaseManager, FirebaseDatabase firebase, ORMObject ormObject) {

        // Null is returned when no user container is available.
        DatabaseReference userNode = firebaseManager.getUserCloudContainer(firebase);

        if(userNode != null) {
            DatabaseReference recordType = userNode.child(getPathComponent());

            return recordType;
        }

        return null;
    }
}
