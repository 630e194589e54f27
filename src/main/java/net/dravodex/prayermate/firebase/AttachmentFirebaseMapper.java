/*
 * Maps attachment rows to and from Firebase Realtime Database records, and moves their files
 * through Firebase Storage. Outgoing, buildRecordFromObject first starts an asynchronous upload of
 * the local file, then writes the type, paths and the sync ids of any linked subject, category,
 * card or prayer pack into the record map. Incoming, buildObjectFromRecord finds or creates the
 * local row and copies the fields. It links related objects as their own mappers deliver them, and
 * starts a download when no local copy exists. Each started upload or download raises the
 * manager's to-process counter once and its processed counter once when it succeeds or fails.
 */
package net.dravodex.prayermate.firebase;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.dropbox.DropboxImportUtils;
import net.dravodex.prayermate.feeds.FeedLogoDownloader;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.AttachmentDao;
import net.dravodex.prayermate.orm.AttachmentListener;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.PrayerPack;
import net.dravodex.prayermate.orm.Subject;

/**
 * Subclass of FirebaseORMMapper that supplies the attachment table's path component, sync id
 * column, DAO and record conversion; getOrCreateLocalObject and the default cloud container come
 * from the base class.
 */
public class AttachmentFirebaseMapper extends FirebaseORMMapper {

    @Override
    public String getPathComponent() {
        return "attachments";
    }

    @Override
    Property getSyncIdProperty() {
        return AttachmentDao.Properties.SyncID;
    }

    @Override
    AbstractDao getDao(DaoSession daoSession) {
        return daoSession.getAttachmentDao();
    }

    /**
     * Creates the local row for a sync id not seen before. Receiving mode is switched on before
     * init and insert, and the object is returned still receiving, so whoever gets it must call
     * stopReceiving later.
     */
    @Override
    ORMObject createNewReceivingObjectWithId(AbstractDao dao, String syncId) {
        Attachment ret = new Attachment();
        ret.startReceiving();
        ret.init();
        ret.setSyncID(syncId);
        dao.insert(ret);
        return ret;
    }

    @Override
    public Integer getTablePriority() {
        return 5;
    }

    /**
     * Starts an asynchronous upload of the attachment's local file. It does nothing when the
     * attachment already has a non-empty remote URL, attachment sync is off, no user id is known,
     * the row is not flagged as held locally, it already has a remote path, it has no local path,
     * or the local file is missing.
     */
    public static void uploadAttachment(final FirebaseManager syncManager, final Attachment attachment) {
        if (attachment.getRemoteUrl() != null && attachment.getRemoteUrl().length() > 0) return; // do not upload the object if already remote
        if (syncManager.shouldAttachmentsBeSynced()) {
            String userId = syncManager.getUserId();
            final StorageReference userRoot;
            if (userId != null) {
                userRoot = FirebaseStorage.getInstance().getReference().child("users").child(userId);
            } else {
                userRoot = null;
            }
            if (userRoot != null) {
                if (safeBoolTest(attachment.getHasLocally()) && ((attachment.getRemotePath() == null || attachment.getRemotePath().length() == 0)) && (attachment.getLocalPath() != null && attachment.getLocalPath().length() > 0)) {
                    Uri uri = Uri.parse(attachment.getLocalPath());
                    File f = null;
                    if (uri != null) {
                        f = new File(uri.getPath());
                    }
                    if (f != null && f.exists()) {
                        // The to-process count raised here is matched by exactly one
                        // incrementRecordsProcessed call: in the success handler, the failure
                        // handler or the FileNotFoundException branch.
                        syncManager.incrementRecordsToProcess();
                        final StorageReference path = userRoot.child(f.getName());
                        Log.v("FirebaseManager", "Upload attachment to " + path.getPath());
                        try {
                            final FileInputStream uploadStream = new FileInputStream(f);
                            path.putStream(uploadStream)
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            Log.v("FirebaseManager", "Attachment uploaded to " + path.getPath());
                                            // The stream opened above is closed in the callbacks
                                            // rather than in a finally block, because the upload
                                            // keeps reading it after putStream returns.
                                            closeQuietly(uploadStream);
                                            syncManager.incrementRecordsProcessed();
                                            // Reloads the row by id instead of using the captured
                                            // object, and records the new remote path only if the
                                            // attachment still exists, for example if it was
                                            // deleted during the upload.
                                            Attachment savedAttachment = net.dravodex.prayermate.orm.Attachment.getAttachment(attachment.getId());
                                            if (savedAttachment != null) {
                                                savedAttachment.setRemotePath(path.getPath());
                                                savedAttachment.update();
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            // Handle unsuccessful uploads
                                            e.printStackTrace();
                                            Log.v("FirebaseManager", "Failure uploading attachment: " + e); // Handle any errors
                                            closeQuietly(uploadStream);
                                            syncManager.incrementRecordsProcessed();
                                        }
                                    });
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Log.v("FirebaseManager", e.toString());
                            syncManager.incrementRecordsProcessed();
                        }

                    } else {
                        Log.v("FirebaseManager", "Not uploading attachment because it doesn't exist locally");
                    }
                } else {
                    Log.v("FirebaseManager", "Not uploading attachment because of the local/remote settings combo");
                }
            } else {
                Log.v("FirebaseManager", "Not uploading attachment because of null userRoot");
            }
        } else {
            Log.v("FirebaseManager", "Not uploading attachments because of network connectivity");
        }
    }


    /**
     * Close failures are only logged, so the upload callbacks always go on to update the counters.
     */
    private static void closeQuietly(FileInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Log.v("FirebaseManager", e.toString());
        }
    }

    @Override
    public void buildRecordFromObject(final FirebaseManager syncManager, com.google.firebase.database.DatabaseReference cloudContainer, ORMObject object, final Map<String, Object> props) {
        if (object == null) {
            return;
        }
        // The upload runs asynchronously, so the remotePath written below is the value held before
        // it completes; the upload's success handler saves the new path to the local row.
        final Attachment attachment = (Attachment) object;
        uploadAttachment(syncManager, attachment);

        props.put("attachmentType", wrapNulls(safeLong(attachment.getAttachmentType())));
        props.put("remotePath", wrapNulls(attachment.getRemotePath()));
        props.put("remoteUrl", wrapNulls(attachment.getRemoteUrl()));
        props.put("resourceName", wrapNulls(attachment.getResourceName()));

        // Each of the four relations is written only when the related object exists and
        // getIdForObject returns a non-null sync id; an absent relation leaves no key in props
        // rather than a wrapped null.
        String subjectSyncID = null;
        Subject subject = attachment.getSubject();
        if (subject != null) {
            subjectSyncID = getIdForObject(syncManager, subject);
        }
        if (subjectSyncID != null) {
            props.put("subject", subjectSyncID);
        }

        String categorySyncID = null;
        Category category = attachment.getCategory();
        if (category != null) {
            categorySyncID = getIdForObject(syncManager, category);
        }
        if (categorySyncID != null) {
            props.put("category", categorySyncID);
        }

        String cardSyncID = null;
        Card card = attachment.getCard();
        if (card != null) {
            cardSyncID = getIdForObject(syncManager, card);
        }
        if (cardSyncID != null) {
            props.put("card", cardSyncID);
        }

        String prayerPackSyncID = null;
        PrayerPack pack = attachment.getPrayerPack();
        if (pack != null) {
            prayerPackSyncID = getIdForObject(syncManager, pack);
        }
        if (prayerPackSyncID != null) {
            props.put("prayerPack", prayerPackSyncID);
        }
    }

    @Override
    public ORMObject buildObjectFromRecord(final FirebaseManager syncManager, final DatabaseReference cloudContainer, final DataSnapshot snapshot,
                                           boolean wasDeleted, final ObjectFetchHandler fetchHandler) {
        // A missing snapshot is reported through onObjectFetchFailed, so callers waiting on the
        // handler still get an answer.
        if (snapshot == null) {
            if (fetchHandler != null) {
                fetchHandler.onObjectFetchFailed();
            }
            return null;
        }
        Log.v("FirebaseManager", "INCOMING ATTACHMENT "+snapshot.getKey());
        Attachment att = (Attachment) getOrCreateLocalObject(syncManager, cloudContainer, syncManager.getSession().getAttachmentDao(), snapshot, false, wasDeleted, null);
        // For a deletion, the local row, if found, is deleted and the handler is still given it,
        // even when it is null; the method itself returns null in this case.
        if (wasDeleted) {
            if (att != null) {
                att.delete();
                Log.v("FirebaseManager", "<<<< Deleting attachment " + att.getSyncID());
                att.stopReceiving();
            }
            if (fetchHandler != null)  {
                fetchHandler.onObjectFetched(att);
            }
            return null;
        }

        // When isRecordForProcessing rejects the snapshot, the local row is left unchanged apart
        // from ending receiving mode, and it is passed back as is.
        if (!isRecordForProcessing(syncManager, snapshot, att)) {
            att.stopReceiving();
            if (fetchHandler != null) {
                fetchHandler.onObjectFetched(att);
            }
            return att;
        }

        // Scalar fields are copied straight from the snapshot, and the row is marked synced before
        // it is saved, after which the sync manager is told to refresh.
        att.setAttachmentType(safeInteger(valToLong(snapshot, "attachmentType")));
        att.setRemotePath(valToString(snapshot, "remotePath"));
        att.setResourceName(valToString(snapshot, "resourceName"));
        att.setRemoteUrl(valToString(snapshot, "remoteUrl"));
        att.setIsSynced(true);
        if (att != null) {
            att.update();
            att.stopReceiving();
            syncManager.refreshAfterSync();
        }

        // Each relation is resolved through its own mapper, which may deliver the related object
        // later. The callback reloads the attachment by id and links it while in receiving mode,
        // then saves the related object, clears its cached attachment list and ends that object's
        // receiving mode.
        final String subjectSyncID = valToString(snapshot, "subject");
        if (subjectSyncID != null) {
            Subject.getSubjectCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(syncManager, cloudContainer, getSyncIDFromDocumentID(subjectSyncID), new FirebaseORMMapper.ObjectFetchHandler() {
                @Override
                public void onObjectFetched(ORMObject object) {
                    Subject subject = (Subject) object;
                    Attachment savedAtt = Attachment.getAttachment(att.getId());
                    if (savedAtt != null) {
                        savedAtt.startReceiving();
                        savedAtt.setSubject(subject);
                        savedAtt.update();
                        savedAtt.stopReceiving();
                    }
                    subject.update();
                    subject.resetAttachments();
                    subject.stopReceiving();
                    syncManager.refreshAfterSync();
                }

                // A failure to fetch a related object is ignored, so the attachment simply stays
                // unlinked for that relation.
                @Override
                public void onObjectFetchFailed() {

                }
            });
        }

        final String categorySyncID = valToString(snapshot, "category");
        if (categorySyncID != null) {
            // Unlike the other three relations, the category is looked up in the user's own cloud
            // container from the manager, not in the container the snapshot came from.
            Category.getCategoryCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(syncManager, syncManager.getUserCloudContainer(FirebaseDatabase.getInstance()), getSyncIDFromDocumentID(categorySyncID), new ObjectFetchHandler() {
                @Override
                public void onObjectFetched(ORMObject object) {
                    Category category = (Category) object;
                    Attachment savedAtt = Attachment.getAttachment(att.getId());
                    if (savedAtt != null) {
                        savedAtt.startReceiving();
                        savedAtt.setCategory(category);
                        savedAtt.update();
                        savedAtt.stopReceiving();
                    }
                    category.update();
                    category.resetAttachments();
                    category.stopReceiving();
                    syncManager.refreshAfterSync();
                }

                @Override
                public void onObjectFetchFailed() {

                }
            });
        }

        final String cardSyncID = valToString(snapshot, "card");
        if (cardSyncID != null) {
            Card.getCardCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(syncManager, cloudContainer, getSyncIDFromDocumentID(cardSyncID), new ObjectFetchHandler() {
                @Override
                public void onObjectFetched(ORMObject object) {
                    Card card = (Card)object;
                    Attachment savedAtt = Attachment.getAttachment(att.getId());
                    if (savedAtt != null) {
                        savedAtt.startReceiving();
                        savedAtt.setCard(card);
                        savedAtt.update();
                        savedAtt.stopReceiving();
                    }
                    card.update();
                    card.resetAttachments();
                    card.stopReceiving();
                }

                @Override
                public void onObjectFetchFailed() {

                }
            });
        }

        final String prayerPackSyncID = valToString(snapshot, "prayerPack");
        if (prayerPackSyncID != null) {
            PrayerPack.getPrayerPackCouchbaseMapper().getOrCreateTemporaryObjectInReceivingMode(syncManager, cloudContainer, getSyncIDFromDocumentID(prayerPackSyncID), new ObjectFetchHandler() {
                @Override
                public void onObjectFetched(ORMObject object) {
                    PrayerPack pack = (PrayerPack)object;
                    Attachment savedAtt = Attachment.getAttachment(att.getId());
                    if (savedAtt != null) {
                        savedAtt.startReceiving();
                        savedAtt.setPrayerPack(pack);
                        savedAtt.update();
                        savedAtt.stopReceiving();
                    }
                    pack.update();
                    pack.resetAttachments();
                    pack.stopReceiving();
                }

                @Override
                public void onObjectFetchFailed() {

                }
            });
        }

        // A file is fetched only when the row is not held locally. A remote path leads to a
        // Firebase Storage download; otherwise a non-empty remote URL is handed to
        // FeedLogoDownloader.
        if (!safeBoolTest(att.getHasLocally())) {
            if (att.getRemotePath() != null && att.getRemotePath().length() != 0) {
                requestFileForAttachment(syncManager, att, null);
            } else {
                if (att.getRemoteUrl() != null && att.getRemoteUrl().length() > 0) {
                    Uri downloadUri = Uri.parse(att.getRemoteUrl());
                    if (downloadUri != null) {
                        FeedLogoDownloader downloader = new FeedLogoDownloader(syncManager.getContext(), att);
                        downloader.execute(downloadUri);
                    }
                }
            }
        }

        // The handler is answered here even though relation callbacks and downloads started above
        // may still be pending.
        if (fetchHandler != null) {
            fetchHandler.onObjectFetched(att);
        }
        return att;
    }

    protected static boolean isInCloudStorage(Attachment attachment) {
        if (attachment.getRemotePath() != null) {
            return true;
        }
        if (attachment.getRemoteUrl() != null) {
            return attachment.getRemoteUrl().startsWith("gs://");
        }
        return false;
    }

    protected static StorageReference getCloudStorageReference(final Attachment attachment) {
        if (attachment.getRemotePath() != null) {
            return FirebaseStorage.getInstance().getReference(attachment.getRemotePath());
        }
        if (attachment.getRemoteUrl() != null) {
            Uri uri = Uri.parse(attachment.getRemoteUrl());
            if (uri.getPathSegments().size() >= 2) {
                String bucketUrl = "gs://"+uri.getHost();
                return FirebaseStorage.getInstance(bucketUrl).getReferenceFromUrl(attachment.getRemoteUrl());
            }
        }

        return null;
    }

    /**
     * Downloads the attachment's cloud file to a temporary file and copies it into the attachment
     * through FileAttacher. It does nothing when attachment sync is off, the file is not in cloud
     * storage, no user is signed in, the user is anonymous, or no storage reference can be built.
     */
    public void requestFileForAttachment(final FirebaseManager syncManager, final Attachment att, final AttachmentListener attachmentListener) {
        if (!syncManager.shouldAttachmentsBeSynced() || !isInCloudStorage(att)) {
            return;
        }
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || user.isAnonymous()) return;

        final StorageReference ref = getCloudStorageReference(att);
        if (ref == null) return;
        try {
            final File localFile = File.createTempFile("images", DropboxImportUtils.getExtensionFromPath(ref.getName())); // keep the stored file's extension - that may give us type information
            // Set up the listener for the file attacher to call when it downloads the file
            if (attachmentListener != null) {
                // The listener is keyed by the remote path and fires from
                // notifyListenersOfDownloadedFile in the success handler, which uses the saved
                // row's remote path as the key.
                syncManager.addDownloadedFileListener(att.getRemotePath(), attachmentListener);
            }

            Log.v("FirebaseManager", "Downloading attachment from "+ref.toString());
            syncManager.incrementRecordsToProcess();
            ref.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Log.v("FirebaseManager", "Downloaded attachment from "+ref.toString());
                    Attachment savedAtt = Attachment.getAttachment(att.getId());
                    // The file is attached only if the row still exists and has not become local
                    // in the meantime, for example through another download of the same
                    // attachment; either way the temporary file is deleted and the counter is
                    // advanced.
                    if (savedAtt != null && !safeBoolTest(savedAtt.getHasLocally())) {
                        try {
                            FileInputStream input = new FileInputStream(localFile);
                            FileAttacher attacher = new FileAttacher(syncManager.getContext());
                            // Receiving mode is held while FileAttacher fills the row and the
                            // listeners are notified.
                            savedAtt.startReceiving();
                            attacher.fillAttachmentFromStream(input, ref.getName(), savedAtt);
                            syncManager.notifyListenersOfDownloadedFile(savedAtt.getRemotePath());
                            savedAtt.stopReceiving();
                        } catch (IOException e) {
                            Log.e("pm", "DBX: IO Exception getting stream from file: " + e);
                        }
                    }
                    localFile.delete();
                    syncManager.incrementRecordsProcessed();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Log.v("FirebaseManager", "Failure downloading attachment: "+e);
                    localFile.delete();
                    // Handle any errors
                    syncManager.incrementRecordsProcessed();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("FirebaseManager", e.toString());
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.v("FirebaseManager", e.toString());
        }
    }

    /**
     * Takes the category from the attachment's subject when it has one, otherwise from the
     * attachment itself. A shared-list category puts the record under that list's attachments
     * node, or returns null if the shared container is unavailable; every other case uses the base
     * class's container.
     */
    @Override
    public DatabaseReference getCloudContainer(FirebaseManager syncManager, FirebaseDatabase firebaseDatabase, ORMObject object) {
        Attachment attachment = (Attachment)object;
        Category category = null;
        Subject subject = attachment.getSubject();
        if (subject != null) {
            category = subject.getCategory();
        } else {
            category = attachment.getCategory();
        }
        if (category != null && category.isSharedList()) {
            Log.v("FirebaseManager", "Attachment getCloudContainer is for group "+category.getSharedListId());
            DatabaseReference couchDocument = syncManager.getSharedListCloudContainer(firebaseDatabase, category);
            if (couchDocument != null) {
                return couchDocument.child(getPathComponent());
            }
            return null;
        }
        return super.getCloudContainer(syncManager, firebaseDatabase, object);
    }
}
