/*
 * Base class for synced database objects: update() and delete() run fixed pre, main and post
 * steps, in which subclasses do the database work in onUpdate and onDelete and the post steps push
 * the change to the cloud through a shared SyncManager. sendToCloud does nothing for an anonymous
 * sync manager or while the object is receiving, and a per-object flag keeps the nested update()
 * it triggers from sending again. The application and sync manager are static and must be set
 * through their setters; without a sync manager nothing is sent.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;

public abstract class ORMObject {
    /**
     * True while this object is inside sendToCloud, so the update() called there after a
     * successful sync reaches sendToCloud again and returns at once instead of recursing.
     */
    private boolean mIsUpdatingCloud = false;
    private boolean mHasBeenDeleted = false;
    /**
     * Nesting counter for startReceiving and stopReceiving: while it is above zero sendToCloud
     * sends nothing, so two nested startReceiving calls need two stopReceiving calls before
     * sending resumes.
     */
    private int mReceivingCount = 0;

    public final void update(){
        preUpdate();
        onUpdate();
        postUpdate();
    }

    public final void delete(){
        preDelete();
        onDelete();
        postDelete();
    }

    void preUpdate(){

    }

    void postUpdate(){
        sendToCloud();
    }

    void preDelete(){

    }

    abstract void onUpdate();

    abstract void onDelete();

    void postDelete(){
        // A deletion is reported only when cloud sending is allowed; deleteCloudObject then marks
        // the object as deleted and sends it.
        if(shouldSendToCloud()){
            deleteCloudObject();
        }
    }

    public boolean isInDatabase(){
        return this.getId() != null;
    }

    public abstract Long addToDatabase();

    public abstract Long getId();

    public boolean isCard(){
        return false;
    }

    public boolean isAttachment(){
        return false;
    }

    public boolean isSubject(){
        return false;
    }

    public boolean isSchedule(){
        return false;
    }

    public boolean isReminder(){
        return false;
    }

    public boolean isCategory(){
        return false;
    }

    public boolean isFeed(){
        return false;
    }

    public boolean isPrayerPack(){
        return false;
    }

    public abstract String getSyncID();

    public abstract void setSyncID(String mSyncID);

    public abstract Boolean getIsSynced();

    public boolean isSynced() {
        // A null flag counts as not synced.
        return getIsSynced() != null && getIsSynced();
    }

    public abstract void setIsSynced(Boolean mIsSynced);

    public abstract Long getRemoteSyncTimestamp();

    public abstract void setRemoteSyncTimestamp(Long mRemoteSyncTimestamp);

    public boolean hasBeenDeleted(){
        return mHasBeenDeleted;
    }

    protected static PrayerMateApplication mApplication;
    protected static SyncManager mSyncManager;

    protected static DaoSession getSession() {
        // The session comes from the application's static instance, not from the application
        // stored through setApplication.
        return PrayerMateApplication.instance.getSession();
    }

    protected static PrayerMateApplication getApplication() {
        return mApplication;
    }

    protected static SyncManager getSyncManager() {
        return mSyncManager;
    }

    public static void setApplication(PrayerMateApplication app){
        mApplication = app;
    }

    public static void setSyncManager(SyncManager manager){
        mSyncManager = manager;
    }

    public boolean shouldSendToCloud(){
        // With no sync manager set this returns true, yet sendToCloud then sends nothing because
        // it also checks for a manager.
        return getSyncManager() == null || !getSyncManager().isAnonymous();
    }

    public FirebaseORMMapper getFirebaseMapper(){
        return null;
    }

    public void sendToCloud(){
        if(!shouldSendToCloud()) {
            return;
        }

        if(isCurrentlyReceiving()){
            return;
        }
        if(!mIsUpdatingCloud){
            mIsUpdatingCloud = true;
            // Trace: a successful sync of an unsynced object sets isSynced to true and calls
            // update(), whose postUpdate reaches sendToCloud while mIsUpdatingCloud is still true,
            // so the flag is saved without a second sync.
            if (getSyncManager() != null && getSyncManager().syncObjectToCloud(this)) {
                if (!isSynced()) {
                    this.setIsSynced(true);
                    this.update();
                }
            }
            mIsUpdatingCloud = false;
        }
    }

    public boolean isCurrentlyReceiving(){
        return mReceivingCount > 0;
    }

    public void startReceiving(){
        mReceivingCount++;
    }

    public void stopReceiving() {
        mReceivingCount--;
    }

    public void deleteCloudObject(){
        // Set before sending, so hasBeenDeleted() already reports true while syncObjectToCloud
        // runs.
        mHasBeenDeleted = true;
        sendToCloud();
    }

    public static void markAllObjectsAsNeedingSync(Context context){
        DaoSession session = getSession();

        AbstractDao[] daos = {
                session.getCategoryDao(),
                session.getSubjectDao(),
                session.getCardDao(),
                session.getFeedDao(),
                session.getAttachmentDao(),
                session.getSubjectscheduleDao()
        };

        // Each entity of the six listed DAOs is cast to ORMObject, flagged as unsynced and
        // updated, so each update also runs sendToCloud for that object.
        for(AbstractDao dao : daos){
            QueryBuilder queryBuilder = dao.queryBuilder();
            for (Iterator iterator = queryBuilder.list().iterator(); iterator.hasNext();) {
                ORMObject ormObject = (ORMObject) iterator.next();
                if (ormObject != null) {
                    ormObject.setIsSynced(false);
                    ormObject.update();
                }
            }
        }
    }
}
