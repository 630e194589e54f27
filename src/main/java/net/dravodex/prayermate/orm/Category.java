package net.dravodex.prayermate.orm;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Persistent category (list) row, read and written by CategoryDao; the shared behaviour is in
 * CategoryBase. The fields and the all-args constructor follow CategoryDao.Properties in order.
 */
public class Category extends CategoryBase {

    private Long id;
    private Date created;
    private Integer itemsPerSession;
    private Date lastModified;
    private Date lastPrayedAnyCard;
    private String name;
    private Integer ordering;
    private Boolean pinned;
    private Boolean visible;
    private String syncID;
    private Boolean autoShuffle;
    private Boolean isOrdered;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;
    private Integer manualSessionLimit;
    private String analyticsEvent;
    private String sharedListId;
    private String shareUrl;
    private boolean pendingApproval;
    private String organisationLogoUrl;
    private String organisationName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao myDao;

    /**
     * Null means not loaded yet. resetSubjects and resetAttachments put them back to null to force
     * a fresh query.
     */
    private List<Subject> subjects;
    private List<Attachment> attachments;

    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }

    /**
     * Sets every column as given, in CategoryDao.readEntity order. It applies none of the defaults
     * from CategoryBase.init.
     */
    public Category(Long id, Date created, Integer itemsPerSession, Date lastModified, Date lastPrayedAnyCard, String name, Integer ordering, Boolean pinned, Boolean visible, String syncID, Boolean autoShuffle, Boolean isOrdered, Boolean isSynced, Long remoteSyncTimestamp, Integer manualSessionLimit, String analyticsEvent, String sharedListId, String shareUrl, boolean pendingApproval, String organisationLogoUrl, String organisationName) {
        this.id = id;
        this.created = created;
        this.itemsPerSession = itemsPerSession;
        this.lastModified = lastModified;
        this.lastPrayedAnyCard = lastPrayedAnyCard;
        this.name = name;
        this.ordering = ordering;
        this.pinned = pinned;
        this.visible = visible;
        this.syncID = syncID;
        this.autoShuffle = autoShuffle;
        this.isOrdered = isOrdered;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
        this.manualSessionLimit = manualSessionLimit;
        this.analyticsEvent = analyticsEvent;
        this.sharedListId = sharedListId;
        this.shareUrl = shareUrl;
        this.pendingApproval = pendingApproval;
        this.organisationLogoUrl = organisationLogoUrl;
        this.organisationName = organisationName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Integer getItemsPerSession() {
        return itemsPerSession;
    }

    public void setItemsPerSession(Integer itemsPerSession) {
        this.itemsPerSession = itemsPerSession;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getLastPrayedAnyCard() {
        return lastPrayedAnyCard;
    }

    public void setLastPrayedAnyCard(Date lastPrayedAnyCard) {
        this.lastPrayedAnyCard = lastPrayedAnyCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrdering() {
        return ordering;
    }

    public void setOrdering(Integer ordering) {
        this.ordering = ordering;
    }

    public Boolean getPinned() {
        return pinned;
    }

    public void setPinned(Boolean pinned) {
        this.pinned = pinned;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public String getSyncID() {
        return syncID;
    }

    public void setSyncID(String syncID) {
        this.syncID = syncID;
    }

    public Boolean getAutoShuffle() {
        return autoShuffle;
    }

    public void setAutoShuffle(Boolean autoShuffle) {
        this.autoShuffle = autoShuffle;
    }

    public Boolean getIsOrdered() {
        return isOrdered;
    }

    public void setIsOrdered(Boolean isOrdered) {
        this.isOrdered = isOrdered;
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

    public Integer getManualSessionLimit() {
        return manualSessionLimit;
    }

    public void setManualSessionLimit(Integer manualSessionLimit) {
        this.manualSessionLimit = manualSessionLimit;
    }

    public String getAnalyticsEvent() {
        return analyticsEvent;
    }

    public void setAnalyticsEvent(String analyticsEvent) {
        this.analyticsEvent = analyticsEvent;
    }

    public String getSharedListId() {
        return sharedListId;
    }

    public void setSharedListId(String sharedListId) {
        this.sharedListId = sharedListId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean getPendingApproval() {
        return pendingApproval;
    }

    public void setPendingApproval(boolean pendingApproval) {
        this.pendingApproval = pendingApproval;
    }

    public String getOrganisationLogoUrl() {
        return organisationLogoUrl;
    }

    public void setOrganisationLogoUrl(String organisationLogoUrl) {
        this.organisationLogoUrl = organisationLogoUrl;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Subject> getSubjects() {
        if (subjects == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Ordered by the subjects' ordering column, which shuffleSubjects and sortSubjects
            // rewrite before calling resetSubjects.
            List<Subject> subjectsNew = daoSession.getSubjectDao()._queryCategory_Subjects(id);
            synchronized (this) {
                if(subjects == null) {
                    subjects = subjectsNew;
                }
            }
        }
        return subjects;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSubjects() {
        subjects = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Attachment> attachmentsNew = daoSession.getAttachmentDao()._queryCategory_Attachments(id);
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
