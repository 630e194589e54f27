/*
 * Maps Subjectschedule rows to and from Firebase records stored under "schedules", following the
 * same steps as the subject mapper. Outgoing records hold the day of the month, two dates and the
 * id of the schedule's subject. Incoming records update the local schedule in receiving mode and
 * save it, then link the subject through the subject mapper's fetch callback. getCloudContainer
 * follows the schedule's subject to its category, so a schedule of a shared-list subject is stored
 * with that shared list.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Map;

import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.Subjectschedule;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

public class SubjectScheduleFirebaseMapper extends FirebaseORMMapper {

    @Override
    Property getSyncIdProperty() {
        return SubjectscheduleDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession session) {
        return session.getSubjectscheduleDao();
    }

    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncID) {
        // Blank row for an unknown sync ID, inserted while in receiving mode. The caller ends
        // receiving mode after applying the record.
        Subjectschedule schedule = new Subjectschedule();
        schedule.startReceiving();
        schedule.init();
        schedule.setSyncID(syncID);
        dao.insert(schedule);
        return schedule;
    }

    @Override
    public Integer getTablePriority() { return 4; }

    @Override
    public void buildRecordFromObject(FirebaseManager syncManager, DatabaseReference cloudContainer, ORMObject ormObject, Map<String, Object> record) {
        if (ormObject == null)
            return;

        Subjectschedule schedule  = (Subjectschedule) ormObject;

        // Numbers go out through safeLong and dates through dateToLong, each wrapped by wrapNulls.
        record.put("dayOfMonth", wrapNulls(safeLong(schedule.getDayOfMonth())));
        record.put("lastModified", wrapNulls(dateToLong(schedule.getLastModified())));
        record.put("scheduledDate", wrapNulls(dateToLong(schedule.getScheduledDate())));

        String subject_id_raw = null;
        Subject subject = schedule.getSubject();
        if (subject!=null) {
            subject_id_raw = getIdForObject(syncManager, subject);
        }
        // The subject key is left out when the schedule has no subject or no id comes back for it.
        if (subject_id_raw != null) {
            record.put("subject", subject_id_raw);
        }
    }

    @Override
    public ORMObject buildObjectFromRecord(FirebaseManager syncManager, final DatabaseReference cloudContainer, DataSnapshot record, boolean objectDeleted, final ObjectFetchHandler handler) {
        // Unlike the subject mapper, a null snapshot returns null without notifying the handler.
        if (record == null)
            return null;

        Log.v("FirebaseManager", "INCOMING SCHEDULE " + record.getKey());

        final Subjectschedule schedule = (Subjectschedule) getOrCreateLocalObject(syncManager, cloudContainer, syncManager.getSession().getSubjectscheduleDao(), record, false, objectDeleted, null);

        // A remote deletion removes the local schedule with delete() and returns null, and the
        // handler is not called on this path.
        if (objectDeleted) {
            if (schedule!=null) {
                schedule.delete();
                Log.v("FirebaseManager", "<<<< Deleting schedule " + schedule.getSyncID());
                schedule.stopReceiving();
            }
            return null;
        }

        // A rejected record is not applied: receiving mode ends and the existing schedule is
        // returned without notifying the handler.
        if (!isRecordForProcessing(syncManager, record, schedule)) {
            schedule.stopReceiving();
            return schedule;
        }

        // All three fields are overwritten, with null when a key is missing.
        schedule.setDayOfMonth(safeInteger(valToLong(record, "dayOfMonth")));
        schedule.setLastModified(valToDate(record, "lastModified"));
        schedule.setScheduledDate(valToDate(record, "scheduledDate"));

        // The schedule is saved and leaves receiving mode before the subject link is requested, so
        // the callback reloads it by local id.
        schedule.setIsSynced(true);
        if (schedule!=null) {
            schedule.update();
            schedule.stopReceiving();
            syncManager.refreshAfterSync();
        }

        // and, create any missing subjects so links are retained
        String subject_id_raw = valToString(record, "subject");
        if (subject_id_raw != null) {
            // Here the subject lookup uses the incoming cloudContainer. The fetched subject
            // arrives in receiving mode; the callback attaches it to the reloaded schedule, saves
            // both, and ends the subject's receiving mode.
            Subject.getSubjectCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(
                syncManager,
                cloudContainer,
                getSyncIDFromDocumentID(subject_id_raw),

                new ObjectFetchHandler() {
                    @Override
                    public void onObjectFetched(ORMObject ormObject) {
                        Subject subject = (Subject) ormObject;

                        Subjectschedule myReceivingSchedule = Subjectschedule.getSubjectSchedule(syncManager.getContext(), schedule.getId());
                        if (myReceivingSchedule!=null) {
                            myReceivingSchedule.startReceiving();
                            myReceivingSchedule.setSubject(subject);
                            myReceivingSchedule.update();
                            myReceivingSchedule.stopReceiving();
                        }

                        subject.update();
                        subject.stopReceiving();
                        syncManager.refreshAfterSync();
                    }

                    @Override
                    public void onObjectFetchFailed() {
                    }
                }

            );
        }

        // The handler is notified right away, which can be before the subject link callback has
        // run.
        if (handler != null)
            handler.onObjectFetched(schedule);

        return schedule;
    }

    @Override
    public DatabaseReference getCloudContainer(FirebaseManager syncManager, FirebaseDatabase database, ORMObject obj) {
        Subjectschedule schedule = (Subjectschedule) obj;

        // A schedule with no subject, or whose subject's category is not a shared list, uses the
        // inherited container. A shared list whose container is null yields null.
        Subject subject = schedule.getSubject();
        Category cat = null;
        if (subject!=null) {
                cat = subject.getCategory();
        }

        if (cat!=null && cat.isSharedList()) {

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
        return "schedules";
    }
}
