/*
 * Maps Card entities to and from the cloud database records used for sync. buildRecordFromObject
 * flattens a card into a key/value map, storing dates as longs, referencing its subject by id, and
 * writing the text either encrypted with the container's helper or as plain text.
 * buildObjectFromRecord goes the other way: it fetches or creates the local card in receiving
 * mode, applies a deletion or the record's fields, saves and releases the card, and then links it
 * to its parent subject once that subject is fetched. Text that arrives with a non-empty dek is
 * decrypted asynchronously after an auth token is obtained, then written back re-encrypted without
 * the dek. Cards in a shared-list category are stored under that list's container rather than the
 * default one.
 */
package net.dravodex.prayermate.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.dravodex.prayermate.AlarmReceiver;
import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.util.EncryptionHelper;

public class CardFirebaseMapper extends FirebaseORMMapper {

    public CardFirebaseMapper() {

    }

    @Override
    public Integer getTablePriority() {

        return 2;
    }

    @Override
    public void buildRecordFromObject(FirebaseManager manager, DatabaseReference container, ORMObject object, Map<String, Object> record) {

        if (object == null)
            return;

        Card card = (Card)object;
        // A null helper means the container has no encryption available, which decides below
        // whether the text goes out as textEncrypted or as plain text.
        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(container);

        record.put("archived", wrapNulls(card.getArchived()));
        record.put("archivedDate", wrapNulls(dateToLong(card.getArchivedDate())));
        record.put("created", wrapNulls(dateToLong(card.getCreated())));
        record.put("feedItemUrl", wrapNulls(card.getFeedItemUrl()));
        record.put("lastModified", wrapNulls(dateToLong(card.getLastModified())));
        record.put("lastPrayed", wrapNulls(dateToLong(card.getLastPrayed())));
        record.put("permalink", wrapNulls(card.getPermalink()));
        record.put("prayedRecently", safeBoolTest(card.getPrayedRecently()));
        record.put("seenCount", wrapNulls(safeLong(card.getSeenCount())));
        if (cryptor != null) {
            String encrypted = cryptor.encryptData(card.getText());
            record.put("textEncrypted", wrapNulls(encrypted));
            // dek is put as null next to textEncrypted, which matches the inbound path: when dek
            // is absent or empty, the text is decrypted with the container helper.
            record.put("dek", null);

        } else {
            record.put("text", wrapNulls(card.getText()));
        }
        record.put("feedScheduleDate", wrapNulls(dateToLong(card.getFeedScheduleDate())));
        record.put("feedScheduleDayOfMonth", wrapNulls(safeLong(card.getFeedScheduleDayOfMonth())));
        record.put("isMarkdown", safeBoolTest(card.getMarkdown()));
        record.put("ordering", wrapNulls(safeLong(card.getOrdering())));
        record.put("updatedBy", wrapNulls(card.getUpdatedBy()));
        record.put("minHour", wrapNulls(card.getMinHour()));
        record.put("maxHour", wrapNulls(card.getMaxHour()));
        record.put("title", wrapNulls(card.getTitle()));
        record.put("embargoedUntil", wrapNulls(dateToLong(card.getEmbargoedUntil())));
        // Optional fields (videoEmbedUrl, eventReminder, threadId, tags, stackOrder) are only put
        // when set, so an unset local value leaves the key out of the map instead of writing a
        // wrapped null. An empty videoEmbedUrl counts as unset.
        if (card.getVideoEmbedUrl() != null && card.getVideoEmbedUrl().length() > 0) {
            record.put("videoEmbedUrl", card.getVideoEmbedUrl());
        }
        if (card.getEventReminder() != null) {
            record.put("eventReminder", card.getEventReminder());
        }
        record.put("eventTime", wrapNulls(dateToLong(card.getEventTime())));
        record.put("prayerPackID", wrapNulls(card.getPrayerPackSlug()));
        record.put("stackGroup", wrapNulls(card.getStackGroup()));
        if (card.getThreadId() != null) {
            record.put("threadId", wrapNulls(card.getThreadId()));
        }
        if (card.getTags() != null) {
            record.put("tags", wrapNulls(card.getTags()));
        }
        if (card.getStackOrder() != null) {
            record.put("stackOrder", card.getStackOrder());
        }

        // The subject is stored as the id that getIdForObject returns; if the card has no subject
        // or no id comes back, the subject key is omitted.
        String subjectReference = null;
        Subject subject = card.getSubject();
        if (subject != null) {
            subjectReference = getIdForObject(manager, subject);
        }
        if (subjectReference != null) {
            record.put("subject", subjectReference);
        }
    }

    /**
     * Returns null for a missing record (after onObjectFetchFailed) and for a deletion, otherwise
     * the card. The dek decryption and the subject link finish later in callbacks, so the card
     * passed to the handler and returned here may not have its text or subject yet.
     */
    @Override
    public Card buildObjectFromRecord(FirebaseManager syncManager, DatabaseReference container, DataSnapshot record, boolean deleted, ObjectFetchHandler handler) {

        if (record == null) {

            if (handler != null)
                handler.onObjectFetchFailed();

            return null;
        }

        Log.v("FirebaseManager", "INCOMING CARD " + record.getKey());

        // The card comes back in receiving mode, so each path below ends with stopReceiving to
        // take it out of that mode.
        Card card = (Card) getOrCreateLocalObject(syncManager, container, syncManager.getSession().getCardDao(), record, false, deleted, null);

        if (deleted) {
            if (card != null) {
                card.delete();
                Log.v("FirebaseManager", "<<<< Deleting card " + card.getSyncID());
                card.stopReceiving();
            }
            if (handler != null)
                handler.onObjectFetched(card);

            return null;
        }

        // Nothing to apply; just release the local object
        if (!isRecordForProcessing(syncManager, record, card)) {
            card.stopReceiving();
            if (handler != null)
                handler.onObjectFetched(card);
            return card;
        }

        // When no dek comes with the record, this helper decrypts textEncrypted. It is also used
        // to re-encrypt text that was unlocked through a dek.
        EncryptionHelper cryptor = EncryptionManager.getHelperForContainer(container);

        card.setArchived(valToBoolean(record, "archived"));
        card.setArchivedDate(valToDate(record, "archivedDate"));
        card.setCreated(valToDate(record, "created"));
        card.setFeedItemUrl(valToString(record, "feedItemUrl"));
        card.setLastModified(valToDate(record, "lastModified"));
        card.setLastPrayed(valToDate(record, "lastPrayed"));
        card.setPermalink(valToString(record, "permalink"));
        card.setPrayedRecently(valToBoolean(record, "prayedRecently"));
        // threadId, tags and seenCount only overwrite local values when the read returns non-null,
        // so records without these keys keep what the card already holds.
        String threadId = valToString(record, "threadId");
        if (threadId != null)
            card.setThreadId(threadId);

        String tags = valToString(record, "tags");
        if (tags != null)
            card.setTags(tags);

        Integer seenCount = safeInteger(valToLong(record, "seenCount"));
        if (seenCount != null)
            card.setSeenCount(seenCount);

        // The text is handled in three cases. textEncrypted with a non-empty dek is decrypted
        // asynchronously. textEncrypted without a dek is decrypted with the container helper.
        // Otherwise the plain text key is read. An empty dek string is treated as missing.
        if (recordContainsKey(record, "textEncrypted")) {
            String dek = null;
            if (recordContainsKey(record, "dek")) {
                dek = valToString(record, "dek");
                if (dek != null && dek.length() == 0)
                    dek = null;
            }
            final String encryptedText = valToString(record, "textEncrypted");
            // The listener can run after this method has saved and released the card, so it
            // reloads the card by id instead of changing the captured instance.
            if (dek != null) {
                final Card finalCard = card;
                final EncryptionHelper finalCryptor = cryptor;
                decryptRecordDek(syncManager, dek, new EncryptionManager.OnKeyEventListener() {
                    @Override
                    public void onKeyFetched(EncryptionManager cryptor, String dek, String cipherText) {
                        // Make sure the card hasn't been populated in the meantime
                        Card updatedCard = Card.getCard(syncManager.getContext(), finalCard.getId());
                        // Only empty text is filled, so text set locally or by a later sync while
                        // the key was being fetched is not overwritten.
                        if (updatedCard != null && (updatedCard.getText() == null || updatedCard.getText().length() == 0)) {
                            // The helper here is built from the unlocked dek itself, not from the
                            // container.
                            EncryptionHelper helper = EncryptionManager.encryptionHelperForDek(dek);
                            String decrypted = helper.decryptData(encryptedText);
                            if (decrypted != null) {
                                // The reloaded card is put in receiving mode around update, as on
                                // the main path.
                                updatedCard.startReceiving();
                                updatedCard.setText(decrypted);
                                updatedCard.update();
                                updatedCard.stopReceiving();

                                // Save the re-encrypted card back, but with null DEK
                                if (finalCryptor != null) {
                                    final String newEncrypted = finalCryptor.encryptData(decrypted);
                                    if (newEncrypted != null) {
                                        // Only dek and textEncrypted are sent through
                                        // updateChildren on the record's own reference, so other
                                        // fields stay untouched. Nothing is written back when
                                        // there is no container helper or when re-encryption
                                        // returns null.
                                        Map<String, Object> recordProperties = new HashMap<>();
                                        recordProperties.put("dek", null);
                                        recordProperties.put("textEncrypted", newEncrypted);
                                        record.getRef().updateChildren(recordProperties);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // The failure is recorded on the sync manager and the card keeps whatever
                        // text it had. Nothing retries from here.
                        syncManager.setLastException("Error unlocking decryption key", error);
                        error.printStackTrace();
                    }
                });
            } else {
                // A null decryption result leaves the card's existing text in place.
                if (cryptor != null) {
                    String decrypted = cryptor.decryptData(encryptedText);
                    if (decrypted != null)
                        card.setText(decrypted);
                } else {
                    Log.v("FirebaseManager", "Can't decrypt card because cryptor is null");
                }
            }
        } else {
            card.setText(valToString(record, "text"));
        }
        // From here, fields without a guard are assigned whatever the read returns, so a missing
        // key replaces the local value. Guarded fields keep the local value when the read gives
        // null.
        card.setFeedScheduleDate(valToDate(record, "feedScheduleDate"));
        card.setFeedScheduleDayOfMonth(safeInteger(valToLong(record, "feedScheduleDayOfMonth")));
        Boolean isMarkdown = valToBoolean(record, "isMarkdown");
        if (isMarkdown != null)
            card.setMarkdown(isMarkdown);
        card.setOrdering(safeInteger(valToLong(record, "ordering")));
        card.setUpdatedBy(valToString(record, "updatedBy"));
        card.setMinHour(safeInteger(valToLong(record, "minHour")));
        card.setMaxHour(safeInteger(valToLong(record, "maxHour")));
        card.setTitle(valToString(record, "title"));
        card.setEmbargoedUntil(valToDate(record, "embargoedUntil"));
        String videoEmbedUrl = valToString(record, "videoEmbedUrl");
        if (videoEmbedUrl != null && videoEmbedUrl.length() > 0)
            card.setVideoEmbedUrl(videoEmbedUrl);
        Boolean eventReminder = valToBoolean(record, "eventReminder");
        if (eventReminder != null)
            card.setEventReminder(eventReminder);
        Date eventTime = valToDate(record, "eventTime");
        if (eventTime != null)
            card.setEventTime(eventTime);
        String prayerPackID = valToString(record, "prayerPackID");
        if (prayerPackID != null)
            card.setPrayerPackSlug(prayerPackID);
        String stackGroup = valToString(record, "stackGroup");
        if (stackGroup != null)
            card.setStackGroup(stackGroup);

        Integer stackOrder = valToInteger(record, "stackOrder");
        if (stackOrder != null) {
            card.setStackOrder(stackOrder);
        }

        card.setIsSynced(true);
        if (card != null) {
            card.update();
            card.stopReceiving();
            syncManager.refreshAfterSync();

            // We make sure we quickly schedule alarms, but we shouldn't do it redundantly
            if (card.getEventTime() != null)
                AlarmReceiver.rescheduleReminders(syncManager.getContext());
        }

        // Once done, we move on to the parent and link them if necessary
        String subjectReference = valToString(record, "subject");
        if (subjectReference != null) {
            // The subject is looked up by the sync id taken from the stored reference. The link is
            // applied in the callback, after the card itself has been saved and released.
            Subject.getSubjectCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(syncManager, container, getSyncIDFromDocumentID(subjectReference), new ObjectFetchHandler() {

                @Override
                public void onObjectFetched(ORMObject ormObject) {
                    Subject subject = (Subject) ormObject;
                    // Bi-directional link!
                    Card dbCard = Card.getCard(syncManager.getContext(), card.getId());
                    if (dbCard != null) {
                        dbCard.startReceiving();
                        dbCard.setSubject(subject);
                        dbCard.update();
                        dbCard.stopReceiving();
                    }
                    // The fetched subject arrives in receiving mode, so after saving it and
                    // calling resetCards, the callback must take it out of that mode.
                    subject.update();
                    subject.resetCards();
                    subject.stopReceiving();
                    syncManager.refreshAfterSync();
                }

                @Override
                public void onObjectFetchFailed() {

                }
            });
        }
        if (handler != null)
            handler.onObjectFetched(card);

        return card;
    }

    /**
     * Gets the current user's ID token without forcing a refresh, stores it on the sync manager,
     * and asks an EncryptionManager built from that token to unlock the encrypted dek, reporting
     * through dekListener. With no signed-in user it returns silently. Only a success listener is
     * attached, so a failed token request also never reaches dekListener, and in both cases the
     * card's text stays empty.
     */
    void decryptRecordDek(final FirebaseManager syncManager, final String encryptedDek, final EncryptionManager.OnKeyEventListener dekListener) {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null)
            return;

        Log.v("FirebaseManager", "refreshAuthToken calling getToken");
        user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult tokenResult) {
                String authToken = tokenResult.getToken();
                syncManager.setNewFirebaseAuthToken(authToken);
                EncryptionManager encryptionManager = new EncryptionManager(authToken);
                encryptionManager.getDecryptedDEK(encryptedDek, dekListener);
            }
        });
    }

    @Override
    Property getSyncIdProperty() {
        return CardDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession session) {
        return session.getCardDao();
    }

    /**
     * Builds an empty card with init defaults and the given sync id, then inserts it. Receiving
     * mode is set before the insert, which matches the stopReceiving calls in
     * buildObjectFromRecord.
     */
    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncId) {
        Card ret = new Card();
        ret.startReceiving();
        ret.init();
        ret.setSyncID(syncId);
        dao.insert(ret);

        return ret;
    }

    @Override
    public String getPathComponent() {
        return "cards";
    }

    /**
     * A card whose subject's category is a shared list goes under that list's container plus
     * "cards", or gets null when that container is unavailable. Any other card, including one with
     * no subject or category, uses the base container.
     */
    @Override
    public DatabaseReference getCloudContainer(FirebaseManager syncManager, FirebaseDatabase database, ORMObject ormObject) {
        Card card = (Card)ormObject;
        Subject subject = card.getSubject();
        Category category = null;
        if (subject != null) {
            category = subject.getCategory();
        }
        if (category != null && category.isSharedList()) {
            DatabaseReference container = syncManager.getSharedListCloudContainer(database, category);
            if (container != null)
                return container.child(getPathComponent());
            return null;
        } else {
            return super.getCloudContainer(syncManager, database, ormObject);
        }
    }
}
