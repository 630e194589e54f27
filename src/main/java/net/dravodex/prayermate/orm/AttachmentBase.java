/*
 * Adds behaviour on top of the stored attachment row: creating and looking it up through the
 * shared DAO session, moving it between owners, resolving where its file can be read, and deciding
 * whether it is sent to the cloud. Relation setters tell both the old and the new owner to reset
 * their cached attachment lists. File lookup tries a bundled drawable resource, then a local file
 * checked on disk, then asks the Firebase mapper to fetch the file. Attachment implements the
 * abstract accessors; methods that need its fields cast this through getAsAttachmentOrNull and
 * return a neutral result when the cast fails.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;
import android.net.Uri;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.firebase.AttachmentFirebaseMapper;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;

public abstract class AttachmentBase extends ORMObject {

    /**
     * Values for attachmentType: photos link to a subject or a category, PDFs to a card, as
     * getLinkedObject shows.
     */
    public static final int kPDFAttachmentType = 0;
    public static final int kPhotoAttachmentType = 1;

    /**
     * init runs before the insert, so any defaults it sets are stored, and the returned object
     * already has its generated id.
     */
    public static Attachment createAttachment() {

        Attachment newAttachment = new Attachment();
        newAttachment.init();
        newAttachment.addToDatabase();
        return newAttachment;
    }

    public static Attachment getAttachment(Long objectID) {

        // Queries by primary key with limit 1 and returns null when no row matches.
        List<Attachment> results = getSession().getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.Id.eq(objectID)).limit(1).list();
        if (results.size() > 0) return results.get(0);
        else return null;
    }


    protected abstract void set_subject_private(Subject subject);
    protected abstract Subject get_subject_private();
    protected abstract void set_card_private(Card card);
    protected abstract Card get_card_private();
    protected abstract void set_category_private(Category category);
    protected abstract Category get_category_private();
    protected abstract void set_prayerpack_private(PrayerPack prayerPack);
    protected abstract PrayerPack get_prayerpack_private();

    private Attachment getAsAttachmentOrNull() {

        if (Attachment.class.isInstance(this)) {
            return Attachment.class.cast(this);
        }
        return null;
    }

    /**
     * The context is not used; returns null when no session is available.
     */
    public static QueryBuilder<Attachment> getQueryBuilder(Context context) {

        DaoSession session = getSession();
        if (session != null) return session.getAttachmentDao().queryBuilder();
        return null;
    }

    public void init() {}

    @Override
    public Long addToDatabase() {

        Attachment me = getAsAttachmentOrNull();
        if (me != null) {

            getSession().getAttachmentDao().insert(me);
            return me.getId();
        }
        // Nothing is inserted when this is not an Attachment, and 0 is returned in place of an id.
        return Long.valueOf(0);
    }

    @Override
    public boolean isAttachment() {
        return true;
    }

    public abstract void setHasLocally(Boolean value);
    public abstract void setLocalPath(String value);

    /**
     * The current card is looked up only when isInDatabase() holds; otherwise it counts as none.
     * The check is by identity, so another instance with the same id still goes through both
     * resets. Only the in-memory foreign key changes here.
     */
    public void setCard(Card card) {

        Card oldCard = null;
        if (isInDatabase()) oldCard = get_card_private();

        if (oldCard == card) return;
        if (oldCard != null) {
            oldCard.resetAttachments();
        }

        set_card_private(card);
        if (card != null) {
            card.resetAttachments();
        }
    }
    public Card getCard() {
        return get_card_private();
    }

    /**
     * Same steps as setCard, applied to the subject relation.
     */
    public void setSubject(Subject subject) {

        Subject oldSubject = null;
        if (isInDatabase()) oldSubject = get_subject_private();

        if (oldSubject == subject) {
            return;
        }

        if (oldSubject != null) {
            oldSubject.resetAttachments();
        }

        set_subject_private(subject);
        if (subject != null) {
            subject.resetAttachments();
        }
    }
    public Subject getSubject() {
        return get_subject_private();
    }

    /**
     * Same steps as setCard, applied to the category relation.
     */
    public void setCategory(Category category) {

        Category oldCategory = null;
        if (isInDatabase()) oldCategory = get_category_private();
        if (oldCategory == category) {
            return;
        }

        if (oldCategory != null) {
            oldCategory.resetAttachments();
        }
        set_category_private(category);
        if (category != null) {
            category.resetAttachments();
        }
    }
    public Category getCategory() {
        return get_category_private();
    }

    /**
     * Same steps as setCard, applied to the prayer pack relation.
     */
    public void setPrayerPack(PrayerPack prayerPack) {

        PrayerPack oldPrayerPack = null;
        if (isInDatabase()) oldPrayerPack = get_prayerpack_private();
        if (oldPrayerPack == prayerPack) return;

        if (oldPrayerPack != null) {
            oldPrayerPack.resetAttachments();
        }

        set_prayerpack_private(prayerPack);
        if (prayerPack != null) {
            prayerPack.resetAttachments();
        }
    }
    public PrayerPack getPrayerPack() {
        return get_prayerpack_private();
    }

    /**
     * Does nothing when the context is null; otherwise removes the local file unless the path is
     * empty or a bundled resource URI, then deletes the row.
     */
    void deleteSelfIncludingFile(Context context, FileAttacher fileAttacher) {

        Attachment me = getAsAttachmentOrNull();
        if (me != null && context != null) {
            String localPath = me.getLocalPath();
            // bundled resources are not files of our own and must not be deleted
            if (localPath != null && localPath.length() > 0 && !localPath.startsWith("android.resource://")) {
                fileAttacher.deleteFile(localPath);
            }
            me.delete();
        }
    }

    public static List<Attachment> findAttachmentFromRemotePath(Context context, String remotePath) {

        QueryBuilder<Attachment> builder = AttachmentBase.getQueryBuilder(context);
        return builder.where(AttachmentDao.Properties.RemotePath.eq(remotePath)).list();
    }

    public static String requestLocalPath(Attachment attachment) {
        return requestLocalPath(attachment, null);
    }

    public static String requestLocalPath(Attachment attachment, AttachmentListener listener) {

        String uriFilePath = null;
        boolean hasLocally = attachment.getHasLocally() != null && attachment.getHasLocally();
        if (hasLocally) {
            String localPath = attachment.getLocalPath();
            if (localPath != null && localPath.length() > 0) {
                Uri uri = Uri.parse(localPath);
                if (uri != null) {
                    uriFilePath = uri.getPath();
                }
            }
        }
        else {

            getSyncManager();
        }
        return uriFilePath;
    }

    public static String requestAndVerifyLocalPath(Attachment attachment) {
        return requestAndVerifyLocalPath(attachment, null);
    }

    public static Uri resourceToUri(String photoResourceName) {

        return Uri.parse("android.resource://" +
                "net.dravodex.prayermate" + "/drawable/" +
                photoResourceName);
    }

    /**
     * Tries three sources in order: a resourceName wins over any local file, and even an empty one
     * counts here, unlike in isBlank. A recorded file that no longer exists clears hasLocally and
     * is saved, so later calls skip the disk check. Otherwise the mapper is asked to fetch the
     * file. null is returned whenever no path is ready right away.
     */
    public static String requestAndVerifyLocalPath(Attachment attachment, AttachmentListener listener) {

        if (attachment.getResourceName() !=null) {
            return resourceToUri(attachment.getResourceName()).toString();
        }

        if (attachment.getHasLocally() != null && attachment.getHasLocally()) {

            String localUriPath = attachment.getLocalPath();
            if (localUriPath != null && localUriPath.length() > 0) {

                Uri localUri = Uri.parse(localUriPath);
                if (localUri != null) {

                    File file = new File(localUri.getPath());
                    if (file.exists()) return localUri.getPath();
                    else {
                        attachment.setHasLocally(false);
                        attachment.update();
                    }
                }
            }
        }

        if (getSyncManager() != null) {

            ((AttachmentFirebaseMapper)attachment.getFirebaseMapper()).requestFileForAttachment(
                    (FirebaseManager) getSyncManager(), attachment, listener);
        }
        return null;
    }

    /**
     * Builds the File from localPath only; it checks neither hasLocally nor whether the file
     * exists.
     */
    public File getLocalFile() {

        Attachment me = getAsAttachmentOrNull();
        if (me != null) {
            String localPath = me.getLocalPath();
            if (localPath != null && localPath.length() > 0) {
                Uri uri = Uri.parse(localPath);
                if (uri != null) {
                    return new File(uri.getPath());
                }
            }
        }
        return null;
    }

    /**
     * Expects a value in the same URI form that the readers above pass to Uri.parse; the update
     * makes the new location stick.
     */
    public void downloadComplete(String filePath) {

        this.setLocalPath(filePath);
        this.setHasLocally(true);
        update();
    }

    /**
     * A non-empty resource name, local path, remote path or remote URL each make the attachment
     * non-blank; a non-Attachment counts as blank.
     */
    public boolean isBlank() {

        Attachment me = getAsAttachmentOrNull();
        if (me != null) {

            if (me.getResourceName() != null && me.getResourceName().length() > 0) return false;
            if (me.getLocalPath() != null && me.getLocalPath().length() > 0) return false;
            if (me.getRemotePath() != null && me.getRemotePath().length() > 0) return false;
            if (me.getRemoteUrl() != null && me.getRemoteUrl().length() > 0) return false;
        }
        return true;
    }

    protected static FirebaseORMMapper couchbaseMapper = null;

    /**
     * Creates the mapper on first use and hands the same instance to every attachment afterwards.
     */
    public static FirebaseORMMapper getAttachmentCouchbaseMapper() {

        if (couchbaseMapper == null) {
            couchbaseMapper = new AttachmentFirebaseMapper();
        }
        return couchbaseMapper;
    }
    @Override
    public FirebaseORMMapper getFirebaseMapper() {
        return AttachmentBase.getAttachmentCouchbaseMapper();
    }

    /**
     * Only a remote URL or a bundled resource counts, since a local path or a remote storage path
     * cannot be read from other devices.
     */
    public static boolean isUniversallyAccessible(Attachment att) {
        if (att.getRemoteUrl() != null && att.getRemoteUrl().length() > 0) return true;
        else if (att.getResourceName() != null && att.getResourceName().length() > 0) return true;

        return false;
    }

    /**
     * Photos return their subject, falling back to their category; PDFs return their card; any
     * other type returns null. attachmentType must not be null here, because the switch unboxes
     * it.
     */
    public ORMObject getLinkedObject() {

        Attachment attachment = getAsAttachmentOrNull();
        if (attachment != null) {

            switch (attachment.getAttachmentType()) {

                case AttachmentBase.kPhotoAttachmentType:
                    Subject subject = attachment.getSubject();
                    if (subject != null) return subject;
                    return attachment.getCategory();
                case AttachmentBase.kPDFAttachmentType:
                    return attachment.getCard();
            }
        }
        return null;
    }

    @Override
    public boolean shouldSendToCloud() {

        // The parent's veto applies first. After that, only photos are filtered: a photo on a feed
        // subject is never sent, and a photo on a subject in a shared list is sent only when
        // isUniversallyAccessible holds. A photo with no subject whose category is a shared list
        // is sent only when the category is not pending approval. A photo with only a local file
        // in a shared list returns false.
        if (!super.shouldSendToCloud()) return false;

        Attachment me = getAsAttachmentOrNull();
        if (me != null && me.getAttachmentType() != null &&
                me.getAttachmentType() == AttachmentBase.kPhotoAttachmentType) {

            Subject subject = me.getSubject();
            if (subject != null) {

                // is this actually a feed?
                if (subject.isFeed()) return false;

                // does it belong to a shared category?
                else if (subject.getCategory() != null && subject.getCategory().isSharedList()) {

                    // only publicly accessible photos
                    if (isUniversallyAccessible(me)) return true;
                    else return false;
                }
            }
            else {

                Category category = me.getCategory();
                if (category != null && category.isSharedList()) {

                    if (!category.getPendingApproval()) return true;
                    else return false;
                }
            }
        }
        return true;
    }
}
