package net.dravodex.prayermate.dropbox;

/** Listens for Datastore sync events. */
public interface OnDatastoreSyncListener {

    void setInitialState(SyncManager.SyncStatus status);

    /**
     * Only the begin event carries a status; the end event reports none.
     */
    void onSyncBegin(SyncManager.SyncStatus status);

    void onSyncEnd();
}
