/*
 * Maps Category entities to and from cloud records for sync. buildRecordFromObject writes the
 * category's fields into a map, encrypting the name when the container has a helper and writing it
 * plain otherwise. buildObjectFromRecord fetches or creates the local category in receiving mode,
 * applies a deletion or the record's fields, then saves and releases the category. When an
 * incoming record turns a category that was not a shared list into one, the sync manager
 * subscribes to that list and notification channels are created.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Map;

import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.util.EncryptionHelper;

public class CategoryFirebaseMapper extends FirebaseORMMapper {

    @Override
    Property getSyncIdProperty() {
        return CategoryDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession session) {
        return session.getCategoryDao();
    }

    /**
     * Builds an empty category with init defaults and the given sync id, then inserts it.
     * Receiving mode is set before the insert, which matches the stopReceiving calls in
     * buildObjectFromRecord.
     */
    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncId) {
        Category ret = new Category();
        ret.startReceiving();
        ret.init();
        ret.setSyncID(syncId);
        dao.insert(ret);

        return ret;
    }

    @Override
    public Integer getTablePriority() {

        return 0;
    }

    @Override
    public void buildRecordFromObject(FirebaseManager syncManager, DatabaseReference container, ORMObject object, Map<String, Object> record) {
        if (object == null)
            return;

        Category category = (Category)object;
        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(container);

        record.put("created", wrapNulls(dateToLong(category.getCreated())));
        record.put("itemsPerSession", wrapNulls(safeLong(category.getItemsPerSession())));
        record.put("lastModified", wrapNulls(dateToLong(category.getLastModified())));
        record.put("lastPrayedAnyCard", wrapNulls(dateToLong(category.getLastPrayedAnyCard())));
        // Without a helper the name goes out under the plain name key. The inbound path reads
        // nameEncrypted first and only falls back to name when nameEncrypted is absent.
        if (cryptor != null)
            record.put("nameEncrypted", wrapNulls(cryptor.encryptData(category.getName())));
        else {
            Log.v("FirebaseManager", "Could not encrypt category because cryptor is null");
            record.put("name", wrapNulls(category.getName()));
        }
        record.put("ordering", wrapNulls(safeLong(category.getOrdering())));
        record.put("visible", safeBoolTest(category.getVisible()));
        record.put("autoShuffle", safeBoolTest(category.getAutoShuffle()));
        record.put("isOrdered", safeBoolTest(category.getIsOrdered()));
        record.put("manualSessionLimit", wrapNulls(safeLong(category.getManualSessionLimit())));
        record.put("sharedListId", wrapNulls(category.getSharedListId()));
        record.put("shareUrl", wrapNulls(category.getShareUrl()));
        record.put("pendingApproval", safeBoolTest(category.getPendingApproval()));
        record.put("analyticsEvent", wrapNulls(category.getAnalyticsEvent()));
        record.put("organisationLogoUrl", wrapNulls(category.getOrganisationLogoUrl()));
        record.put("organisationName", wrapNulls(category.getOrganisationName()));
    }

    @Override
    public ORMObject buildObjectFromRecord(FirebaseManager syncManager, DatabaseReference container, DataSnapshot record, boolean deleted, ObjectFetchHandler handler) {
        if (record == null) {

            if (handler != null)
                handler.onObjectFetchFailed();

            return null;
        }
        Log.v("FirebaseManager", "INCOMING CATEGORY " + record.getKey());

        Category category = (Category) getOrCreateLocalObject(syncManager, container, syncManager.getSession().getCategoryDao(), record, false, deleted, null);

        if (deleted) {
            if (category != null) {
                // Deletion goes through Category.deleteCategory with the context, not through the
                // entity's own delete().
                Category.deleteCategory(syncManager.getContext(), category);
                Log.v("FirebaseManager", "<<<< Deleting category " + category.getSyncID());
                category.stopReceiving();
            }
            if (handler != null)
                handler.onObjectFetched(category);

            return null;
        }

        // An unprocessed record still leaves receiving mode and reaches the handler, but none of
        // its fields are applied.
        if (!isRecordForProcessing(syncManager, record, category)) {
            category.stopReceiving();
            if (handler != null)
                handler.onObjectFetched(category);
            return category;
        }

        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(container);
        // This is read before any field is overwritten, so the change to a shared list can be
        // detected after the update.
        boolean wasSharedList = category.isSharedList();
        category.setCreated(valToDate(record, "created"));
        category.setItemsPerSession(safeInteger(valToLong(record, "itemsPerSession")));
        category.setLastModified(valToDate(record, "lastModified"));
        category.setLastPrayedAnyCard(valToDate(record, "lastPrayedAnyCard"));
        // When nameEncrypted is present but can't be decrypted, or there is no helper, the local
        // name is kept rather than cleared, and only a log line records it.
        if (recordContainsKey(record, "nameEncrypted")) {
            if (cryptor != null) {
                String plainName = cryptor.decryptData(valToString(record, "nameEncrypted"));
                if (plainName != null)
                    category.setName(plainName);
                else
                    Log.v("FirebaseManager", "Could not decrypt category name " + record.getKey().toString() + " due to error");
            } else {
                Log.v("FirebaseManager", "Could not decrypt category " + record.getKey().toString() + " due to error");
            }
        } else {
            category.setName(valToString(record, "name"));
        }
        category.setOrdering(safeInteger(valToLong(record, "ordering")));
        category.setVisible(valToBoolean(record, "visible"));
        category.setAutoShuffle(valToBoolean(record, "autoShuffle"));
        category.setIsOrdered(valToBoolean(record, "isOrdered"));
        category.setManualSessionLimit(safeInteger(valToLong(record, "manualSessionLimit")));
        category.setSharedListId(valToString(record, "sharedListId"));
        category.setShareUrl(valToString(record, "shareUrl"));
        // A record can only clear pendingApproval, never set it. For example, local true with
        // record false becomes false, but local false with record true stays false.
        if (!safeBoolTest(valToBoolean(record, "pendingApproval"))) {
            category.setPendingApproval(false);
        }
        category.setOrganisationLogoUrl(valToString(record, "organisationLogoUrl"));
        category.setOrganisationName(valToString(record, "organisationName"));
        category.setAnalyticsEvent(valToString(record, "analyticsEvent"));

        category.setIsSynced(true);
        if (category != null) {
            category.update();
            category.stopReceiving();
            syncManager.refreshAfterSync();
        }

        // Only the change from not shared to shared subscribes, so repeated syncs of a category
        // that is already shared don't subscribe again.
        if (!wasSharedList && category.isSharedList()) {
            syncManager.subscribeToSharedList(category);
            SharedListManager listManager = new SharedListManager();
            listManager.createNotificationChannels();
        }

        if (handler != null)
            handler.onObjectFetched(category);

        return category;
    }

    @Override
    public String getPathComponent() {
        return "categories";
    }

}
