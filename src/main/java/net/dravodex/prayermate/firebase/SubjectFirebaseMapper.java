/*
 * Maps Subject rows to and from key/value records stored under a "subjects" child in Firebase.
 * Outgoing, buildRecordFromObject turns dates and numbers into longs and encrypts the name when
 * the container has an encryption helper. Incoming, buildObjectFromRecord finds or creates the
 * local row and applies the fields while the subject is in receiving mode. It then saves the row
 * and links its category through the category mapper's fetch callback. getCloudContainer places a
 * subject in a shared-list container when its category is a shared list, and otherwise uses the
 * inherited default.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Map;

import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.util.EncryptionHelper;

public class SubjectFirebaseMapper extends FirebaseORMMapper {

    /**
     * Column used to match incoming records to local rows by their sync ID.
     */
    @Override
    Property getSyncIdProperty() {
        return SubjectDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession session) {
        return session.getSubjectDao();
    }

    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncID) {
        // Builds a blank row for an unknown sync ID. Receiving mode starts before init and insert
        // and is left on, so the callers shown here must end it with stopReceiving once the fields
        // are filled.
        Subject subject = new Subject();
        subject.startReceiving();
        subject.init();
        subject.setSyncID(syncID);
        dao.insert(subject);
        return subject;
    }

    @Override
    public Integer getTablePriority() { return 1; }

    @Override
    public void buildRecordFromObject(FirebaseManager syncManager, DatabaseReference cloudContainer, ORMObject ormObject, Map<String, Object> record) {
        if (ormObject == null)
            return;

        Subject subject = (Subject) ormObject;

        // The helper is chosen per container. When there is none, the name goes out in plain text
        // under "name" instead of "nameEncrypted", and buildObjectFromRecord accepts either key.
        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(cloudContainer);

        // Dates go out through dateToLong and numbers through safeLong, each wrapped by wrapNulls.
        // The reader converts them back with valToDate and valToLong.
        record.put("created", wrapNulls(dateToLong(subject.getCreated())));
        record.put("lastModified", wrapNulls(dateToLong(subject.getLastModified())));
        record.put("lastPrayedAnyCard", wrapNulls(dateToLong(subject.getLastPrayedAnyCard())));
        if (cryptor != null) {
            record.put("nameEncrypted", wrapNulls(cryptor.encryptData(subject.getName())));
        } else {
            Log.v("FirebaseManager", "Could not encrypt data because cryptor is null");
            record.put("name", wrapNulls(subject.getName()));
        }
        record.put("ordering", wrapNulls(safeLong(subject.getOrdering())));
        record.put("dayOfTheWeekMask", wrapNulls(safeLong(subject.getDayOfTheWeekMask())));
        record.put("schedulingMode", wrapNulls(safeLong(subject.getSchedulingMode())));
        record.put("schedulingTimestamp", wrapNulls(dateToLong(subject.getSchedulingTimestamp())));
        record.put("seenCountAnyCard", wrapNulls(safeLong(subject.getSeenCountAnyCard())));
        record.put("lastContactMethod", wrapNulls(subject.getLastContactMethod()));
        record.put("lastContacted", wrapNulls(dateToLong(subject.getLastContacted())));
        record.put("priorityLevel", wrapNulls(safeLong(subject.getPriorityLevel())));
        record.put("priorityLevelUntil", wrapNulls(dateToLong(subject.getPriorityLevelUntil())));
        // The uid is written only when it is non-empty, so a null or "" uid leaves the key out of
        // the record.
        String firebase_uid = subject.getFirebase_uid();
        if (firebase_uid != null && firebase_uid.length() > 0) {
            record.put("firebase_uid", firebase_uid);
        }
        record.put("autoArchiveDate", wrapNulls(dateToLong(subject.getAutoArchiveDate())));
        // This is the only field that goes through safeBoolTest instead of wrapNulls.
        record.put("prayedRecently", safeBoolTest(subject.getPrayedRecently()));

        Category category = subject.getCategory();
        // The category is stored as the id from getIdForObject, not embedded. The reader turns it
        // back into a sync ID with getSyncIDFromDocumentID, and a missing category or id leaves
        // the key out.
        String category_id_raw = (category!=null) ? getIdForObject(syncManager, category) : null;
        if (category_id_raw != null) {
            record.put("category", category_id_raw);
        }
    }

    @Override
    public ORMObject buildObjectFromRecord(final FirebaseManager syncManager, final DatabaseReference cloudContainer, DataSnapshot record, boolean objectDeleted, ObjectFetchHandler handler) {
        // A null snapshot is reported to the handler as a failure, and nothing is built.
        if (record == null) {
            if (handler != null)
                handler.onObjectFetchFailed();

            return null;
        }

        Log.v("FirebaseManager", "INCOMING SUBJECT " + record.getKey());

        // Looks up the local subject for this record. A newly created one comes from
        // createNewReceivingObjectWithId, so it is already in receiving mode.
        final Subject subject = (Subject) getOrCreateLocalObject(syncManager, cloudContainer, syncManager.getSession().getSubjectDao(), record, false, objectDeleted, null);

        // For a remote deletion, the local subject, if found, is removed with
        // Subject.deleteSubject. The handler still gets onObjectFetched with that object, while
        // the method itself returns null.
        if (objectDeleted) {
            if (subject!=null) {
                Subject.deleteSubject(syncManager.getContext(), subject);
                Log.v("FirebaseManager", "<<<< Deleting subject " + subject.getSyncID());
                subject.stopReceiving();
            }

            if (handler != null)
                handler.onObjectFetched(subject);

            return null;
        }

        // When isRecordForProcessing rejects the record, no field is touched: receiving mode ends
        // and the existing object is returned and passed to the handler.
        if (!isRecordForProcessing(syncManager, record, subject)) {
            subject.stopReceiving();

            if (handler != null)
                handler.onObjectFetched(subject);

            return subject;
        }

        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(cloudContainer);

        subject.setCreated(valToDate(record, "created"));
        subject.setLastModified(valToDate(record, "lastModified"));
        subject.setLastPrayedAnyCard(valToDate(record, "lastPrayedAnyCard"));
        // An encrypted name takes precedence over a plain one. If there is no helper, or
        // decryption returns null, the current local name is kept rather than cleared.
        if (recordContainsKey(record, "nameEncrypted")) {
            if (cryptor!=null) {
                String name = cryptor.decryptData(valToString(record, "nameEncrypted"));
                if (name!=null) {
                    subject.setName(name);
                } else {
                    Log.v("FirebaseManager", "Could not decrypt " + record.getKey().toString() + " due to error");
                }
            } else {
                Log.v("FirebaseManager", "Could not decrypt " + record.getKey().toString() + " because cryptor is null");
            }

        } else {
            subject.setName(valToString(record, "name"));
        }
        subject.setOrdering(safeInteger(valToLong(record, "ordering")));
        subject.setDayOfTheWeekMask(safeInteger(valToLong(record, "dayOfTheWeekMask")));
        // schedulingMode, seenCountAnyCard and priorityLevel are set only when a value is present,
        // so a missing key keeps the local value. ordering and dayOfTheWeekMask, by contrast, are
        // overwritten even with null.
        Integer schedulingMode = safeInteger(valToLong(record, "schedulingMode"));
        if (schedulingMode!=null) {
            subject.setSchedulingMode(schedulingMode);
        }
        subject.setSchedulingTimestamp(valToDate(record, "schedulingTimestamp"));
        Integer seenCountAnyCard = safeInteger(valToLong(record, "seenCountAnyCard"));
        if (seenCountAnyCard!=null) {
            subject.setSeenCountAnyCard(seenCountAnyCard);
        }
        subject.setLastContactMethod(valToString(record, "lastContactMethod"));
        subject.setLastContacted(valToDate(record, "lastContacted"));
        Integer priorityLevel = safeInteger(valToLong(record, "priorityLevel"));
        if (priorityLevel != null) {
            subject.setPriorityLevel(priorityLevel);
        }
        subject.setPriorityLevelUntil(valToDate(record, "priorityLevelUntil"));
        subject.setFirebase_uid(valToString(record, "firebase_uid"));
        // These two keys are checked for presence, so a record written without them leaves the
        // local values unchanged.
        if (recordContainsKey(record, "autoArchiveDate")) {
            subject.setAutoArchiveDate(valToDate(record, "autoArchiveDate"));
        }
        if (recordContainsKey(record, "prayedRecently")) {
            subject.setPrayedRecently(valToBoolean(record, "prayedRecently"));
        }
        // The subject is saved and leaves receiving mode before the category link is requested.
        // For that reason, the callback reloads it by local id.
        subject.setIsSynced(true);
        if (subject!=null) {
            subject.update();
            subject.stopReceiving();
            syncManager.refreshAfterSync();
        }

        // The category may not exist locally yet, and getOrCreateTemporaryObjectInReceivingMode
        // supplies it. The lookup uses the user's own container, not the cloudContainer passed in.
        String category_id_raw = valToString(record, "category");
        if (category_id_raw != null) {
            Category.getCategoryCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(
                syncManager,
                syncManager.getUserCloudContainer(FirebaseDatabase.getInstance()),
                getSyncIDFromDocumentID(category_id_raw),

                new ObjectFetchHandler() {
                    @Override
                    public void onObjectFetched(ORMObject ormObject) {
                        Category category = (Category) ormObject;

                        // match up the subject to this category
                        Subject myReceivingSubject = Subject.getSubject(syncManager.getContext(), subject.getId());
                        if (myReceivingSubject!=null) {
                            myReceivingSubject.startReceiving();
                            myReceivingSubject.setCategory(category);
                            myReceivingSubject.update();
                            myReceivingSubject.stopReceiving();
                        }

                        // The fetched category is saved, resetSubjects is called, and only then
                        // does the category leave receiving mode.
                        category.update();
                        category.resetSubjects();
                        category.stopReceiving();
                        syncManager.refreshAfterSync();
                    }

                    @Override
                    public void onObjectFetchFailed() {
                    }
                }
            );
        }

        // The handler is notified right away, which can be before the category callback has run.
        if (handler != null)
            handler.onObjectFetched(subject);

        return subject;
    }

    @Override
    public DatabaseReference getCloudContainer(FirebaseManager syncManager, FirebaseDatabase database, ORMObject obj) {
        // Subjects whose category is a shared list are stored under that list's container plus
        // "subjects". A null shared container returns null, and all other subjects use the
        // inherited container.
        Subject subject = (Subject) obj;

        Category cat = subject.getCategory();
        if (cat!=null && cat.isSharedList()) {

            Log.v("FirebaseManager", "Subject " + subject.getName() + " getCloudContainer is for group " + cat.getSharedListId());

            DatabaseReference container = syncManager.getSharedListCloudContainer(database, cat);
            if (container!=null) {
                container = container.child(getPathComponent());
            } else {
                return null;
            }
            return container;
        } else {
            return super.getCloudContainer(syncManager, database, obj);
        }
    }

    @Override
    public String getPathComponent() {
        return "subjects";
    }
}
