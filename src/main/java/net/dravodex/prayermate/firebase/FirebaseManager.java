/*
 * Mirrors the local greenDAO store into a Firebase Realtime Database tree, as a SyncManager.
 * setIsSyncEnabled starts a worker thread and posts the subscription of each container: the user's
 * node, plus one node per shared list. Non-anonymous containers first get a data encryption key;
 * then onStartSyncing attaches per-table child listeners, and their records pass through updateDao
 * into mappers. Outgoing objects go through syncObjectToCloud, which queues them while the store
 * is closed or updates are grouped, and otherwise writes or tombstones them. A restartable
 * 6-second pull timer ends the initial pull and triggers a push of unsynced rows, and shared
 * counters drive throttled status broadcasts.
 */
package net.dravodex.prayermate.firebase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.dropbox.OnDatastoreSyncListener;
import net.dravodex.prayermate.dropbox.SyncIDGenerator;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.AttachmentDao;
import net.dravodex.prayermate.orm.AttachmentListener;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.FeedDao;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.orm.Subjectschedule;
import net.dravodex.prayermate.orm.SubjectscheduleDao;

public class FirebaseManager extends SyncManager
{

    /**
     * Child key set to ServerValue.TIMESTAMP in each record map uploaded by objectToFirebase and
     * in each tombstone written by deleteDatastoreObject, so every write carries the server's
     * time.
     */
    public static final String SYNC_MANAGER_FIREBASE_REMOTE_TIMESTAMP_KEY = "remoteSyncTimestamp";
    /**
     * Child key holding mLocalDeviceId in every uploaded record and tombstone, so the record names
     * the device that last wrote it.
     */
    public static final String SYNC_MANAGER_FIREBASE_LOCAL_DEVICE_KEY     = "lastDeviceId";
    /**
     * Tombstone marker: deleteDatastoreObject sets it to the server time, and
     * resetCloudDeletedAtTimestampForIdInTable clears it by writing null.
     */
    public static final String SYNC_MANAGER_FIREBASE_DELETED_AT_KEY       = "pk__deletedAt_";
    static final        String TAG                                        = "FirebaseManager";
    private static final String PROFILE_KEY_NAME                          = "user_props";
    private static final String STATS_KEY_NAME                            = "stats";
    private static final String DEVICES_KEY_NAME                          = "devices";
    /**
     * Objects that syncObjectToCloud could not send because the database handle was null, keyed by
     * mapper path component. The LinkedHashSet keeps first-insertion order and ignores repeats.
     * getOpenedDatastore flushes this map when it reopens the database.
     */
    private Map<String, LinkedHashSet<ORMObject>> mOfflineUpdates;
    /**
     * Objects held back while isPaused() is true, keyed like mOfflineUpdates. They are flushed
     * when stopConcatenatingUpdates brings the grouping count back to zero, or when
     * processPendingUpdates is called directly.
     */
    private Map<String, LinkedHashSet<ORMObject>> mPendingUpdates;
    /**
     * Set by setIsSyncEnabled only when disabling. Enabling leaves it false until
     * concludePullingRemoteChanges sets it true at the end of the initial pull.
     */
    private boolean          mIsSyncEnabled           = false;
    private DaoSession       mDaoSession;
    /**
     * Holds the open FirebaseDatabase; a null handle means the store is closed, and outgoing
     * objects are then queued offline.
     */
    private FbObjects mFbObjects = new FbObjects();
    /**
     * One-shot listeners per attachment file name; notifyListenersOfDownloadedFile calls them and
     * then drops the whole entry.
     */
    private       HashMap<String, ArrayList<AttachmentListener>>               mFileListeners;
    /**
     * True while networkChangeReceiver is registered, so it is registered at most once and only
     * unregistered when registered.
     */
    private       boolean                                                      mIsWaitingForNetwork = false;
    /**
     * Makes the no-network toast appear once per outage, and shows the "sync enabled" toast only
     * after that prompt was seen.
     */
    private       boolean                                                      mHasShownNoNetworkPrompt = false;
    private       ArrayList<ORMObject>                                         mTempObjects;
    /**
     * Non-null while a pull-quiet-period timer is scheduled; resetPullTimer only acts while this
     * is set.
     */
    private       Timer                                                        mPullTimer;
    /**
     * Nesting count from guardStore/releaseStore; attemptStoreClose leaves the database open while
     * it is above zero, so the calls must be paired.
     */
    private       int                                                          mStoreClosureGuard;
    private       LinkedHashSet<OnDatastoreSyncListener>                       mSyncListeners;
    private       Timer                                                        mRefreshTimer;
    /**
     * Depth of nested startConcatenatingUpdates calls; any value above zero pauses uploads into
     * mPendingUpdates unless mManualPauseOverride is set.
     */
    private       int                                                          mConcatenationGroupingCount;
    /**
     * True while processUpdates replays a queue; the one-argument syncObjectToCloud then passes
     * quiet as false.
     */
    private       boolean                                                      mManualSyncCalling       = false;
    /**
     * Lets replayed objects bypass isPaused during processUpdates, so they are sent rather than
     * queued again into the map being iterated.
     */
    private       boolean                                                      mManualPauseOverride     = false;
    /**
     * Starts true and is recomputed on each enable from the current Firebase user; it picks the
     * anonymous path in subscribeToContainers and skips pushes in pushAllUnsyncedObjects.
     */
    private       boolean                                                      mIsAnonymous;
    /**
     * Persistent per-install UUID from configureLocalDeviceId; written into every record so
     * mappers can tell this device's writes apart.
     */
    private       String                                                       mLocalDeviceId;
    /**
     * Table paths whose priority has already been set, so objectToFirebase calls setPriority once
     * per table path rather than on every write.
     */
    private       HashSet<String>                                              prioritiesSetOnTables;
    /**
     * Every child listener attached by listenToTable and listenForTokenChanges, kept so
     * removeEventListeners can detach all of them on disable or re-enable.
     */
    private       List<Pair<DatabaseReference, ChildEventListener>>            mEventListeners;
    /**
     * False from each enable until the pull timer first expires; refresh() does nothing while it
     * is false.
     */
    private       boolean                                                      mHasCompletedInitialPull;
    private       RemoteSessionManager                                         mRemoteSessionManager;
    /**
     * Firebase ID token from subscribeToContainers; initialiseEncryptedContainer hands it to each
     * new EncryptionManager.
     */
    private       String                                                       mFirebaseAuthToken;
    private       FirebaseWorkerThread                                         mWorkerThread;
    /**
     * Atomics because worker tasks, Firebase callbacks and timer threads all update these progress
     * counters.
     */
    AtomicBoolean                                                              mIsSyncingRecords        = new AtomicBoolean();
    AtomicInteger                                                              mRecordsToProcess        = new AtomicInteger();
    AtomicInteger                                                              mRecordsProcessed        = new AtomicInteger();
    /**
     * Registered only by startWaitingForNetwork. Any connected Wi-Fi or mobile network unregisters
     * it and, for a non-anonymous user whose sync is not yet enabled, runs the enable path again,
     * which retries the token fetch.
     */
    private       BroadcastReceiver                                            networkChangeReceiver    = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo         networkInfo         = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo         cellularInfo        = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean             isConnected         = (networkInfo != null && networkInfo.isConnected()) || (cellularInfo != null && cellularInfo.isConnected());
            Log.v(TAG, "Network connectivity change " + isConnected);
            if (isConnected)
            {
                stopWaitingForNetwork();
                if (!isAnonymous() && !isSyncEnabled())
                    setIsSyncEnabled(true, mContext);
            }
        }
    };
    /**
     * Set when startPullTimer is called while a timer is pending; on expiry the timer restarts
     * instead of concluding.
     */
    boolean mPullTimerStartRequested = false;
    /**
     * mProcessed, mToProcess and mIsSyncing hold the latest status for the pending broadcast task
     * and are read and written under this object's lock.
     */
    int     mProcessed;
    int     mToProcess;
    boolean mIsSyncing;
    Timer mBroadcastTimer;
    /**
     * True between scheduling a status broadcast and its run, so calls made in that window only
     * update the values it will send.
     */
    boolean mTimerStarted;

    /**
     * Every instance starts anonymous and disabled; initialiseSync or signInAnonymously must later
     * call setIsSyncEnabled to begin syncing.
     */
    public FirebaseManager(Context c, DaoSession daoSession)
    {
        mDaoSession = daoSession;
        mContext = c;
        mIsAnonymous = true;
        // Needs mContext, which is assigned just above, because it reads and writes default shared
        // preferences.
        configureLocalDeviceId();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to WifiOnly; a stored value must match an AttachmentSyncBehaviour constant
        // name, or valueOf throws IllegalArgumentException.
        String mAttachments = sp.getString("attachmentSyncBehaviour", SyncManager.AttachmentSyncBehaviour.WifiOnly.name());
        mAttachmentBehaviour = SyncManager.AttachmentSyncBehaviour.valueOf(mAttachments);
        mRemoteSessionManager = new RemoteSessionManager();
        Log.v(TAG, "Attachment sync behaviour is " + mAttachmentBehaviour);
        resetPrioritiesSetOnTables();
    }

    /**
     * Creates and starts the worker only once; later calls reuse the running thread until
     * closeWorkerThread clears it.
     */
    protected void initialiseWorkerThread()
    {
        if (mWorkerThread == null)
        {
            mWorkerThread = new FirebaseWorkerThread("firebaseManagerWorkerThread");
            mWorkerThread.start();
            mWorkerThread.prepareHandler();

        }
    }

    /**
     * Quits the worker and clears the field, so the next enable builds a new thread instead of
     * reusing a quit one.
     */
    protected void closeWorkerThread()
    {
        if (mWorkerThread != null)
        {
            mWorkerThread.quit();
            mWorkerThread = null;
        }
    }

    public RemoteSessionManager getRemoteSessionManager()
    {
        return mRemoteSessionManager;
    }

    @Override
    public boolean isAnonymous()
    {
        return mIsAnonymous;
    }

    /**
     * Reuses the "localDeviceId" preference when present; otherwise generates a random UUID and
     * commits it synchronously. Each install keeps one ID across restarts, and later calls return
     * the stored value.
     */
    String configureLocalDeviceId()
    {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sp.contains("localDeviceId")) mLocalDeviceId = sp.getString("localDeviceId", null);

        if (mLocalDeviceId == null)
        {
            mLocalDeviceId = UUID.randomUUID().toString();
            sp.edit().putString("localDeviceId", mLocalDeviceId).commit();
        }
        return mLocalDeviceId;
    }

    public String getLocalDeviceId()
    {
        return mLocalDeviceId;
    }

    /**
     * Clearing the set makes the next successful write to each table path set that table's
     * priority again.
     */
    void resetPrioritiesSetOnTables()
    {
        prioritiesSetOnTables = new HashSet<>();
    }

    @Override
    public DaoSession getSession()
    {
        return mDaoSession;
    }

    @Override
    public boolean isSyncEnabled()
    {
        return mIsSyncEnabled;
    }

    @Override
    public void refresh()
    {
        if (mHasCompletedInitialPull && mWorkerThread != null)
        {
            Log.v(TAG, "Sync refresh");
            pushAllUnsyncedObjects();
            //TODO: consider pulling remote changes as well
        }
        else
            Log.v(TAG, "Not ready for sync refresh");
    }

    @Override
    public void initialiseSync(Activity activity, PrayerMateApplication application)
    {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null)
        {
            Log.v(TAG, "Initialising sync for authorised user");
            setIsSyncEnabled(true, activity);
        }
    }

    /**
     * Initialise anonymous mode, and then set isSyncEnabled later on.
     */
    public void signInAnonymously(Context context)
    {
        Log.v(TAG, "Signing in anonymously");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The enable happens in the completion callback, after the anonymous user exists, so
        // getUserRoot and getContainers can see a user id.
        auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                if (task.isSuccessful())
                {
                    Log.d(TAG, "signInAnonymously:success");
                    setIsSyncEnabled(true, context);
                }
                else
                {
                    Log.v(TAG, "signInAnonymously:failure", task.getException());
                    setLastException("Error with anonymous login", task.getException());
                }
            }
        });
    }

    /**
     * In this implementation, merge using Firebase oAuth
     */

    @Override
    public void mergeAnonymousAccountWithCredential(Activity context, AuthCredential credential, SyncManager.OnSignInHandler signInHandler)
    {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();


        // Linking applies only to an anonymous user; sync is paused first so no listeners or
        // writes run while the account identity changes.
        if (currentUser != null && currentUser.isAnonymous())
        {
            //pause sync
            setIsSyncEnabled(false, context);

            //link with credential
            currentUser.linkWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>()
            {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task)
                {
                    // Successful link keeps the same uid, so the data under users/<uid> stays in
                    // place and sync simply restarts.
                    if (task.isSuccessful())
                    {
                        Log.v(TAG, "Linked account with user " + task.getResult().getUser().getUid());
                        setIsSyncEnabled(true, context);
                        if (signInHandler != null)
                        {
                            signInHandler.onAuthFinished(true);
                            signInHandler.onSignInComplete();
                        }
                    }
                    else
                    {
                        Exception ex = task.getException();
                        Log.v(TAG, "Exception linking accounts: " + ex);
                        // Compares the exact class, so only a FirebaseAuthUserCollisionException
                        // itself, meaning the credential already belongs to another account, takes
                        // this path.
                        if (ex.getClass() == FirebaseAuthUserCollisionException.class)
                        {
                            Log.v(TAG, "FirebaseAuthUserCollisionException");
                            //we have an existing account with Firebase
                            String uid = currentUser.getUid();

                            // The anonymous user's cloud node and account are removed rather than
                            // merged, and the app then signs in as the existing account.
                            if (uid.length() > 0)
                            {
                                Log.v(TAG, "Deleting any existing data for anonymous user " + uid);
                                //delete anon data
                                FirebaseDatabase database = getOpenedDatastore();
                                if (database != null)
                                    database.getReference().child("users").child(uid).removeValue();

                                // delete anon user
                                currentUser.delete();
                            }

                            Log.v(TAG, "Try again connecting to existing account");
                            //And now connect using the existing account and the same credential
                            auth.signInWithCredential(credential)
                                    .addOnCompleteListener(context, new OnCompleteListener<AuthResult>()
                                    {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task)
                                        {
                                            Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                                            // The handler hears the outcome of this second
                                            // sign-in; it is not sent onSignInComplete on this
                                            // path.
                                            if (signInHandler != null)
                                                signInHandler.onAuthFinished(task.isSuccessful());

                                            // If sign in fails, display a message to the user.
                                            if (!task.isSuccessful())
                                            {
                                                Log.w(TAG, "signInWithCredential", task.getException());
                                                String msg = task.getException() != null ? task.getException().toString() : "";
                                                Toast.makeText(context, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                setIsSyncEnabled(true, context);
                                            }

                                        }
                                    });
                        }
                        else
                        {
                            // For any other link error, sync restarts under the still-anonymous
                            // user and the handler is told authentication failed.
                            setIsSyncEnabled(true, context);
                            if (signInHandler != null)
                                signInHandler.onAuthFinished(false);
                        }
                    }
                }
            });
        }
        else
        {
            // No user or a non-anonymous user means there is nothing to link, so success is
            // reported straight away.
            if (signInHandler != null)
                signInHandler.onAuthFinished(true);
        }
    }

    /**
     * Listens for the CONNECTIVITY_ACTION broadcast; the receiver is not exported, so only the
     * system and this app can deliver it.
     */
    private void startWaitingForNetwork()
    {
        mIsWaitingForNetwork = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        ContextCompat.registerReceiver(getContext(), networkChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void stopWaitingForNetwork()
    {
        if (mIsWaitingForNetwork)
        {
            try
            {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is ignored, and the flag is cleared either way.
                mContext.unregisterReceiver(networkChangeReceiver);
            }
            catch (IllegalArgumentException e)
            {
            }
        }
        mIsWaitingForNetwork = false;
    }

    @Override
    public void setIsSyncEnabled(boolean isSyncEnabled, Context activity)
    {
        SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();
        boolean virgin        = sp.getBoolean("syncIsInVirginState", true);
        if (isSyncEnabled != mIsSyncEnabled)
        {
            if (!isSyncEnabled)
            {
                Log.v(TAG, "Disable syncing");
                // Unregister receiver if necessary
                stopWaitingForNetwork();
                mIsSyncEnabled = isSyncEnabled;
                stopListeningAndCloseStore();
                editor.putBoolean("deviceIsSynced", false);
                editor.commit();
                closeWorkerThread();
            }
            else
            {
                // The worker must exist first, because the subscription task below is posted to
                // it.
                initialiseWorkerThread();
                // Create DB connection if necessary
                if (getDatabase() == null)
                    createDatastoreManager(activity.getApplicationContext());
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                // A missing user counts as anonymous; this value then picks the subscription path
                // and the table list.
                mIsAnonymous = (user == null) || user.isAnonymous();
                // Runs after the database is set up, because getUserRoot returns null without an
                // open database or a user id.
                uploadUserStats();
                // Detach listeners left from an earlier enable call before attaching new ones.
                removeEventListeners();
                // Re-attached after removeEventListeners so each enable has exactly one group_jwts
                // listener.
                listenForTokenChanges();
                // Reset so refresh() stays inactive until the new pull timer expires.
                mHasCompletedInitialPull = false;
                // fill in sync IDs, then subscribe to the containers
                mWorkerThread.postTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the worker: missing sync IDs are filled before any container is
                        // subscribed, so later pushes find an ID on each row. The user captured
                        // here is the one current at enable time.
                        SyncIDGenerator sg = new SyncIDGenerator(mContext);
                        sg.fillInMissingSyncIDs();
                        List<SyncContainer> containers = getContainers();
                        subscribeToContainers(user, containers);
                    }
                });

                // These flags are committed before the posted subscription task has necessarily
                // run.
                editor.putBoolean("deviceIsSynced", true);
                editor.putBoolean("syncIsInVirginState", false);
                editor.commit();
            }
        }
    }

    /**
     * Watches users/<uid>/group_jwts and passes the key of each added or changed child to
     * SharedListManager.refreshTokenForGroupIfPending; removals and moves are ignored. With no
     * user root nothing is attached.
     */
    protected void listenForTokenChanges()
    {
        DatabaseReference userRoot = getUserRoot();

        if (userRoot == null)
            return;

        DatabaseReference tokensRef = userRoot.child("group_jwts");

        ChildEventListener childEventListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());
                SharedListManager.refreshTokenForGroupIfPending(FirebaseManager.this, dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {
                Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());
                SharedListManager.refreshTokenForGroupIfPending(FirebaseManager.this, dataSnapshot.getKey());
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot)
            {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(TAG, "onCancelled:" + databaseError.toException());
            }

        };
        tokensRef.addChildEventListener(childEventListener);
        // Recorded so disabling sync or re-enabling it detaches this listener.
        addEventListener(tokensRef, childEventListener);
    }

    protected void subscribeToContainers(FirebaseUser user, List<SyncContainer> containers)
    {

        // Anonymous containers skip the token and key setup; onStartSyncing in anonymous mode
        // listens to no tables but still starts the pull timer, so the initial pull concludes
        // about 6 s later.
        if (mIsAnonymous)
        {
            mWorkerThread.postTask(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncContainer container : containers)
                    {
                        Log.v(TAG, "Begin anonymous syncing of " + container);
                        onStartSyncing(container.getReference(), true);
                    }
                }
            });
        }
        else
        {
            Log.v(TAG, "Fetching Firebase ID Token");
            // forceRefresh is false, so the SDK may return a cached token instead of contacting
            // the server.
            user.getIdToken(false)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>()
                    {
                        @Override
                        public void onSuccess(GetTokenResult result)
                        {
                            if (mHasShownNoNetworkPrompt)
                            {
                                mHasShownNoNetworkPrompt = false;
                                Toast.makeText(mContext, mContext.getString(R.string.Sync_enabled_after_network), Toast.LENGTH_LONG).show();
                            }

                            // The token is stored before the container task is posted, so every
                            // EncryptionManager built in initialiseEncryptedContainer gets it.
                            setNewFirebaseAuthToken(result.getToken());

                            mWorkerThread.postTask(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    for (SyncContainer container : containers)
                                    {
                                        initialiseEncryptedContainer(container);
                                    }
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull Exception exception)
                        {
                            Log.v(TAG, "Error fetching user ID token: " + exception);
                            // A failed token fetch is treated as no network: one toast per outage,
                            // then the receiver waits for connectivity and re-runs the enable
                            // path.
                            if (!mHasShownNoNetworkPrompt)
                            {
                                Toast.makeText(mContext, mContext.getString(R.string.No_network_for_sync), Toast.LENGTH_LONG).show();
                                mHasShownNoNetworkPrompt = true;
                            }
                            if (!mIsWaitingForNetwork)
                                startWaitingForNetwork();
                        }
                    });
        }
    }

    public void setNewFirebaseAuthToken(String newToken)
    {
        Log.v(TAG, "Firebase ID Token updated");
        mFirebaseAuthToken = newToken;
    }

    /**
     * User root first (when a user and database exist), then one SharedListContainer per
     * Category.getSharedLists() entry. For example, a signed-in user with two shared lists gets
     * three containers.
     */
    protected List<SyncContainer> getContainers()
    {
        ArrayList<SyncContainer> containers = new ArrayList<>();
        DatabaseReference userContainer = getUserRoot();
        if (userContainer != null)
            containers.add(new SyncContainer(userContainer));

        FirebaseDatabase database = getOpenedDatastore();
        if (database != null)
        {
            for (Category c : Category.getSharedLists())
            {
                DatabaseReference ref = getSharedListCloudContainer(database, c);
                containers.add(new SharedListContainer(ref, c.getSharedListId()));
            }
        }

        return containers;
    }

    /**
     * Uses FirebaseDatabase.getInstance() rather than the stored handle, so it does not depend on
     * the store being open, and it sets up only this list's container.
     */
    public void subscribeToSharedList(Category c)
    {
        DatabaseReference ref = null;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        if (database != null)
            ref = getSharedListCloudContainer(database, c);
        if (ref != null)
            initialiseEncryptedContainer(new SharedListContainer(ref, c.getSharedListId()));
    }

    /**
     * Keys are cached in a KeyStoreHelper built with the current user id, under the container
     * reference's string, so each user and container path has its own stored DEK.
     */
    void initialiseEncryptedContainer(SyncContainer container)
    {
        /*
        Use the DEK from the local keystore if present. Otherwise decrypt the DEK stored in the container,
        or generate a new one and store it there if none exists.
        */
        Log.v(TAG, "Initialise DEK encryption keys for " + container);
        final DatabaseReference containerFinal = container.getReference();
        final KeyStoreHelper kh        = new KeyStoreHelper(mContext, getUserId());
        String storedDek       = kh.getEncryptionKey(containerFinal.toString());
        // Keystore hit: install the helper and start syncing at once, without any network read of
        // the dek node.
        if (storedDek != null)
        {
            EncryptionManager.createEncryptionHelper(containerFinal, storedDek);
            Log.v(TAG, "Start syncing using dek from local keystore");
            onStartSyncing(containerFinal, false);
        }
        else if (container != null)
        {

            final EncryptionManager cryptManager = new EncryptionManager(mFirebaseAuthToken);
            final DatabaseReference dekRef = containerFinal.child("dek");
            // Reads <container>/dek once to decide between unlocking a stored key and creating a
            // new one.
            dekRef.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    String encodedString = null;
                    if (dataSnapshot != null)
                        encodedString = (String)dataSnapshot.getValue();

                    // A non-empty stored value is an encrypted DEK; null or empty means this
                    // container has never had a key.
                    if (encodedString != null && encodedString.length() > 0)
                    {
                        Log.v(TAG, "Decrypting existing DEK " + encodedString + " for " + String.valueOf(containerFinal));
                        cryptManager.getDecryptedDEK(encodedString, new EncryptionManager.OnKeyEventListener()
                        {
                            @Override
                            public void onKeyFetched(EncryptionManager manager, String result, String cipherText)
                            {
                                // The key callback hands off to the worker, so helper creation,
                                // keystore writes and listener setup all happen on that thread.
                                mWorkerThread.postTask(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        EncryptionManager.createEncryptionHelper(containerFinal, result);
                                        // Caching the unlocked key means later enables take the
                                        // keystore path and skip both the read and the decryption.
                                        kh.setEncryptionKey(containerFinal.toString(), result);
                                        Log.v(TAG, "Start syncing");
                                        onStartSyncing(containerFinal, false);
                                    }
                                });

                            }

                            @Override
                            public void onError(Exception exception)
                            {
                                setLastException("Error unlocking decryption key", exception);
                                exception.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(exception);
                            }
                        });
                    }
                    else
                    {
                        // Polymorphic: a plain SyncContainer asks for a personal DEK, while a
                        // SharedListContainer asks for a group DEK tied to its groupId.
                        container.generateNewDEK(cryptManager, new EncryptionManager.OnKeyEventListener()
                        {
                            @Override
                            public void onKeyFetched(EncryptionManager manager, String result, String cipherText)
                            {
                                mWorkerThread.postTask(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // result is the plain key and cipherText the encoded form;
                                        // the plain key is cached locally before the encoded one
                                        // is written to the cloud.
                                        kh.setEncryptionKey(containerFinal.toString(), result);
                                        setDataEncryptionKeyAndStartSyncing(containerFinal, dekRef, result, cipherText);
                                    }
                                });

                            }

                            @Override
                            public void onError(Exception exception)
                            {
                                setLastException("Error generating encryption key", exception);
                                FirebaseCrashlytics.getInstance().recordException(exception);
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {
                    Log.v(TAG, "DEK onCancelled: " + databaseError);
                }
            });
        }
        else
            Log.v(TAG, "Encryption userRoot is null...");
    }

    /**
     * Syncing starts only after the server confirms the encoded key was written to the dek node;
     * if the write fails, the error is logged and no listeners are attached for this container.
     */
    void setDataEncryptionKeyAndStartSyncing(final DatabaseReference container, DatabaseReference dekReference, final String decodedKey,
                                             String encodedKey)
    {
        Log.v(TAG, "Storing DEK in Firebase");
        dekReference.setValue(encodedKey, new DatabaseReference.CompletionListener()
        {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @Nullable DatabaseReference databaseReference)
            {
                if (databaseError == null)
                {
                    EncryptionManager.createEncryptionHelper(container, decodedKey);
                    Log.v(TAG, "Start syncing");
                    onStartSyncing(container, false);
                }
                else
                    Log.v(TAG, "Error writing DEK: "+databaseError.toString());
            }
        });
    }

    /**
     * Returns users/<uid>, or null when there is no database, no signed-in user or an empty uid.
     * It goes through getOpenedDatastore, so calling it may reopen a closed store and flush queued
     * offline updates.
     */
    public DatabaseReference getUserRoot()
    {
        FirebaseDatabase database = getOpenedDatastore();
        if (database != null)
        {
            String userID = getUserId();
            if (userID != null && userID.length() > 0)
            {
                return database.getReference().child("users").child(userID);
            }
        }

        return null;
    }

    /**
     * Does nothing unless a database can be opened; with one, it attaches one listener per synced
     * table under the container.
     */
    void onStartSyncing(final DatabaseReference container, boolean anonMode)
    {
        if (getOpenedDatastore() != null)
        {
            // Initiate pull then push, but send local changes up after pull is complete
            startPullTimer();
            Log.v(TAG, "Initialise pull from container " + container.toString());

            String[] tableNames = getSyncedTableNames(anonMode);
            for (String theTableName : tableNames)
            {
                Log.v(TAG, "Beginning observations of table name " + theTableName);
                listenToTable(container.child(theTableName), theTableName);
            }

        }
    }

    /**
     * Runs on the worker and only for non-anonymous users. It sends each row whose IsSynced is
     * false or null, table by table: categories, subjects, cards, feeds, attachments, then
     * schedules.
     */
    private void pushAllUnsyncedObjects()
    {
        mWorkerThread.postTask(new Runnable()
        {
            @Override
            public void run()
            {
                final DaoSession session = getSession();
                if (!mIsAnonymous && session != null)
                {
                    Log.v(TAG, "pushAllUnsyncedObjects");
                    List<Category> incompleteLists = session.getCategoryDao().queryBuilder().whereOr(CategoryDao.Properties.IsSynced.eq(false), CategoryDao.Properties.IsSynced.isNull()).list();
                    for (Category category : incompleteLists)
                        category.sendToCloud();

                    // Subjects and cards are iterated lazily; a DaoException while loading or
                    // sending ends that table's loop, and the push goes on with the next table.
                    ListIterator<Subject> subjectIterator = session.getSubjectDao().queryBuilder().whereOr(SubjectDao.Properties.IsSynced.eq(false), SubjectDao.Properties.IsSynced.isNull()).listIterator();
                    while (subjectIterator.hasNext())
                    {
                        try
                        {
                            subjectIterator.next().sendToCloud();
                        }
                        catch (DaoException de)
                        {
                            break;
                        }
                    }

                    ListIterator<Card> cardIterator = session.getCardDao().queryBuilder().whereOr(CardDao.Properties.IsSynced.eq(false), CardDao.Properties.IsSynced.isNull()).listIterator();
                    while (cardIterator.hasNext())
                    {
                        try
                        {
                            cardIterator.next().sendToCloud();
                        }
                        catch (DaoException de)
                        {
                            break;
                        }
                    }

                    List<Feed> incompleteFeeds = session.getFeedDao().queryBuilder().whereOr(FeedDao.Properties.IsSynced.eq(false), FeedDao.Properties.IsSynced.isNull()).list();
                    for (Feed feed : incompleteFeeds)
                        feed.sendToCloud();

                    List<Attachment> incompleteAttachments = session.getAttachmentDao().queryBuilder().whereOr(AttachmentDao.Properties.IsSynced.eq(false), AttachmentDao.Properties.IsSynced.isNull()).list();
                    for (Attachment attachment : incompleteAttachments)
                        attachment.sendToCloud();

                    List<Subjectschedule> scheduleItems = session.getSubjectscheduleDao().queryBuilder().whereOr(SubjectscheduleDao.Properties.IsSynced.eq(false), SubjectscheduleDao.Properties.IsSynced.isNull()).list();
                    for (Subjectschedule item : scheduleItems)
                        item.sendToCloud();
                }
            }
        });
    }

    private void openTemporaryObjectStore()
    {
        mTempObjects = new ArrayList<>();
    }

    private void closeTemporaryObjectStore()
    {
        if (mTempObjects != null)
        {
            while (mTempObjects.size() > 0)
            {
                ORMObject object = mTempObjects.get(0);
                if (object != null && getReferenceForObject(object) == null)
                {
                    mTempObjects.remove(0);
                    Log.v("pm", "DBX: Temp object created but no idea what to do with it - " + object);
                }
            }
        }
        // The list is always nulled afterwards, so addTemporaryObject needs
        // openTemporaryObjectStore to have run again first.
        mTempObjects = null;
    }

    public void addTemporaryObject(ORMObject o)
    {
        // Requires an open temporary store; with mTempObjects null this call throws
        // NullPointerException.
        mTempObjects.add(o);
    }

    public void removeTemporaryObjectIfFound(ORMObject o)
    {
        if (mTempObjects != null)
            mTempObjects.remove(o);
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Marks sync as never having run; only onDatastoreNukedRemotely calls it.
     */
    private void resetVirginFlag()
    {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        prefs.putBoolean("syncIsInVirginState", true);
        prefs.commit();
    }

    public void onEnterBackground()
    {
        Log.i("FirebaseManager", "============================= ENTER BACKGROUND =============================");
        // Closing sets the handle to null, so objects synced while backgrounded go to
        // mOfflineUpdates until getOpenedDatastore reopens the store.
        if (isSyncEnabled())
            attemptStoreClose();
    }

    public void onEnterForeground()
    {
        Log.i("FirebaseManager", "============================= ENTER FOREGROUND =============================");
        // getOpenedDatastore recreates the handle and flushes offline updates if it was nulled on
        // entering the background.
        startListeningAndOpenStore();
    }

    /**
     * Detaches every recorded listener and drops the list, so the next addEventListener starts a
     * fresh one.
     */
    private void removeEventListeners()
    {
        if (mEventListeners != null)
        {
            for (Pair<DatabaseReference, ChildEventListener> pair : mEventListeners)
                pair.first.removeEventListener(pair.second);
            mEventListeners = null;
        }
    }

    private void stopListeningAndCloseStore()
    {
        removeEventListeners();

        Log.v(TAG, "DBX: removed listener, attempting to close store.");
        attemptStoreClose();
    }

    /**
     * While any guardStore call is outstanding, the store stays open; otherwise the connection
     * goes offline and the handle is cleared.
     */
    private void attemptStoreClose()
    {
        if (mStoreClosureGuard == 0)
        {
            FirebaseDatabase database = getDatabase();
            if (database != null)
                database.goOffline();
            setNullDatastore();
        }
    }

    public void guardStore()
    {
        mStoreClosureGuard++;
    }

    public void releaseStore()
    {
        mStoreClosureGuard--;
    }

    /**
     * Runs on the pull timer's thread once the quiet period passes: it marks the pull done, turns
     * sync on, and pushes local rows that never reached the cloud.
     */
    private void concludePullingRemoteChanges()
    {
        Log.v(TAG, "concludePullingRemoteChanges");
        mHasCompletedInitialPull = true;
        mIsSyncEnabled = true;
        updateAppSettings();
        pushAllUnsyncedObjects();
    }

    @Override
    public String getUserId()
    {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null)
            return user.getUid();
        else
            return null;
    }

    @Override
    public String getFeedbackEmailDebugString()
    {
        // return user ID, even if anon, to assist with support issues.
        return getUserId();
    }

    /**
     * Same users/<uid> path as getUserRoot but for a given database; unlike getUserRoot it does
     * not reject an empty uid.
     */
    protected DatabaseReference getUserCloudContainer(FirebaseDatabase database)
    {
        String myUserID = getUserId();
        Log.v("pm", "Owner ID is " + myUserID);
        if (myUserID == null)
            return null;
        else if (database == null)
            return null;
        else
        {
            DatabaseReference ref = database.getReference().child("users").child(myUserID);
            return ref;
        }
    }

    /**
     * Shared lists live under groups/<sharedListId>; a category with no shared list id yields
     * null.
     */
    public DatabaseReference getSharedListCloudContainer(FirebaseDatabase database, Category category)
    {
        String groupId = category.getSharedListId();
        Log.v("pm", "Owner group ID is " + groupId);
        if (groupId == null)
            return null;
        else
        {
            DatabaseReference ref = database.getReference().child("groups").child(groupId);
            return ref;
        }
    }

    /**
     * Anything whose path does not contain "/groups/" counts as user-root data; for example an
     * identifier with "/users/u1" gives true and one with "/groups/g1" gives false. A null
     * argument throws NullPointerException.
     */
    public static boolean isKeyIdentifierUserRoot(String keyIdentifier)
    {
        return !keyIdentifier.contains("/groups/");
    }

    protected void listenToTable(final DatabaseReference table, final String theTableName)
    {
        // The parent of the table reference is the container (users/<uid> or groups/<id>), which
        // mappers need to resolve keys and references.
        final DatabaseReference container = table.getParent();

        ChildEventListener childEventListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {
                // Added and changed children are handled alike: each extends the pull quiet period
                // and is passed to updateDao. Deletions come as changed records carrying the
                // deletedAt marker, so removals are not handled.
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());
                resetPullTimer();
                updateDao(container, theTableName, dataSnapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {
                Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());
                resetPullTimer();
                updateDao(container, theTableName, dataSnapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot)
            {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                Log.d(TAG, "onCancelled:" + databaseError.toException());
            }
        };

        table.addChildEventListener(childEventListener);
        addEventListener(table, childEventListener);
    }

    /**
     * Records a reference–listener pair so removeEventListeners can undo the attachment later.
     */
    private void addEventListener(DatabaseReference ref, ChildEventListener cel)
    {
        if (mEventListeners == null)
            mEventListeners = new ArrayList<>();
        mEventListeners.add(new Pair(ref, cel));
    }

    /**
     * Reads /<entityType>/<recordIdentifier> once from the database root, not from a user or group
     * container. It returns true as soon as the listener is attached and false when the store is
     * closed, without reopening it.
     */
    public boolean pullRecordDetails(String entityType, String recordIdentifier, final ValueEventListener handler)
    {
        Log.v(TAG, "Pulling record details for " + entityType + " " + recordIdentifier);
        FirebaseDatabase database = getDatabase();
        if (database != null)
        {
            DatabaseReference tableRef = database.getReference().child(entityType);
            if (tableRef != null)
            {
                DatabaseReference recordRef = tableRef.child(recordIdentifier);
                if (recordRef != null)
                {
                    recordRef.addListenerForSingleValueEvent(handler);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each call marks records as syncing and broadcasts that. With no timer pending it schedules a
     * 6-second expiry; with one pending it only sets a restart request.
     */
    private void startPullTimer()
    {
        mIsSyncingRecords.set(true);
        broadcastSyncStatus(mRecordsProcessed.intValue(), mRecordsToProcess.intValue(), true);
        if (mPullTimer == null)
        {
            mPullTimer = new Timer();
            try
            {
                mPullTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Restart requested: the timer clears itself and re-arms for another 6 s.
                        // For example, a child at 2 s sets the flag, the 6 s expiry re-arms, and
                        // with no further children the pull ends at 12 s.
                        if (mPullTimerStartRequested)
                        {
                            mPullTimerStartRequested = false;
                            mPullTimer = null;
                            startPullTimer();
                        }
                        else
                        {
                            // No activity during the window: the first expiry after an enable
                            // concludes the initial pull, and every expiry broadcasts the syncing
                            // state as false.
                            mPullTimer = null;
                            if (!mHasCompletedInitialPull)
                                concludePullingRemoteChanges();
                            mIsSyncingRecords.set(false);
                            broadcastSyncStatus(mRecordsProcessed.intValue(), mRecordsToProcess.intValue(), false);
                        }
                    }
                }, 6000);
            }
            catch (IllegalStateException ise)
            {
            }
        }
        else
        {
            mPullTimerStartRequested = true;
        }
    }

    /**
     * Once the timer has expired, mPullTimer is null and incoming children no longer restart it.
     */
    private void resetPullTimer()
    {
        Log.v(TAG, "resetPullTimer");
        if (mPullTimer != null)
            startPullTimer();
    }

    private void startListeningAndOpenStore()
    {
        FirebaseDatabase database = getOpenedDatastore();
        if (database != null)
            database.goOnline();
    }

    /**
     * The context is not used; any exception from getInstance is logged and leaves the handle
     * null.
     */
    private void createDatastoreManager(Context activity)
    {
        try
        {
            Log.v(TAG, "Creating Firebase database connection");
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            mFbObjects.mFbDatabase = database;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error initializing Firebase", e);
        }
    }

    private FirebaseDatabase getDatabase()
    {
        return mFbObjects.mFbDatabase;
    }

    private void setNullDatastore()
    {
        mFbObjects.mFbDatabase = null;
    }

    /**
     * Lazily reopens the default database when the handle is null and immediately queues a flush
     * of mOfflineUpdates. That flush happens only if the worker thread exists, because
     * processUpdates checks for it.
     */
    private FirebaseDatabase getOpenedDatastore()
    {
        FirebaseDatabase firebaseDatabase;
        if (mFbObjects.mFbDatabase == null)
        {
            Log.v(TAG, "attempting to open default datastore.");
            mFbObjects.mFbDatabase = FirebaseDatabase.getInstance();
            processUpdates(mOfflineUpdates);
        }
        firebaseDatabase = getDatabase();

        return firebaseDatabase;
    }

    private void onIncomingFileListChanged()
    {
        getDatabase();
    }

    private void onOutgoingFileListChanged()
    {
        getDatabase();
    }

    private Boolean isWifiAvailable()
    {
        ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mWifi != null && mWifi.isConnected());
    }

    /**
     * Several listeners may wait on the same file name; each is added to that name's list.
     */
    public void addDownloadedFileListener(String filename, AttachmentListener listener)
    {
        if (mFileListeners == null)
            mFileListeners = new HashMap<>();
        if (!mFileListeners.containsKey(filename))
            mFileListeners.put(filename, new ArrayList<AttachmentListener>());
        mFileListeners.get(filename).add(listener);
    }

    /**
     * Calls every non-null listener for the identifier once, then removes the entry, so a later
     * download of the same file needs listeners registered again.
     */
    public void notifyListenersOfDownloadedFile(String identifier)
    {
        if (mFileListeners == null)
            return;

        if (mFileListeners.containsKey(identifier))
        {
            for (AttachmentListener listener : mFileListeners.get(identifier))
            {
                if (listener != null)
                    listener.onAttachedFileDownloaded(identifier);
            }
            mFileListeners.remove(identifier);
        }
    }

    public Boolean shouldAttachmentsBeSynced()
    {
        // Always syncs in any network state, WifiOnly only while Wi-Fi is connected, and any other
        // behaviour never.
        return mAttachmentBehaviour == SyncManager.AttachmentSyncBehaviour.Always || (mAttachmentBehaviour == SyncManager.AttachmentSyncBehaviour.WifiOnly && isWifiAvailable());
    }

    String[] getSyncedTableNames(boolean isAnonMode)
    {
        // Anonymous mode syncs no tables. Otherwise the order of these path names sets the order
        // of pending-queue replay in processUpdates, with categories first.
        if (isAnonMode) return new String[]{};
        return new String[]{"categories", "subjects",
                "cards", "feeds", "subject_schedules",
                "attachments"
        };
    }

    public void updateDao(DatabaseReference container, String type, DataSnapshot toSync)
    {
        FirebaseORMMapper theMapper = null;

        // Only five table names have a mapper; "subject_schedules" and any unknown name are
        // ignored here.
        if (type.equals("attachments"))
            theMapper = Attachment.getAttachmentCouchbaseMapper();
        else if (type.equals("cards"))
            theMapper = Card.getCardCouchbaseMapper();
        else if (type.equals("categories"))
            theMapper = Category.getCategoryCouchbaseMapper();
        else if (type.equals("feeds"))
            theMapper = Feed.getFeedCouchbaseMapper();
        else if (type.equals("subjects"))
            theMapper = Subject.getSubjectCouchbaseMapper();

        if (theMapper != null)
        {
            // Only tombstones and records last written by another device are applied, so this
            // device's own echoed writes are skipped.
            boolean bIsDeleted = theMapper.isDeletedRecord(toSync);
            if (bIsDeleted || theMapper.isFromRemoteDevice(this, toSync))
            {
                // The to-process count rises before the task is posted, and both fetch outcomes
                // count as processed, so the two counters always balance for each record.
                incrementRecordsToProcess();
                final FirebaseORMMapper finalMapper = theMapper;
                mWorkerThread.postTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.v(TAG, "updateDao for " + finalMapper.getClass().getName() + " record " + toSync.getKey());
                        finalMapper.buildObjectFromRecord(FirebaseManager.this, container, toSync, bIsDeleted, new FirebaseORMMapper.ObjectFetchHandler()
                        {
                            @Override
                            public void onObjectFetched(ORMObject object)
                            {
                                incrementRecordsProcessed();
                            }

                            @Override
                            public void onObjectFetchFailed()
                            {
                                incrementRecordsProcessed();
                            }
                        });
                    }
                });
            }
        }
    }

    private void importAppSettings(DatabaseReference doc)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor localer = sp.edit();
    }

    /**
     * Returns true once a write is queued on the worker, not when it completes; it returns false
     * when sync is off, the store is closed, or no mapper, container or usable record reference
     * exists. bPushToTop is not read.
     */
    public boolean objectToFirebase(final ORMObject object, boolean bPushToTop)
    {

        if (isSyncEnabled() && getDatabase() != null)
        {
            final FirebaseORMMapper mapper = object.getFirebaseMapper();

            if (mapper == null)
                return false;

            Log.v(TAG, "Object is " + object.getClass().getName() + " and mapper is " + mapper.getClass().getName());
            if (mapper != null)
            {
                Log.v("pm", "DBX: Uploading " + object.getClass().getName());
                final DatabaseReference table = mapper.getCloudContainer(this, getDatabase(), object);
                if (table == null)
                    return false;

                // The container is the table's parent and is passed to the mapper so it can build
                // fields relative to it.
                final DatabaseReference container = table.getParent();

                boolean isUpdate = false;
                DatabaseReference ref = null;
                String id = object.getSyncID();

                if (id != null && id.length() > 0)
                {
                    Log.v(TAG, "Using existing sync Id " + id);
                    isUpdate = true;

                    // An ID with "/" would resolve to a nested path; such objects are refused, the
                    // "hasMigratedToFirebaseSync2" preference is set false, and the ID is reported
                    // to Crashlytics.
                    if (id.contains(("/")))
                    {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("hasMigratedToFirebaseSync2", false).commit();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Sync ID contained / - " + id));
                        return false;
                    }

                    try
                    {
                        ref = table.child(id);
                    }
                    catch (DatabaseException e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        return false;
                    }
                }
                else
                {
                    Log.v(TAG, "Pushing new record to " + mapper.getPathComponent());
                    // No sync ID yet: push() generates a new unique child key under the table.
                    ref = table.push();
                }
                if (ref == null)
                {
                    Log.v(TAG, "Warning: null record");
                    return false;
                }

                // A new key is saved as the object's sync ID and written locally before upload, so
                // a retry updates the same record instead of pushing a duplicate.
                if (!isUpdate)
                {
                    Log.v(TAG, "Key is " + ref.getKey());
                    object.setSyncID(ref.getKey());
                    object.update();
                }

                final String keyName = ref.getKey();
                final DatabaseReference theRecord = ref;
                mWorkerThread.postTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.v(TAG, "buildRecordFromObject");
                        incrementRecordsToProcess();
                        // The map is built on the worker; an empty map uploads nothing but still
                        // counts as processed, so the progress counters stay balanced.
                        Map<String, Object> recordMap = new HashMap<>();
                        mapper.buildRecordFromObject(FirebaseManager.this, container, object, recordMap);
                        if (recordMap.size() > 0)
                        {
                            recordMap.put(SYNC_MANAGER_FIREBASE_LOCAL_DEVICE_KEY, mLocalDeviceId);
                            recordMap.put(SYNC_MANAGER_FIREBASE_REMOTE_TIMESTAMP_KEY, ServerValue.TIMESTAMP);
                            // updateChildren merges these fields into the record, so remote fields
                            // that the mapper does not supply are kept.
                            theRecord.updateChildren(recordMap, new DatabaseReference.CompletionListener()
                            {

                                @Override
                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                                {
                                    Log.v(TAG, "onComplete");
                                    incrementRecordsProcessed();
                                    if (databaseError != null)
                                    {
                                        Log.v("pm", "Error writing " + keyName + ": " + databaseError.getMessage());
                                        Log.v("pm", databaseError.getCode() + " / " + databaseError.getDetails());
                                    }
                                    else
                                    {
                                        Log.v(TAG, "Done");

                                        // After the first successful write to a table path, its
                                        // priority is set once from the mapper's getTablePriority.
                                        String tablePathString = table.toString();
                                        if (!prioritiesSetOnTables.contains(tablePathString))
                                        {
                                            Integer priority = mapper.getTablePriority();
                                            Log.v(TAG, "Setting table priority " + priority + " on table " + tablePathString);
                                            table.setPriority(priority.doubleValue());
                                            prioritiesSetOnTables.add(tablePathString);
                                        }
                                    }
                                }
                            });
                        }
                        else
                        {
                            incrementRecordsProcessed();
                        }
                    }
                });
            }

            return true;
        }

        return false;
    }

    @Override
    public void startConcatenatingUpdates()
    {
        // Calls nest: for example two starts and one stop leave the count at 1, so uploads stay
        // paused; the second stop reaches 0 and flushes mPendingUpdates.
        mConcatenationGroupingCount++;
        Log.i("FirebaseManager", ">>>>>>>>>>>>>>>> START concatenating - count at " + mConcatenationGroupingCount);
    }

    @Override
    public void stopConcatenatingUpdates()
    {
        mConcatenationGroupingCount--;
        Log.i("FirebaseManager", "<<<<<<<<<<<<<<<< STOP concatenating - count at " + mConcatenationGroupingCount);
        if (mConcatenationGroupingCount == 0)
            processPendingUpdates();
    }

    @Override
    public void processPendingUpdates()
    {
        processUpdates(mPendingUpdates);
    }

    /**
     * Requires a worker and an open database, otherwise it returns without touching the queue. The
     * map is shared by reference: objects are sent and the same map is then cleared on the worker.
     */
    public void processUpdates(final Map<String, LinkedHashSet<ORMObject>> updates)
    {
        if (mWorkerThread == null || getDatabase() == null)
            return;
        mWorkerThread.postTask(new Runnable()
        {
            @Override
            public void run()
            {
                if (updates == null)
                    return;

                // Guarding keeps a background close from nulling the database mid-replay, and the
                // two flags make replayed objects send immediately instead of being re-queued as
                // paused.
                guardStore();
                mManualSyncCalling = true;
                mManualPauseOverride = true;
                String[] tableNames = getSyncedTableNames(mIsAnonymous);
                for (String tableName : tableNames)
                {
                    if (updates.containsKey(tableName))
                    {
                        Log.v(TAG, "Processing pending updates from table " + tableName);
                        for (ORMObject o : updates.get(tableName))
                            if (o != null)
                                o.sendToCloud();
                    }
                }
                // clear() empties every table's queue, including any key that is not in the table
                // list iterated above.
                updates.clear();
                mManualSyncCalling = false;
                mManualPauseOverride = false;
                releaseStore();
            }
        });
    }

    /**
     * Paused only while updates are being grouped and no replay is running.
     */
    private boolean isPaused()
    {
        if (mConcatenationGroupingCount > 0 && !mManualPauseOverride)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean syncObjectToCloud(ORMObject object)
    {
        return syncObjectToCloud(object, !mManualSyncCalling);
    }

    /**
     * Check order matters: a closed store queues to offline before pause is considered, and a
     * paused manager queues to pending before a deletion is handled. Queued objects return false.
     */
    public boolean syncObjectToCloud(ORMObject object, boolean quiet)
    {
        if (isSyncEnabled() && object != null)
        {
            FirebaseDatabase fb = getDatabase();
            if (fb == null)
            {
                addToOffline(object);
                return false;
            }
            else if (isPaused())
            {
                addToPending(object);
                return false;
            }
            if (object.hasBeenDeleted())
            {
                return deleteDatastoreObject(object);
            }
            else
            {
                return objectToFirebase(object, quiet);
            }
        }
        else
            return false;
    }

    private boolean deleteDatastoreObject(ORMObject object)
    {
        // An object with no sync ID was never uploaded, so there is no cloud record to tombstone.
        if (object.getSyncID() == null || object.getSyncID().length() == 0)
            return false;
        else
        {
            boolean returnValue = false;
            guardStore();
            Log.v(TAG, "Deleting " + object.toString());

            DatabaseReference ref = getReferenceForObject(object);
            if (ref != null)
            {
                // setValue replaces the whole record with a three-field tombstone, so other
                // devices receive a change carrying the deletedAt marker, not a removal. The call
                // does not wait for completion.
                Map<String, Object> updateMap = new HashMap<>();
                updateMap.put(SYNC_MANAGER_FIREBASE_DELETED_AT_KEY, ServerValue.TIMESTAMP);
                updateMap.put(SYNC_MANAGER_FIREBASE_LOCAL_DEVICE_KEY, mLocalDeviceId);
                updateMap.put(SYNC_MANAGER_FIREBASE_REMOTE_TIMESTAMP_KEY, ServerValue.TIMESTAMP);
                ref.setValue(updateMap);
                returnValue = true;
            }
            releaseStore();
            return returnValue;
        }
    }

    /**
     * Builds <mapper container>/<syncID>. It returns null when the ID or database is missing, when
     * there is no mapper or container, or when the ID is not a valid path (DatabaseException,
     * reported to Crashlytics).
     */
    private DatabaseReference getReferenceForObject(ORMObject object)
    {
        DatabaseReference absoluteContainer;
        if (object.getSyncID() == null)
            Log.v(TAG, "WARNING: getReferenceForObject called with null sync ID");

        if (object.getSyncID() == null || getDatabase() == null)
            return null;
        else
        {
            FirebaseORMMapper mapper = object.getFirebaseMapper();
            if (mapper != null)
            {
                absoluteContainer = mapper.getCloudContainer(this, getDatabase(), object);
                if (absoluteContainer == null)
                    return null;
                try
                {
                    return absoluteContainer.child(object.getSyncID());
                }
                catch (DatabaseException e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    private void addToPending(ORMObject object)
    {
        if (mPendingUpdates == null)
            mPendingUpdates = new HashMap<>();

        LinkedHashSet<ORMObject> array;
        // Queued under the mapper's path component; processUpdates finds the queue only when that
        // key equals one of the synced table names.
        String key = object.getFirebaseMapper().getPathComponent();
        if (mPendingUpdates.containsKey(key))
            array = mPendingUpdates.get(key);
        else
        {
            array = new LinkedHashSet<>();
            mPendingUpdates.put(key, array);
        }
        array.add(object);
    }

    private void addToOffline(ORMObject object)
    {
        if (mOfflineUpdates == null)
            mOfflineUpdates = new HashMap<>();

        LinkedHashSet<ORMObject> array;
        String key = object.getFirebaseMapper().getPathComponent();
        if (mOfflineUpdates.containsKey(key))
            array = mOfflineUpdates.get(key);
        else
        {
            array = new LinkedHashSet<>();
            mOfflineUpdates.put(key, array);
        }
        array.add(object);
    }

    /**
     * Closes the connection first, then disables sync with a null context, which is fine because
     * the disable branch only uses mContext. It then flags every local object for re-upload and
     * marks sync as not yet run.
     */
    void onDatastoreNukedRemotely()
    {
        if (getDatabase() != null)
        {
            getDatabase().goOffline();
            setNullDatastore();
        }
        setIsSyncEnabled(false, null);
        ORMObject.markAllObjectsAsNeedingSync(mContext);
        resetVirginFlag();
    }

    private boolean isDatastoreWorthDyingFor()
    {
        return true;
    }

    private void setConflictResolutionRules()
    {
    }

    @Override
    public void createObjects(Context context, Context context1)
    {

    }

    public void databaseClosing()
    {
    }

    @Override
    public boolean addSyncListener(OnDatastoreSyncListener listener)
    {
        // Null and already-registered listeners are rejected; the LinkedHashSet keeps registration
        // order.
        if (listener == null)
            return false;

        if (mSyncListeners == null)
            mSyncListeners = new LinkedHashSet<>();
        if (mSyncListeners.add(listener))
        {
            getDatabase();
            return true;
        }
        else
            return false;
    }

    @Override
    public void setUserProfile(Map<String, Object> properties)
    {
        // Merges the properties under users/<uid>/user_props; null properties or a missing user
        // root write nothing.
        DatabaseReference userRoot = getUserRoot();
        if (userRoot != null && properties != null)
            userRoot.child(PROFILE_KEY_NAME).updateChildren(properties); // no completion block
    }

    @Override
    public boolean isSyncPossible() { return true; }

    @Override
    public void updateAppSettings()
    {
        //TODO: import app settings from firebase
    }

    @Override
    public boolean removeSyncListener(OnDatastoreSyncListener listener)
    {
        return mSyncListeners != null ? mSyncListeners.remove(listener) : false;
    }

    @Override
    public void logOut()
    {
        // Signs out, clears the stored key entry and zeroes the progress counters before
        // resetForNewUser.
        FirebaseAuth.getInstance().signOut();
        new KeyStoreHelper(mContext, null).resetKeystoreItem();
        mRecordsToProcess.set(0);
        mRecordsProcessed.set(0);
        mIsSyncingRecords.set(false);
        resetForNewUser();
    }

    //TODO - no firebase implementation
    @Override
    public boolean nukeDatastore() { return false; }

    /**
     * Merges counts and a server-time last_synced_at under users/<uid>/stats on each enable.
     * first_synced_at is written only when a one-time read finds it absent. Each device's
     * properties go under devices/<localDeviceId>.
     */
    void uploadUserStats()
    {
        DatabaseReference userRoot = getUserRoot();
        if (userRoot != null)
        {
            final DatabaseReference statsRoot = userRoot.child(STATS_KEY_NAME);

            Map<String, Object> statsProperties = new HashMap<>();
            statsProperties.put("total_lists", getTotalListCount(mContext));
            statsProperties.put("total_subjects", getTotalSubjectCount(mContext));
            statsProperties.put("total_attachments", getTotalAttachmentsCount(mContext));
            statsProperties.put("last_synced_at", ServerValue.TIMESTAMP);
            Log.v(TAG, "Upload user statistics " + userRoot.getKey());
            statsRoot.updateChildren(statsProperties);

            final DatabaseReference firstSyncedAt = statsRoot.child("first_synced_at");
            firstSyncedAt.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                {
                    if (dataSnapshot == null || dataSnapshot.getValue() == null)
                    {
                        Log.v(TAG, "Setting firstSyncedAt because not present");
                        firstSyncedAt.setValue(ServerValue.TIMESTAMP);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError)
                {

                }
            });

            if (mLocalDeviceId != null && mLocalDeviceId.length() > 0)
            {
                final DatabaseReference devicesRoot = userRoot.child(DEVICES_KEY_NAME);
                String androidVersion = Build.VERSION.SDK_INT + " / " + Build.VERSION.RELEASE;
                int versionCode = 0;
                try
                {
                    // If the package lookup fails, the uploaded app_version stays 0.
                    versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }
                String deviceType = Build.MANUFACTURER + " " + Build.MODEL;

                Log.v(TAG, "Syncing device properties: App Version " + versionCode + " / Android version " + androidVersion + " / Device type " + deviceType);
                Map<String, Object> deviceProperties = new HashMap<>();
                deviceProperties.put("app_version", versionCode);
                deviceProperties.put("android_version", androidVersion);
                deviceProperties.put("type", deviceType);
                Map<String, Object> deviceMap = new HashMap<>();
                deviceMap.put(mLocalDeviceId, deviceProperties);
                devicesRoot.updateChildren(deviceMap);
            }
        }
    }

    @Override
    public boolean migrateFromPreviousSyncImplementation()
    {
        // Flags every object for re-upload, then rewrites old-style IDs row by row across all six
        // DAOs, saving only rows whose ID actually changed. Attachments also lose their remote
        // path. Returns true whenever it completes.
        ORMObject.markAllObjectsAsNeedingSync(mContext);
        final DaoSession session = getSession();
        AbstractDao<?, Long>[] daos = new AbstractDao[]{session.getCategoryDao(), session.getFeedDao(), session.getSubjectDao(),
                session.getCardDao(), session.getAttachmentDao(), session.getSubjectscheduleDao()};
        SyncIDGenerator sg = new SyncIDGenerator(mContext);

        for (AbstractDao<?, Long> dao : daos)
        {
            List<?> array;
            array = dao.queryBuilder().list();
            Iterator<?> iterator = array.iterator();
            while (iterator.hasNext())
            {
                ORMObject o = (ORMObject)iterator.next();
                if (o != null)
                {
                    String oldId = o.getSyncID();
                    String newId = sg.migrateDropboxStyleSyncID(o, oldId);
                    if (newId != null && !newId.equals(oldId))
                    {
                        o.setSyncID(newId);
                        o.update();
                    }
                    if (o.isAttachment())
                    {
                        Attachment a = (Attachment)o;
                        a.setRemotePath(null);
                        a.update();
                    }
                }
            }
        }
        return true;
    }

    public void onLinked()
    {

    }

    @Override
    public void findCardsMatchingSubject(Subject subj)
    {
        // Queries cards ordered by their "subject" child for this subject's sync ID, reading once;
        // matches are only logged.
        DatabaseReference userRoot = getUserRoot();
        if (userRoot != null)
        {
            Log.v(TAG, "Searching for Firebase cards matching subject " + subj.getSyncID());
            userRoot.child("cards")
                    .orderByChild("subject")
                    .equalTo(subj.getSyncID())
                    .addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                {
                    for (DataSnapshot record : dataSnapshot.getChildren())
                    {
                        Log.v(TAG, "- Found matching card " + record.getKey());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError)
                {

                }
            });
        }
    }

    @Override
    public void resetCloudDeletedAtTimestampForIdInTable(String cloudId, FirebaseORMMapper mapper)
    {
        // Works on the user's own container only, from getInstance rather than the stored handle;
        // writing null removes the deletedAt child, so the record no longer counts as deleted.
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userCloudContainer = getUserCloudContainer(database);
        if (userCloudContainer == null)
            return;

        userCloudContainer.child(mapper.getPathComponent()).child(cloudId).child(SYNC_MANAGER_FIREBASE_DELETED_AT_KEY).setValue(null);
    }

    void setLastException(String message, Exception exception)
    {

    }

    /**
     * Only one refresh is pending at a time: calls within the 1200 ms window are merged. When it
     * runs, the greenDAO session cache is cleared and invalidateSession is broadcast to this
     * package only.
     */
    protected void startRefreshTimer()
    {
        if (mRefreshTimer == null)
        {
            mRefreshTimer = new Timer();
            mRefreshTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mRefreshTimer = null;
                    Log.v(TAG, "Resetting GreenDAO cache");
                    getSession().clear();
                    Intent sessionIntent = new Intent("net.dravodex.prayermate.invalidateSession");
                    sessionIntent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(sessionIntent);
                }
            }, 1200);
        }
    }

    @Override
    public void refreshAfterSync()
    {
        // The timer is started from the main activity's UI thread; with no main activity instance
        // nothing is refreshed.
        if (MainActivity.mainActivitySingleton != null)
        {
            MainActivity.mainActivitySingleton.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    startRefreshTimer();
                }
            });
        }

    }

    public void incrementRecordsToProcess()
    {
        // Every new item marks syncing as active and broadcasts the new total.
        int recordsToProcess = mRecordsToProcess.incrementAndGet();
        mIsSyncingRecords.set(true);
        boolean isSyncing    = true;
        broadcastSyncStatus(mRecordsProcessed.intValue(), recordsToProcess, isSyncing);
    }

    public void incrementRecordsProcessed()
    {
        // When processed catches up with the total, both counters reset. For example, with 3 to
        // process, status goes (1,3,true), (2,3,true), then (0,0,false).
        int recordsProcessed   = mRecordsProcessed.incrementAndGet();
        int recordsToProcess   = mRecordsToProcess.intValue();
        boolean isSyncing      = true;
        if (recordsProcessed >= recordsToProcess)
        {
            isSyncing = false;
            recordsToProcess = 0;
            recordsProcessed = 0;
            mRecordsProcessed.set(recordsProcessed);
            mRecordsToProcess.set(recordsToProcess);
            mIsSyncingRecords.set(isSyncing);
        }
        broadcastSyncStatus(recordsProcessed, recordsToProcess, mIsSyncingRecords.get());
    }

    /**
     * Merges broadcasts: the first call schedules one send 500 ms later on a daemon timer, and
     * later calls in that window only overwrite the values. For example, ten updates within 500 ms
     * produce a single broadcast carrying the last values.
     */
    private synchronized void broadcastSyncStatus(int recordsProcessed, int recordsToProcess, boolean isSyncing)
    {
        mProcessed = recordsProcessed;
        mToProcess = recordsToProcess;
        mIsSyncing = isSyncing;

        if (mBroadcastTimer == null)
            mBroadcastTimer = new Timer(true);

        if (!mTimerStarted)
        {
            mTimerStarted = true;
            mBroadcastTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Intent i = new Intent("net.dravodex.prayermate.updateSyncStatus");
                    i.setPackage(getContext().getPackageName());
                    Bundle b = new Bundle();
                    // Clearing mTimerStarted and reading the values under the same lock means an
                    // update after this point schedules a fresh broadcast instead of being lost.
                    synchronized (FirebaseManager.this)
                    {
                        mTimerStarted = false;
                        b.putInt("processed", mProcessed);
                        b.putInt("toProcess", mToProcess);
                        b.putBoolean("isSyncing", mIsSyncing);
                    }
                    // The timestamp is in whole seconds since the epoch.
                    b.putLong("timestamp", System.currentTimeMillis() / 1000);
                    i.putExtras(b);
                    getContext().sendBroadcast(i);
                }
            }, 500);
        }
    }

    @Override
    public void syncCurrentSession(MainActivity activity)
    {
        getRemoteSessionManager().syncCurrentSession(this, activity);
    }

    /**
     * Wraps a container reference; this base form asks for a personal DEK when the container has
     * none.
     */
    public static class SyncContainer
    {
        protected DatabaseReference reference;

        public SyncContainer(DatabaseReference ref)
        {
            reference = ref;
        }

        public DatabaseReference getReference()
        {
            return reference;
        }

        @Override
        public String toString()
        {
            return reference.toString();
        }

        public void generateNewDEK(EncryptionManager crypto, final EncryptionManager.OnKeyEventListener listener)
        {
            Log.v(TAG, "Generating new personal DEK");
            crypto.generateNewDEK(listener);
        }
    }

    /**
     * A container for a shared list's group node; its DEK is generated for the group, keyed by
     * groupId.
     */
    public static class SharedListContainer extends SyncContainer
    {
        protected String groupId;

        public SharedListContainer(DatabaseReference ref, String groupId)
        {
            super(ref);
            this.groupId = groupId;
        }

        @Override
        public void generateNewDEK(EncryptionManager crypto, final EncryptionManager.OnKeyEventListener listener)
        {
            Log.v(TAG, "Generating new group DEK");
            crypto.generateNewGroupDEK(this.groupId, listener);
        }
    }

    /**
     * Holder for the single database handle; getDatabase, setNullDatastore and getOpenedDatastore
     * read and write it.
     */
    private class FbObjects
    {
        public FirebaseDatabase mFbDatabase                                      = null;

        public FbObjects()
        {
        }
    }
}
