/*
 * Copies prayer packs between local database rows and Firebase records under "prayer_packs".
 * Outgoing, buildRecordFromObject writes four string fields into the caller's values map.
 * Incoming, buildObjectFromRecord resolves or creates the local pack from the snapshot, then
 * either deletes it, leaves it unchanged, or copies the same four fields back. On the applied path
 * it marks the pack synced, saves it and asks the manager to refresh. Every path that holds a pack
 * ends with stopReceiving.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Map;

import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.PrayerPack;
import net.dravodex.prayermate.orm.PrayerPackDao;

public class PrayerPackFirebaseMapper extends FirebaseORMMapper
{
    @Override
    Property getSyncIdProperty() {
        return PrayerPackDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession session) {
        return session.getPrayerPackDao();
    }

    /**
     * Receiving starts before init and setSyncID, and the row is inserted at once so the later
     * update call in buildObjectFromRecord acts on an existing row.
     */
    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncId) {
        PrayerPack prayerPack = new PrayerPack();
        prayerPack.startReceiving();
        prayerPack.init();
        prayerPack.setSyncID(syncId);
        dao.insert(prayerPack);
        return prayerPack;
    }

    @Override
    public Integer getTablePriority() { return 4; }

    @Override
    public void buildRecordFromObject(FirebaseManager firebaseManager, DatabaseReference tableRef, ORMObject localObj, Map<String, Object> values)
    {
        // With no local object, the values map is left untouched.
        if (localObj == null) return;

        PrayerPack prayerPack = (PrayerPack)localObj;

        // These four keys must match the ones buildObjectFromRecord reads back with valToString,
        // or a field would not round-trip.
        values.put("externalSourceUrl", wrapNulls(prayerPack.getExternalSourceUrl()));
        values.put("introductoryText", wrapNulls(prayerPack.getIntroductoryText()));
        values.put("name", wrapNulls(prayerPack.getName()));
        values.put("slug", wrapNulls(prayerPack.getSlug()));
    }

    @Override
    public ORMObject buildObjectFromRecord(FirebaseManager manager, DatabaseReference tableRef, DataSnapshot snapshot, boolean isDeleted, ObjectFetchHandler objectFetchHandler)
    {
        if (snapshot == null) return null;

        Log.v("FirebaseManager", "INCOMING PRAYERPACK " + snapshot.getKey());

        // The local pack is resolved before the deletion check, so a deletion only has an effect
        // when a local pack was found.
        PrayerPack prayerPack = (PrayerPack)getOrCreateLocalObject(manager, tableRef, manager.getSession().getPrayerPackDao(), snapshot, false, isDeleted, null);

        // A deleted record always yields null, and the fetch handler is not called for it.
        if (isDeleted) {

            if (prayerPack != null) {

                // Delete the related local prayer pack:

                prayerPack.delete();

                Log.v("FirebaseManager", "<<<< Deleting prayer pack " + prayerPack.getSyncID());

                prayerPack.stopReceiving();
            }

            return null;
        }

        // A record that is not for processing leaves the local pack's fields as they were. It
        // skips refreshAfterSync and the fetch handler but still ends receiving.
        if (!isRecordForProcessing(manager, snapshot, prayerPack)) {
            prayerPack.stopReceiving();
            return prayerPack;
        }

        prayerPack.setExternalSourceUrl(valToString(snapshot, "externalSourceUrl"));
        prayerPack.setIntroductoryText(valToString(snapshot, "introductoryText"));
        prayerPack.setName(valToString(snapshot, "name"));
        prayerPack.setSlug(valToString(snapshot, "slug"));

        // The synced flag is set before update so that it is saved in the same write as the copied
        // fields.
        prayerPack.setIsSynced(true);

        if (prayerPack != null) {
            prayerPack.update();
            prayerPack.stopReceiving();

            manager.refreshAfterSync();
        }

        // The handler is only reached on the path where the snapshot's fields were applied.
        if (objectFetchHandler != null) {
            objectFetchHandler.onObjectFetched(prayerPack);
        }

        return prayerPack;
    }

    @Override
    public String getPathComponent() { return "prayer_packs"; }
}
