/*
 * Holds one card's stored columns as plain fields and binds them to a greenDAO session, so the
 * card can load its subject and attachments and can delete, update or refresh its own row. Fields
 * are filled by the full constructor or by setters. __setDaoSession must run before the relation
 * getters or onDelete, onUpdate and refresh are used: each of these throws a DaoException while
 * the session or its CardDao is null. The subject is cached together with the subjectId it was
 * loaded for, and it is reloaded when that id changes. The attachment list is loaded once and kept
 * until resetAttachments clears it.
 */
package net.dravodex.prayermate.orm;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Card extends CardBase {

    /**
     * Primary key. getAttachments passes this value to the attachment query, so the list it loads
     * depends on it.
     */
    private Long id;
    private Boolean archived;
    private Date archivedDate;
    private Date created;
    private String feedItemUrl;
    private Date lastModified;
    private Date lastPrayed;
    private String permalink;
    private Boolean prayedRecently;
    /**
     * A primitive int, so it starts at 0 and is never null; CardBase.setPrayed adds one to it each
     * time it is called.
     */
    private int seenCount;
    private String text;
    /**
     * Foreign key that get_subject_private loads by; set_subject_private overwrites it with the
     * new subject's id.
     */
    private Long subjectId;
    private Date feedScheduleDate;
    private Integer feedScheduleDayOfMonth;
    /**
     * A primitive boolean, so unlike the Boolean flags above it cannot be null and defaults to
     * false.
     */
    private boolean markdown;
    private Date autoArchiveDate;
    private String syncID;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;
    private Integer ordering;
    private Integer minHour;
    private Integer maxHour;
    private String title;
    private Date embargoedUntil;
    private String updatedBy;
    private String videoEmbedUrl;
    private Boolean eventReminder;
    private Date eventTime;
    private String prayerPackSlug;
    private String stackGroup;
    private Integer stackOrder;
    private String threadId;
    private String tags;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CardDao myDao;

    /**
     * Cached subject, valid only while _subject_private__resolvedKey equals subjectId.
     */
    private Subject _subject_private;
    /**
     * The subjectId value the cached subject was loaded for. While it is null the cache counts as
     * unresolved, so a card whose subjectId is null runs the load again on every
     * get_subject_private call.
     */
    private Long _subject_private__resolvedKey;

    /**
     * Null means the list has not been loaded yet; resetAttachments puts it back to null to force
     * a new query.
     */
    private List<Attachment> attachments;

    /**
     * Leaves every field at its default; CardBase.createCard calls init() on such a card to fill
     * the creation defaults before inserting it.
     */
    public Card() {
    }

    public Card(Long id) {
        this.id = id;
    }

    /**
     * Assigns every column in parameter order but attaches no session, so relation getters and DAO
     * calls throw until __setDaoSession runs.
     */
    public Card(Long id, Boolean archived, Date archivedDate, Date created, String feedItemUrl, Date lastModified, Date lastPrayed, String permalink, Boolean prayedRecently, int seenCount, String text, Long subjectId, Date feedScheduleDate, Integer feedScheduleDayOfMonth, boolean markdown, Date autoArchiveDate, String syncID, Boolean isSynced, Long remoteSyncTimestamp, Integer ordering, Integer minHour, Integer maxHour, String title, Date embargoedUntil, String updatedBy, String videoEmbedUrl, Boolean eventReminder, Date eventTime, String prayerPackSlug, String stackGroup, Integer stackOrder, String threadId, String tags) {
        this.id = id;
        this.archived = archived;
        this.archivedDate = archivedDate;
        this.created = created;
        this.feedItemUrl = feedItemUrl;
        this.lastModified = lastModified;
        this.lastPrayed = lastPrayed;
        this.permalink = permalink;
        this.prayedRecently = prayedRecently;
        this.seenCount = seenCount;
        this.text = text;
        this.subjectId = subjectId;
        this.feedScheduleDate = feedScheduleDate;
        this.feedScheduleDayOfMonth = feedScheduleDayOfMonth;
        this.markdown = markdown;
        this.autoArchiveDate = autoArchiveDate;
        this.syncID = syncID;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
        this.ordering = ordering;
        this.minHour = minHour;
        this.maxHour = maxHour;
        this.title = title;
        this.embargoedUntil = embargoedUntil;
        this.updatedBy = updatedBy;
        this.videoEmbedUrl = videoEmbedUrl;
        this.eventReminder = eventReminder;
        this.eventTime = eventTime;
        this.prayerPackSlug = prayerPackSlug;
        this.stackGroup = stackGroup;
        this.stackOrder = stackOrder;
        this.threadId = threadId;
        this.tags = tags;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, so the card counts as detached for both relation
        // loading and delete, update and refresh.
        myDao = daoSession != null ? daoSession.getCardDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public Date getArchivedDate() {
        return archivedDate;
    }

    public void setArchivedDate(Date archivedDate) {
        this.archivedDate = archivedDate;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getFeedItemUrl() {
        return feedItemUrl;
    }

    public void setFeedItemUrl(String feedItemUrl) {
        this.feedItemUrl = feedItemUrl;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getLastPrayed() {
        return lastPrayed;
    }

    public void setLastPrayed(Date lastPrayed) {
        this.lastPrayed = lastPrayed;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public Boolean getPrayedRecently() {
        return prayedRecently;
    }

    public void setPrayedRecently(Boolean prayedRecently) {
        this.prayedRecently = prayedRecently;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public void setSeenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    /**
     * Changing the id here leaves the cached subject in place, but the next get_subject_private
     * sees the key mismatch and reloads it.
     */
    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public Date getFeedScheduleDate() {
        return feedScheduleDate;
    }

    public void setFeedScheduleDate(Date feedScheduleDate) {
        this.feedScheduleDate = feedScheduleDate;
    }

    public Integer getFeedScheduleDayOfMonth() {
        return feedScheduleDayOfMonth;
    }

    public void setFeedScheduleDayOfMonth(Integer feedScheduleDayOfMonth) {
        this.feedScheduleDayOfMonth = feedScheduleDayOfMonth;
    }

    public boolean getMarkdown() {
        return markdown;
    }

    public void setMarkdown(boolean markdown) {
        this.markdown = markdown;
    }

    public Date getAutoArchiveDate() {
        return autoArchiveDate;
    }

    public void setAutoArchiveDate(Date autoArchiveDate) {
        this.autoArchiveDate = autoArchiveDate;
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

    public Integer getOrdering() {
        return ordering;
    }

    public void setOrdering(Integer ordering) {
        this.ordering = ordering;
    }

    public Integer getMinHour() {
        return minHour;
    }

    public void setMinHour(Integer minHour) {
        this.minHour = minHour;
    }

    public Integer getMaxHour() {
        return maxHour;
    }

    public void setMaxHour(Integer maxHour) {
        this.maxHour = maxHour;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getEmbargoedUntil() {
        return embargoedUntil;
    }

    public void setEmbargoedUntil(Date embargoedUntil) {
        this.embargoedUntil = embargoedUntil;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getVideoEmbedUrl() {
        return videoEmbedUrl;
    }

    public void setVideoEmbedUrl(String videoEmbedUrl) {
        this.videoEmbedUrl = videoEmbedUrl;
    }

    public Boolean getEventReminder() {
        return eventReminder;
    }

    public void setEventReminder(Boolean eventReminder) {
        this.eventReminder = eventReminder;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public String getPrayerPackSlug() {
        return prayerPackSlug;
    }

    public void setPrayerPackSlug(String prayerPackSlug) {
        this.prayerPackSlug = prayerPackSlug;
    }

    public String getStackGroup() {
        return stackGroup;
    }

    public void setStackGroup(String stackGroup) {
        this.stackGroup = stackGroup;
    }

    public Integer getStackOrder() {
        return stackOrder;
    }

    public void setStackOrder(Integer stackOrder) {
        this.stackOrder = stackOrder;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /** To-one relationship, resolved on first access. */
    public Subject get_subject_private() {
        Long __key = this.subjectId;
        // Reloads when nothing is cached yet or when subjectId has changed since the last load.
        // For example, if the cache was filled for id 5 and subjectId is now 7, subject 7 is
        // loaded.
        if (_subject_private__resolvedKey == null || !_subject_private__resolvedKey.equals(__key)) {
            // The detached check runs only when a reload is needed, so a subject that is already
            // cached is still returned after the session is gone.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the assignment below is synchronized.
            Subject _subject_privateNew = daoSession.getSubjectDao().load(__key);
            // Subject and key are written together under the lock so that another thread never
            // sees a subject paired with the wrong key.
            synchronized (this) {
                _subject_private = _subject_privateNew;
            	_subject_private__resolvedKey = __key;
            }
        }
        return _subject_private;
    }

    public void set_subject_private(Subject _subject_private) {
        // Updates the object, the foreign key and the resolved key at once, so no reload follows.
        // If the subject's id is null, both keys become null and the next get_subject_private
        // loads again with a null key, replacing this object. Nothing is written to the database
        // here; the card must still be updated.
        synchronized (this) {
            this._subject_private = _subject_private;
            subjectId = _subject_private == null ? null : _subject_private.getId();
            _subject_private__resolvedKey = subjectId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attachment> getAttachments() {
        // The first call queries by this card's id; later calls return the same cached list
        // instance until resetAttachments.
        if (attachments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. The re-check inside means that when two threads
            // race, the list stored first is kept and the later result is dropped.
            List<Attachment> attachmentsNew = daoSession.getAttachmentDao()._queryCard_Attachments(id);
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
        // CardBase calls this after deleting attachments, so the next getAttachments queries again
        // instead of returning the list loaded earlier.
        attachments = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    protected void onDelete() {
        // myDao is null until __setDaoSession has run with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
    protected void onUpdate() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Overwrites this card's fields with the values currently stored in its row.
        myDao.refresh(this);
    }

}
