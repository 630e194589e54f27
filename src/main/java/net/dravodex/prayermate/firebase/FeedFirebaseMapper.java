/*
 * Maps Feed rows to and from Firebase records under the "feeds" path. buildRecordFromObject
 * flattens a feed into a map, using the null placeholder for empty fields and whole seconds for
 * dates. buildObjectFromRecord applies an incoming snapshot to the local feed: it finds or creates
 * the row, handles deletions, skips repeated timestamps, copies the fields, and saves. It then
 * links the referenced subject asynchronously through the subject mapper. getCloudContainer sends
 * feeds whose subject belongs to a shared-list category to that list's container, and all other
 * feeds to the user's container.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Map;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.FeedDao;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;

public class FeedFirebaseMapper extends FirebaseORMMapper{

    @Override
    Property getSyncIdProperty() {
        return FeedDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession session) {
        return session.getFeedDao();
    }

    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncId) {
        Feed object = new Feed();
        object.startReceiving();
        object.init();
        object.setSyncID(syncId);
        dao.insert(object);
        return object;
    }

    @Override
    public Integer getTablePriority() {
        return 3;
    }

    @Override
    public void buildRecordFromObject(FirebaseManager firebaseManager, DatabaseReference cloudNode, ORMObject orm, Map<String, Object> record) {
        // A null object leaves the record map unchanged.
        if(orm == null) return;

        Feed feed = (Feed)orm;

        // wrapNulls writes the placeholder string in place of null, so an emptied field is still
        // sent; the val* readers turn the placeholder back into null.
        record.put("appUrl",wrapNulls(feed.getAppUrl()));
        record.put("feedDescription",wrapNulls(feed.getFeedDescription()));
        record.put("homepage",wrapNulls(feed.getHomepage()));
        record.put("imagePath",wrapNulls(feed.getImagePath()));
        record.put("name",wrapNulls(feed.getName()));
        // Dates are sent as whole seconds, so 1500999 ms becomes 1500.
        record.put("subscribedAt",wrapNulls(dateToLong(feed.getSubscribedAt())));
        record.put("twitterHandle",wrapNulls(feed.getTwitterHandle()));
        record.put("url",wrapNulls(feed.getUrl()));
        // A null flag is sent as false rather than as the placeholder.
        record.put("migrated",safeBoolTest(feed.getMigrated()));
        record.put("approved",safeBoolTest(feed.getApproved()));
        record.put("subscribeUrl",wrapNulls(feed.getSubscribeUrl()));
        record.put("pendingApproval",feed.getPendingApproval()); // TODO test wrapping nulls with boolvals
        record.put("notifyDaily",wrapNulls(feed.getNotifyDaily()));
        record.put("notificationHourUTC",wrapNulls(feed.getNotificationHourUTC()));
        record.put("prayerPlanStartDate",wrapNulls(dateToLong(feed.getPrayerPlanStartDate())));

        // The subject key is added only when a sync ID is obtained; getIdForObject may first send
        // the subject to the cloud to get one.
        String subjectRelationship = null;
        Subject subject = feed.getSubject(firebaseManager.getContext());

        if(subject != null) {
            subjectRelationship = getIdForObject(firebaseManager, subject);
        }

        if(subjectRelationship != null) {
            record.put("subject", subjectRelationship);
        }
    }

    @Override
    public ORMObject buildObjectFromRecord(final FirebaseManager syncManager, final DatabaseReference container, DataSnapshot snapshot, final boolean isDeletionEvent, ObjectFetchHandler fetchHandler) {
        // A null snapshot is reported to the handler as a failure.
        if(snapshot == null) {
            if(fetchHandler != null) fetchHandler.onObjectFetchFailed();
            return null;
        }

        Log.v(TAG, "INCOMING FEED " + snapshot.getKey());

        DaoSession daoSession = syncManager.getSession();

        // fetchIfNotFound is false, so a missing feed is created locally at once. For a deletion
        // event with no local match, the result is null.
        Feed feed = (Feed) getOrCreateLocalObject(syncManager, container, daoSession.getFeedDao(), snapshot, false, isDeletionEvent, null);

        // On deletion the local row is removed if present. The handler receives the feed, or null,
        // and the method returns null in both cases.
        if(isDeletionEvent) {
            if(feed != null) {
                feed.delete();
                Log.v(TAG, "<<<< Deleting feed " + feed.getSyncID());
                feed.stopReceiving();
            }

            if(fetchHandler != null) fetchHandler.onObjectFetched(feed);
            return null;
        }

        // If the remote sync timestamp equals the stored one, the feed is returned unchanged. It
        // is taken out of receiving mode first.
        if(!isRecordForProcessing(syncManager, snapshot, feed)) {
            feed.stopReceiving();
            if(fetchHandler != null) fetchHandler.onObjectFetched(feed);
            return feed;
        }

        feed.setAppUrl(valToString(snapshot, "appUrl"));
        feed.setFeedDescription(valToString(snapshot, "feedDescription"));
        feed.setHomepage(valToString(snapshot, "homepage"));
        feed.setImagePath(valToString(snapshot, "imagePath"));
        feed.setName(valToString(snapshot, "name"));
        feed.setSubscribedAt(valToDate(snapshot, "subscribedAt"));
        feed.setTwitterHandle(valToString(snapshot, "twitterHandle"));
        feed.setUrl(valToString(snapshot, "url"));

        // migrated turns a missing value into false, while approved and notifyDaily keep null.
        feed.setMigrated(safeBoolTest(valToBoolean(snapshot, "migrated")));
        feed.setApproved(valToBoolean(snapshot, "approved"));
        feed.setSubscribeUrl(valToString(snapshot, "subscribeUrl"));
        if(!safeBoolTest(valToBoolean(snapshot, "pendingApproval"))) {
            feed.setPendingApproval(false); // Only clear pending approval when the cloud value isn't true
        }
        feed.setNotifyDaily(valToBoolean(snapshot, "notifyDaily"));
        feed.setNotificationHourUTC(valToInteger(snapshot, "notificationHourUTC"));
        feed.setPrayerPlanStartDate(valToDate(snapshot, "prayerPlanStartDate"));

        feed.setIsSynced(true);

        if(feed != null) {
            // The feed is saved and the manager refreshed before the subject link is resolved. The
            // subject callback therefore reloads a feed that is already stored.
            feed.update();
            feed.stopReceiving();
            syncManager.refreshAfterSync();
        }

        // The subject field holds the subject's sync ID. The subject is taken from the local
        // database or pulled from the cloud, so the callback may run after this method has
        // returned.
        String subjectText = valToString(snapshot, "subject");

        if(subjectText != null) {
            Subject.getSubjectCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(syncManager, container, getSyncIDFromDocumentID(subjectText), new ObjectFetchHandler() {
                @Override
                public void onObjectFetched(ORMObject object) {
                    Subject subject = (Subject) object;

                    // The feed is looked up again by its local id, and the subject is linked only
                    // if that lookup finds it. The subject is saved and released either way, and
                    // then a manual sync is requested.
                    Feed relatedFeed = Feed.getFeed(feed.getId());
                    if(relatedFeed != null) {
                        subject.setFeed(relatedFeed);
                    }

                    subject.update();
                    subject.stopReceiving();

                    syncManager.refreshAfterSync();

                    PrayerMateApplication pm = (PrayerMateApplication)syncManager.getContext().getApplicationContext();
                    SyncAdapter.requestManualSync(pm.getApplicationContext(), pm.getSyncAccount());
                }

                @Override
                public void onObjectFetchFailed() {

                }
            });
        }

        // The handler is called before any pulled subject has been linked.
        if(fetchHandler != null) fetchHandler.onObjectFetched(feed);
        return feed;
    }

    @Override
    public DatabaseReference getCloudContainer(FirebaseManager firebaseManager, FirebaseDatabase firebase, ORMObject object) {
        // Feeds with no subject, or whose category isn't a shared list, fall through to the user
        // container.
        Subject subject = ((Feed)object).getSubject(firebaseManager.getContext());
        Category category = (subject != null) ? subject.getCategory() : null;

        if(category != null && category.isSharedList()) {

            DatabaseReference container = firebaseManager.getSharedListCloudContainer(firebase, category);

            if(container != null) {
                DatabaseReference record = container.child(getPathComponent());

                return record;
            }
            else {
                // If the shared list has no container, null is returned with no fallback to the
                // user container.
                return null;
            }
        }

        return super.getCloudContainer(firebaseManager, firebase, object);
    }

    @Override
    public String getPathComponent() {
        return "feeds";
    }
}
