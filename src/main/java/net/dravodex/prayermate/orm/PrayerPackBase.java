/*
 * Creates and looks up PrayerPack rows through the session's PrayerPackDao, and attaches or
 * removes photo attachments for a pack. The attachment methods and addToDatabase first cast this
 * to PrayerPack and do nothing, returning null or 0, when the object is another subclass.
 * createPrayerPack runs init() before inserting, and the Firebase mapper is built on first request
 * and then shared by all packs.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.firebase.PrayerPackFirebaseMapper;

public abstract class PrayerPackBase extends ORMObject {

    public static PrayerPack createPrayerPack(Context context) {
        PrayerPack newPrayerPack = new PrayerPack();
        newPrayerPack.init();
        // Inserting gives the new pack its id, so the returned pack is already stored.
        newPrayerPack.addToDatabase();

        return newPrayerPack;
    }

    public static PrayerPack getPrayerPack(Context context, Long id) {
        QueryBuilder<PrayerPack> queryBuilder = getQueryBuilder(context);
        // Filters on the primary key and stops after one row; an id with no match gives an empty
        // list and so null.
        queryBuilder.where(PrayerPackDao.Properties.Id.eq(id)).limit(1);
        List<PrayerPack> prayerPacks = queryBuilder.list();
        if (prayerPacks.size() > 0){
            return prayerPacks.get(0);
        }
        return null;
    }

    public static PrayerPack getPrayerPackBySlug(Context context, String slug) {
        // A null or empty slug returns null without a query.
        if(
            slug == null
            || slug.isEmpty()
        ){
            return null;
        }
        QueryBuilder<PrayerPack> queryBuilder = getQueryBuilder(context);
        // No limit is set, so when several packs share a slug the first row of the list is
        // returned.
        queryBuilder.where(PrayerPackDao.Properties.Slug.eq(slug));
        List<PrayerPack> prayerPacks = queryBuilder.list();
        if (prayerPacks.size() > 0){
            return prayerPacks.get(0);
        }
        return null;
    }

    public static QueryBuilder<PrayerPack> getQueryBuilder(Context context){
        DaoSession daoSession = getSession();

        // Returns null when the application has no session.
        if (daoSession != null) {
            return daoSession.getPrayerPackDao().queryBuilder();
        }
        return null;
    }

    private PrayerPack getAsPrayerPackOrNull(){
        // Class.isInstance also accepts subclasses of PrayerPack; any other ORMObject subclass
        // gets null.
        if(PrayerPack.class.isInstance(this)){
            return PrayerPack.class.cast(this);
        }
        return null;
    }

    public Attachment addIconAttachment(Context context, String iconName){
        PrayerPack prayerPack = getAsPrayerPackOrNull();
        if(prayerPack != null){
            // The icon is stored by resource name and typed as a photo attachment; update() then
            // runs the ORMObject save-and-sync sequence on it.
            Attachment newAttachment = Attachment.createAttachment();
            newAttachment.setPrayerPack(prayerPack);
            newAttachment.setResourceName(iconName);
            newAttachment.setHasLocally(true);
            newAttachment.setAttachmentType(Attachment.kPhotoAttachmentType);
            newAttachment.update();
            return newAttachment;
        }
        return null;
    }

    public Attachment addPhotoAttachment(Context context, String fileName, String remotePath) {
        PrayerPack prayerPack = getAsPrayerPackOrNull();
        if(prayerPack != null) {
            Attachment newAttachment = Attachment.createAttachment();
            newAttachment.setPrayerPack(getAsPrayerPackOrNull());
            // Unlike the icon, a photo records a local file name and a remote path.
            newAttachment.setLocalPath(fileName);
            newAttachment.setHasLocally(true);
            newAttachment.setRemoteUrl(remotePath);
            newAttachment.setAttachmentType(Attachment.kPhotoAttachmentType);
            newAttachment.update();
            return newAttachment;
        }
        return null;
    }

    public void removePhotoAttachments(Context context, FileAttacher fileAttacher) {
        PrayerPack prayerPack = getAsPrayerPackOrNull();
        // Nothing happens without a context or when the pack has no attachment list.
        if(prayerPack != null && context != null && prayerPack.getAttachments() != null) {
            boolean doResetAttachments = false;
            List<Attachment> attachments = prayerPack.getAttachments();
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                // type 1 marks image attachments
                if(attachment != null && attachment.getAttachmentType() == Attachment.kPhotoAttachmentType) {
                    doResetAttachments = true;
                    attachment.deleteSelfIncludingFile(context, fileAttacher);
                }
            }
            // The pack's attachments are reset only when at least one photo attachment was deleted
            // in the loop.
            if(doResetAttachments){
                prayerPack.resetAttachments();
            }
        }
    }

    @Override
    public boolean isPrayerPack(){
        return true;
    }
    public void init(){

    }

    /**
     * Created on the first call of getPrayerPackCouchbaseMapper and reused after that.
     */
    protected static FirebaseORMMapper couchbaseMapper;

    @Override
    public Long addToDatabase() {
        PrayerPack prayerPack = getAsPrayerPackOrNull();
        if(prayerPack != null){
            DaoSession daoSession = getSession();
            // insert copies the new row id into the pack, so getId returns it.
            daoSession.getPrayerPackDao().insert(prayerPack);
            return prayerPack.getId();
        }
        // 0L is returned in place of an id when this is not a PrayerPack.
        return 0L;
    }

    public static FirebaseORMMapper getPrayerPackCouchbaseMapper() {
        if (couchbaseMapper == null) {
            couchbaseMapper = new PrayerPackFirebaseMapper();
        }
        return couchbaseMapper;
    }

    @Override
    public FirebaseORMMapper getFirebaseMapper(){
        return getPrayerPackCouchbaseMapper();
    }
}
