/*
 * Abstract base for a sync backend: subclasses supply sign-in, session, enablement and cloud
 * transfer. This class holds the attachment-sync setting plus a few counts and checks built on the
 * ORM. activateSync shows the required order: createObjects, then isSyncPossible, and only then
 * setIsSyncEnabled. mContext is read by setAttachmentSyncBehaviour and resetForNewUser but never
 * assigned here, so it must be set before either is called.
 */
package net.dravodex.prayermate.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.auth.AuthCredential;

import java.util.Map;
import java.util.UUID;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SecureFeedManager;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.orm.AttachmentBase;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryBase;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectBase;

public abstract class SyncManager {

    ///
    /// Enums
    ///

    public enum AttachmentSyncBehaviour {
        /**
         * The constant's name() is the value stored in preferences, so renaming a constant changes
         * what is saved.
         */
        Always,
        Never,
        WifiOnly
    }

    public enum SyncStatus {
        Idle,
        Downloading,
        Uploading,
        Exchanging
    }

    // Identifiers

    public abstract String getUserId();

    public abstract boolean isAnonymous();

    public String generatePassword() {
        // A random version-4 UUID string, 36 characters including hyphens.
        return UUID.randomUUID().toString();
    }

    // Initialisation

    public abstract void initialiseSync(Activity activity, PrayerMateApplication application);

    public abstract DaoSession getSession();

    public abstract void createObjects(Context appContext, Context dbContext);

    public abstract void setIsSyncEnabled(final boolean isEnabled, final Context context);

    public abstract boolean isSyncPossible();

    public boolean activateSync(Activity activity,
                                PrayerMateApplication application) {
        // The objects are created first because isSyncPossible is checked after them. When it
        // fails, sync is not enabled and false is returned.
        createObjects(activity, application);

        if (isSyncPossible()) {
            setIsSyncEnabled(true, activity);

            return true;
        }

        return false;
    }

    // Configuration

    public abstract boolean isSyncEnabled();

    /**
     * Starts as Never; this class writes the setting to preferences but never reads it back.
     */
    protected AttachmentSyncBehaviour mAttachmentBehaviour = AttachmentSyncBehaviour.Never;

    public AttachmentSyncBehaviour getAttachmentSyncBehaviour() {
        return mAttachmentBehaviour;
    }

    public void setAttachmentSyncBehaviour(AttachmentSyncBehaviour attachmentBehaviour) {
        // Writes only on a real change; the enum name goes under "attachmentSyncBehaviour", and
        // commit() writes synchronously.
        if (attachmentBehaviour != mAttachmentBehaviour) {
            mAttachmentBehaviour = attachmentBehaviour;
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("attachmentSyncBehaviour", mAttachmentBehaviour.name());
            editor.commit();
        }
    }

    // Associated context

    protected Context mContext;

    // Misc
    public String getFeedbackEmailDebugString() {
        // Gives an empty string unless a subclass overrides it.
        return "";
    }

    public abstract void processPendingUpdates();

    public abstract void updateAppSettings();


    public abstract void refresh();

    public abstract void stopConcatenatingUpdates();

    public abstract void startConcatenatingUpdates();

    public abstract boolean addSyncListener(OnDatastoreSyncListener listener);

    public abstract boolean removeSyncListener(OnDatastoreSyncListener listener);

    public abstract void resetCloudDeletedAtTimestampForIdInTable(String syncId, FirebaseORMMapper mapper);

    /**
     * Mark all objects as needing sync
     */
    public void resetForNewUser() {
        ORMObject.markAllObjectsAsNeedingSync(mContext);
    }

    public abstract void refreshAfterSync();

    public abstract void syncCurrentSession(MainActivity mainActivity);

    public abstract void setUserProfile(Map<String, Object> data);

    public abstract void logOut();

    protected long getTotalListCount(Context context) {
        // Counts every category row, with no filter on visibility.
        return CategoryBase.getQueryBuilder().count();
    }

    protected long getTotalSubjectCount(Context context) {
        return SubjectBase.getQueryBuilder(context).count();
    }

    protected long getTotalAttachmentsCount(Context context) {
        return AttachmentBase.getQueryBuilder(context).count();
    }

    public boolean hasAuthenticatedContent(Context context) {
        // Shared lists are checked before secure feeds, and either one alone makes this true.
        if (!Category.getSharedLists().isEmpty()) {
            Log.v("SyncManager", "hasAuthenticatedContent hasSharedLists");
            return true;
        }
        if (SecureFeedManager.hasSecureFeeds(context)) {
            Log.v("SyncManager", "hasAuthenticatedContent hasSecureFeeds");
            return true;
        }
        return false;
    }

    public abstract boolean syncObjectToCloud(ORMObject object);

    public abstract boolean nukeDatastore();

    //
    // Cleaning up legacy object IDs
    //

    public boolean migrateFromPreviousSyncImplementation() { return true; }

    public abstract void findCardsMatchingSubject(Subject s);

    //
    // Authentication
    //

    public interface OnSignInHandler {
        void onAuthFinished(boolean success);
        void onSignInComplete();
    }

    public abstract void mergeAnonymousAccountWithCredential(Activity activity, AuthCredential credential, OnSignInHandler onSignInHandler);
}
