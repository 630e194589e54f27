package net.dravodex.prayermate.orm;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Persistent prayer pack row, read and written by PrayerPackDao; the shared behaviour is in
 * PrayerPackBase. Cards name their pack by slug, and the pack's icon is one of its attachments.
 */
public class PrayerPack extends PrayerPackBase {

    private Long id;
    private String externalSourceUrl;
    private String introductoryText;
    private String name;
    private String slug;
    private String syncID;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PrayerPackDao myDao;

    /**
     * Null means not loaded yet. resetAttachments puts it back to null to force a fresh query.
     */
    private List<Attachment> attachments;

    public PrayerPack() {
    }

    public PrayerPack(Long id) {
        this.id = id;
    }

    /**
     * Sets every column as given, in PrayerPackDao.readEntity order.
     */
    public PrayerPack(Long id, String externalSourceUrl, String introductoryText, String name, String slug, String syncID, Boolean isSynced, Long remoteSyncTimestamp) {
        this.id = id;
        this.externalSourceUrl = externalSourceUrl;
        this.introductoryText = introductoryText;
        this.name = name;
        this.slug = slug;
        this.syncID = syncID;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPrayerPackDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExternalSourceUrl() {
        return externalSourceUrl;
    }

    public void setExternalSourceUrl(String externalSourceUrl) {
        this.externalSourceUrl = externalSourceUrl;
    }

    public String getIntroductoryText() {
        return introductoryText;
    }

    public void setIntroductoryText(String introductoryText) {
        this.introductoryText = introductoryText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSyncID() {
        return syncID;
    }

    public void setSyncID(String syncID) {
        this.syncID = syncID;
    }

    public Boolean getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(Boolean isSynced) {
        this.isSynced = isSynced;
    }

    public Long getRemoteSyncTimestamp() {
        return remoteSyncTimestamp;
    }

    public void setRemoteSyncTimestamp(Long remoteSyncTimestamp) {
        this.remoteSyncTimestamp = remoteSyncTimestamp;
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Attachment> attachmentsNew = daoSession.getAttachmentDao()._queryPrayerPack_Attachments(id);
            synchronized (this) {
                if(attachments == null) {
                    attachments = attachmentsNew;
                }
            }
        }
        return attachments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttachments() {
        attachments = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    protected void onDelete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
    protected void onUpdate() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
