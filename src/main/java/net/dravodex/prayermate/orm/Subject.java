package net.dravodex.prayermate.orm;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Persistent subject row, read and written by SubjectDao; the shared behaviour is in SubjectBase.
 * A subject belongs to a category through categoryId and, when it was created by a feed
 * subscription, to that feed through feedId.
 */
public class Subject extends SubjectBase {

    private Long id;
    private Integer contactId;
    private Date created;
    private Date lastModified;
    private Date lastPrayedAnyCard;
    private String name;
    private Integer ordering;
    private Integer dayOfTheWeekMask;
    /**
     * Primitive columns cannot be null; SubjectBase.init sets schedulingMode and seenCountAnyCard
     * for new subjects, and priorityLevel starts at 0.
     */
    private int schedulingMode;
    private Date schedulingTimestamp;
    private int seenCountAnyCard;
    private Long categoryId;
    private Long feedId;
    private String syncID;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;
    private String lastContactMethod;
    private Date lastContacted;
    private int priorityLevel;
    private Date priorityLevelUntil;
    private String firebase_uid;
    private Date autoArchiveDate;
    private Boolean prayedRecently;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SubjectDao myDao;

    /**
     * Each cached to-one object is kept with the key it was loaded for. The getter compares the
     * two to tell whether the cache is stale.
     */
    private Category _category_private;
    private Long _category_private__resolvedKey;

    private Feed feed;
    private Long feed__resolvedKey;

    /**
     * Null means not loaded yet. resetCards and resetAttachments put them back to null to force a
     * fresh query.
     */
    private List<Card> cards;
    private List<Attachment> attachments;

    public Subject() {
    }

    public Subject(Long id) {
        this.id = id;
    }

    /**
     * Sets every column as given, in SubjectDao.readEntity order. It applies none of the defaults
     * from SubjectBase.init.
     */
    public Subject(Long id, Integer contactId, Date created, Date lastModified, Date lastPrayedAnyCard, String name, Integer ordering, Integer dayOfTheWeekMask, int schedulingMode, Date schedulingTimestamp, int seenCountAnyCard, Long categoryId, Long feedId, String syncID, Boolean isSynced, Long remoteSyncTimestamp, String lastContactMethod, Date lastContacted, int priorityLevel, Date priorityLevelUntil, String firebase_uid, Date autoArchiveDate, Boolean prayedRecently) {
        this.id = id;
        this.contactId = contactId;
        this.created = created;
        this.lastModified = lastModified;
        this.lastPrayedAnyCard = lastPrayedAnyCard;
        this.name = name;
        this.ordering = ordering;
        this.dayOfTheWeekMask = dayOfTheWeekMask;
        this.schedulingMode = schedulingMode;
        this.schedulingTimestamp = schedulingTimestamp;
        this.seenCountAnyCard = seenCountAnyCard;
        this.categoryId = categoryId;
        this.feedId = feedId;
        this.syncID = syncID;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
        this.lastContactMethod = lastContactMethod;
        this.lastContacted = lastContacted;
        this.priorityLevel = priorityLevel;
        this.priorityLevelUntil = priorityLevelUntil;
        this.firebase_uid = firebase_uid;
        this.autoArchiveDate = autoArchiveDate;
        this.prayedRecently = prayedRecently;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSubjectDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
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

    public Integer getDayOfTheWeekMask() {
        return dayOfTheWeekMask;
    }

    public void setDayOfTheWeekMask(Integer dayOfTheWeekMask) {
        this.dayOfTheWeekMask = dayOfTheWeekMask;
    }

    public int getSchedulingMode() {
        return schedulingMode;
    }

    public void setSchedulingMode(int schedulingMode) {
        this.schedulingMode = schedulingMode;
    }

    public Date getSchedulingTimestamp() {
        return schedulingTimestamp;
    }

    public void setSchedulingTimestamp(Date schedulingTimestamp) {
        this.schedulingTimestamp = schedulingTimestamp;
    }

    public int getSeenCountAnyCard() {
        return seenCountAnyCard;
    }

    public void setSeenCountAnyCard(int seenCountAnyCard) {
        this.seenCountAnyCard = seenCountAnyCard;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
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

    public String getLastContactMethod() {
        return lastContactMethod;
    }

    public void setLastContactMethod(String lastContactMethod) {
        this.lastContactMethod = lastContactMethod;
    }

    public Date getLastContacted() {
        return lastContacted;
    }

    public void setLastContacted(Date lastContacted) {
        this.lastContacted = lastContacted;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public Date getPriorityLevelUntil() {
        return priorityLevelUntil;
    }

    public void setPriorityLevelUntil(Date priorityLevelUntil) {
        this.priorityLevelUntil = priorityLevelUntil;
    }

    public String getFirebase_uid() {
        return firebase_uid;
    }

    public void setFirebase_uid(String firebase_uid) {
        this.firebase_uid = firebase_uid;
    }

    public Date getAutoArchiveDate() {
        return autoArchiveDate;
    }

    public void setAutoArchiveDate(Date autoArchiveDate) {
        this.autoArchiveDate = autoArchiveDate;
    }

    public Boolean getPrayedRecently() {
        return prayedRecently;
    }

    public void setPrayedRecently(Boolean prayedRecently) {
        this.prayedRecently = prayedRecently;
    }
    /** To-one relationship, resolved on first access. */
    public Category get_category_private() {
        Long __key = this.categoryId;
        if (_category_private__resolvedKey == null || !_category_private__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Category _category_privateNew = daoSession.getCategoryDao().load(__key);
            synchronized (this) {
                _category_private = _category_privateNew;
            	_category_private__resolvedKey = __key;
            }
        }
        return _category_private;
    }

    public void set_category_private(Category _category_private) {
        synchronized (this) {
            this._category_private = _category_private;
            categoryId = _category_private == null ? null : _category_private.getId();
            _category_private__resolvedKey = categoryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Feed getFeed() {
        Long __key = this.feedId;
        if (feed__resolvedKey == null || !feed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Feed feedNew = daoSession.getFeedDao().load(__key);
            synchronized (this) {
                feed = feedNew;
            	feed__resolvedKey = __key;
            }
        }
        return feed;
    }

    public void setFeed(Feed feed) {
        synchronized (this) {
            this.feed = feed;
            feedId = feed == null ? null : feed.getId();
            feed__resolvedKey = feedId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Card> getCards() {
        if (cards == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Card> cardsNew = daoSession.getCardDao()._querySubject_Cards(id);
            synchronized (this) {
                if(cards == null) {
                    cards = cardsNew;
                }
            }
        }
        return cards;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCards() {
        cards = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Attachment> attachmentsNew = daoSession.getAttachmentDao()._querySubject_Attachments(id);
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

    /**
     * A subject is a feed's subject while its feed row exists. SubjectBase.archive and
     * AttachmentBase.shouldSendToCloud treat such subjects differently.
     */
    @Override
    public boolean isFeed() {
        return getFeed() != null;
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
