/*
 * Mirrors the current prayer session between devices through one "session" node under the user
 * root. syncCurrentSession writes this device's state, and resetRemoteSession clears it. Subjects
 * are written as "s:" session ids, while the reader also accepts "c:" and "f:" forms.
 * startListeningForRemoteSessions attaches one value listener whose changes go to
 * broadcastSessionState. That method drops this device's own or stale sessions and maps session
 * ids back to local subject ids. mListener and mRemoteSessionRef are shared by start and stop, and
 * start does nothing while a listener is set.
 */
package net.dravodex.prayermate.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;

/**
 * Publishes this device's prayer session under "session" in the user root. It turns sessions
 * written by other devices into the local broadcast "net.dravodex.prayermate.updateRemoteSession".
 */
public class RemoteSessionManager
{
    static final String TAG = "RemoteSessionManager";

    /**
     * A non-null listener means a registration is active; it blocks a second registration until
     * stopListeningForRemoteSession clears it.
     */
    ValueEventListener mListener;
    DatabaseReference mRemoteSessionRef;

    private static final String SYNC_MANAGER_SESSION_KEY = "session";

    public void startListeningForRemoteSessions(final FirebaseManager firebaseManager)
    {
        if (mListener != null || firebaseManager.isAnonymous()) return;

        DatabaseReference userRootRef = firebaseManager.getUserRoot();

        if (userRootRef != null) {

            Log.v(TAG, "Adding remote session listener");

            mRemoteSessionRef = userRootRef.child(SYNC_MANAGER_SESSION_KEY);

            // The listener returned here is the one stored for later removal.
            mListener = mRemoteSessionRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    broadcastSessionState(firebaseManager, snapshot);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        }
    }

    /**
     * Both fields are cleared even when nothing was registered, so a later start can attach
     * afresh.
     */
    public void stopListeningForRemoteSession()
    {
        if (mRemoteSessionRef != null && mListener != null) {
            Log.v(TAG, "Removing remote session listener");
            mRemoteSessionRef.removeEventListener(mListener);
        }

        mRemoteSessionRef = null;
        mListener = null;
    }

    public void syncCurrentSession(FirebaseManager firebaseManager, MainActivity activity)
    {
        // Don't broadcast updates for session changes for anonymous (not yet claimed)
        // users, since they are not sharing online:
        if (firebaseManager.isAnonymous()) return;

        DatabaseReference userRootRef = firebaseManager.getUserRoot();
        if (userRootRef == null) return;

        // The device id goes into the session and is what isRemoteDevice compares on the other
        // devices, so nothing is written without one.
        if (firebaseManager.getLocalDeviceId() == null || firebaseManager.getLocalDeviceId().length() <= 0) return;

        DatabaseReference ref = userRootRef.child(SYNC_MANAGER_SESSION_KEY);

        HashSet<Long> prayedSubjectIDs = activity.getPrayedSubjects();

        // A session with nothing prayed, no current subject and not finished removes the node
        // instead of writing an empty one.
        if (prayedSubjectIDs.size() == 0 && activity.getCurrentSubject() == null && !activity.hasFinishedPrayerSession()) {

            ref.setValue(null);

        } else {

            // A missing start date is written as 0.
            Long sessionGeneratedTime = 0L;
            Date sessionGeneratedDate = activity.getSessionStartedAt();

            if (sessionGeneratedDate != null) {
                sessionGeneratedTime = sessionGeneratedDate.getTime();
            }

            String currentSessionId = getSessionIdForSubject(activity.getCurrentSubject());

            if (currentSessionId == null) {
                // This placeholder has no known prefix, so the reader's getSubjectFromSessionId
                // resolves it to null and omits "current".
                currentSessionId = "+_(nl)_+";
            }

            ArrayList<String> prayedSubjectSessionIDs = new ArrayList<>();

            // Subjects without a sync id are dropped, so three prayed subjects with one unsynced
            // give a list of two.
            for (Long localSubjectID : prayedSubjectIDs) {
                Subject subject = Subject.getSubject(activity, localSubjectID);
                String subjectSessionID = getSessionIdForSubject(subject);
                if (subjectSessionID != null) {
                    prayedSubjectSessionIDs.add(subjectSessionID);
                }
            }

            // Add/update the remote session object in Firebase with the current state
            // of the local session:

            Map<String, Object> updates = new HashMap<>();
            updates.put("items", activity.getNumberOfItemsInSession());
            updates.put("generated", sessionGeneratedTime);
            updates.put("prayed", prayedSubjectSessionIDs);
            updates.put("current", currentSessionId);
            updates.put("device", firebaseManager.getLocalDeviceId());

            // setValue replaces the whole node, so any field missing from this map is removed
            // remotely.
            ref.setValue(updates);
        }
    }

    /**
     * A subject with sync id "abc" gives "s:abc". A null subject or a missing sync id gives null.
     */
    protected String getSessionIdForSubject(Subject subject)
    {
        String sessionId = null;

        if (subject != null && subject.getSyncID() != null) {
            sessionId = "s:" + subject.getSyncID();
        }

        return sessionId;
    }

    protected Subject getSubjectFromSyncID(Context context, String syncId)
    {
        List<Subject> jobs = Subject.getQueryBuilder(context)
                .where(SubjectDao.Properties.SyncID.eq(syncId))
                .limit(1)
                .list();

        if (jobs.size() > 0) {
            return jobs.get(0);
        } else {
            Log.v(TAG, "- could not find card with sync ID " + syncId);
        }

        return null;
    }

    protected Card getCardFromSyncID(Context context, String syncId)
    {
        List<Card> jobs = Card.getQueryBuilder(context)
                .where(CardDao.Properties.SyncID.eq(syncId))
                .limit(1)
                .list();

        if (jobs.size() > 0) {
            return jobs.get(0);
        } else {
            Log.v(TAG, "- could not find card with sync ID " + syncId);
        }

        return null;
    }

    protected Card getCardFromPermalink(Context context, String permalink)
    {
        List<Card> jobs = Card.getQueryBuilder(context)
                .where(CardDao.Properties.Permalink.eq(permalink))
                .limit(1)
                .list();

        if (jobs.size() > 0) {
            return jobs.get(0);
        } else {
            Log.v(TAG, "- could not find card with permalink " + permalink);
        }

        return null;
    }

    /**
     * The first two characters select the lookup and the rest is the id. "c:xyz" finds the card
     * with sync id xyz and returns its subject. Ids shorter than two characters or with an unknown
     * prefix give null.
     */
    protected Subject getSubjectFromSessionId(Context applicationContext, String sessionId) {

        // Permalink format: "f:[permalink]"
        // Auto-generated format: "s:[sync_id]"
        // Card format: "c:[sync_id]"

        if (sessionId == null || sessionId.length() < 2) {
            return null;
        }

        String prefix = sessionId.substring(0, 2);
        String id = sessionId.substring(2);

        // Check to see if this is a card instead of a subject:
        if (prefix.equals("s:")) {
            return getSubjectFromSyncID(applicationContext, id);
        }

        Card card = null;

        if (prefix.equals("c:")) {
            card = getCardFromSyncID(applicationContext, id);
        } else if (prefix.equals("f:")) {
            card = getCardFromPermalink(applicationContext, id);
        }

        if (card != null) {
            return card.getSubject();
        }

        return null;
    }

    /**
     * A null local id is compared as "", so any non-null remote id then counts as remote. A null
     * remote id is never remote.
     */
    protected boolean isRemoteDevice(FirebaseManager firebaseManager, String remoteDeviceId)
    {
        String localDeviceId = firebaseManager.getLocalDeviceId();
        if (localDeviceId == null) localDeviceId = "";

        if (remoteDeviceId != null && !remoteDeviceId.equals(localDeviceId)) {
            return true;
        }

        return false;
    }

    /**
     * The cutoff is 18 hours, so a session generated 20 hours ago is not recent, one from 2 hours
     * ago is, and a null date is not.
     */
    protected boolean isRecentSession(Date compareDate)
    {
        if (compareDate != null) {
            Date recentSessionBoundaryDate = PMDateHelper.hoursAgo(18);
            if (compareDate.after(recentSessionBoundaryDate)) {
                return true;
            }
        }

        return false;
    }

    protected void broadcastSessionState(FirebaseManager firebaseManager, DataSnapshot snapshot)
    {
        Log.v("pm", "Sending updateRemoteSession intent");

        String remoteDeviceId = FirebaseORMMapper.valToString(snapshot, "device");
        Date sessionGeneratedAt = FirebaseORMMapper.valToDate(snapshot, "generated");

        // Own-device or stale sessions produce an intent with no extras at all.
        if (!isRemoteDevice(firebaseManager, remoteDeviceId) || !isRecentSession(sessionGeneratedAt)) {

            Log.v(TAG, "Not remote session (" + remoteDeviceId + ") or too recent: " + sessionGeneratedAt);

            // Broadcast an update without any remote session data:

            Intent msgIntent = new Intent("net.dravodex.prayermate.updateRemoteSession");
            // Setting the package limits delivery to receivers in this app.
            msgIntent.setPackage(firebaseManager.getContext().getPackageName());
            firebaseManager.getContext().sendBroadcast(msgIntent);

            return;
        }

        // The item count is read as a Long, the type Firebase returns for whole numbers.
        Long numberOfItems = (Long)snapshot.child("items").getValue();
        String currentSessionId = FirebaseORMMapper.valToString(snapshot, "current");
        // Session ids that resolve to no local subject are skipped, so the prayed array can be
        // shorter than the remote list.
        ArrayList<String> sessionIds = (ArrayList<String>)snapshot.child("prayed").getValue();
        ArrayList<Long> subjectIds = new ArrayList<>();

        if (sessionIds != null) {

            Log.v(TAG, "Remote session has " + sessionIds.size() + " prayed item(s)");

            subjectIds = new ArrayList<>(sessionIds.size());

            for (String sessionId: sessionIds) {
                Subject subject = getSubjectFromSessionId(firebaseManager.getContext(), sessionId);
                if (subject != null) {
                    subjectIds.add(subject.getId());
                }
            }

        }

        // The list is unboxed into a long[] because the Bundle only takes primitive long arrays.
        long[] subjectIdsArr = new long[subjectIds.size()];

        for (int i = 0; i < subjectIds.size(); i++) {
            subjectIdsArr[i] = subjectIds.get(i);
        }

        Subject currentSubject = getSubjectFromSessionId(firebaseManager.getContext(), currentSessionId);

        // Broadcast an intent to update the local interface with the
        // state of the remote session.

        Intent msgIntent = new Intent("net.dravodex.prayermate.updateRemoteSession");
        Bundle msgBundle = new Bundle();
        msgBundle.putLong("items", numberOfItems);
        msgBundle.putLongArray("prayed", subjectIdsArr);

        // "current" is present only when the remote current id resolved to a local subject.
        if (currentSubject != null) {
            msgBundle.putLong("current", currentSubject.getId());
        }

        msgIntent.putExtras(msgBundle);
        msgIntent.setPackage(firebaseManager.getContext().getPackageName());
        firebaseManager.getContext().sendBroadcast(msgIntent);
    }

    /**
     * Removing the node also ends the remote session for other devices, whose listeners then
     * receive an empty snapshot.
     */
    public void resetRemoteSession(FirebaseManager firebaseManager)
    {
        // Don't broadcast updates for session changes for anonymous (not yet claimed)
        // users, since they are not sharing online:
        if (firebaseManager.isAnonymous()) return;

        DatabaseReference userRootRef = firebaseManager.getUserRoot();

        if (userRootRef != null) {
            DatabaseReference ref = userRootRef.child(SYNC_MANAGER_SESSION_KEY);
            ref.setValue(null);
        }
    }
}
