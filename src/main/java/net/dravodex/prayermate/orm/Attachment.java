/*
 * Persisted attachment row with its type, local and remote locations, sync state and the ids of
 * the subject, card, category and prayer pack it belongs to; it also implements the relation
 * accessors that AttachmentBase declares abstract. Each relation getter loads its target through
 * the bound DaoSession and caches it next to the key it was loaded for, loading again only when
 * the foreign-key id has changed since. __setDaoSession must be called first: relation getters,
 * refresh, onDelete and onUpdate throw DaoException while no session is bound. Relation setters
 * keep the cached object, its foreign-key id and its resolved key in step.
 */
package net.dravodex.prayermate.orm;

import de.greenrobot.dao.DaoException;

public class Attachment extends AttachmentBase  {

    private Long id;
    /**
     * Holds kPDFAttachmentType (0) or kPhotoAttachmentType (1) from AttachmentBase, which picks
     * the linked owner and the cloud-sync rule by this value.
     */
    private Integer attachmentType;
    /**
     * Boxed, so it may be null; AttachmentBase counts null the same as false.
     */
    private Boolean hasLocally;
    /**
     * Stored as a URI string; readers run it through Uri.parse and use only the path part.
     */
    private String localPath;
    private String remotePath;
    private String remoteUrl;
    private String resourceName;
    private String syncID;
    /**
     * The four ids from here on are foreign keys that the relation getters compare with their
     * cached resolved keys.
     */
    private Long subjectId;
    private Long cardId;
    private Long categoryId;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;
    private Long prayerPackId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;


    /** Used for active entity operations. */
    private transient AttachmentDao myDao;

    /**
     * The cached Category and the categoryId it was loaded for; a null resolved key means the
     * relation has not been resolved yet.
     */
    private Category _category_private;
    private Long _category_private__resolvedKey;


    public Attachment() {
    }

    public Attachment(Long id) {
        this.id = id;
    }

    /**
     * Fills every column at once but binds no session, so relation getters still throw until
     * __setDaoSession runs.
     */
    public Attachment(Long id, Integer attachmentType, Boolean hasLocally, String localPath, String remotePath, String remoteUrl, String resourceName, String syncID, Long subjectId, Long cardId, Long categoryId, Boolean isSynced, Long remoteSyncTimestamp, Long prayerPackId) {
        this.id = id;
        this.attachmentType = attachmentType;
        this.hasLocally = hasLocally;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.remoteUrl = remoteUrl;
        this.resourceName = resourceName;
        this.syncID = syncID;
        this.subjectId = subjectId;
        this.cardId = cardId;
        this.categoryId = categoryId;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
        this.prayerPackId = prayerPackId;
    }

    /** Binds this entity to a DAO session, or detaches it when given null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO comes from the session, so binding or unbinding the session also enables or
        // disables onDelete, onUpdate and refresh.
        myDao = daoSession != null ? daoSession.getAttachmentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(Integer attachmentType) {
        this.attachmentType = attachmentType;
    }

    public Boolean getHasLocally() {
        return hasLocally;
    }

    public void setHasLocally(Boolean hasLocally) {
        this.hasLocally = hasLocally;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getSyncID() {
        return syncID;
    }

    public void setSyncID(String syncID) {
        this.syncID = syncID;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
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

    public Long getPrayerPackId() {
        return prayerPackId;
    }

    public void setPrayerPackId(Long prayerPackId) {
        this.prayerPackId = prayerPackId;
    }

    /** To-one relationship, resolved on first access. */
    public Category get_category_private() {
        // The key is read once, so the staleness check and the load use the same value even if
        // categoryId changes meanwhile.
        Long __key = this.categoryId;
        // Loads again when nothing has been resolved yet or the id has moved: with resolved key 5
        // and categoryId now 7, Category 7 is loaded and cached.
        if (_category_private__resolvedKey == null || !_category_private__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The database read runs outside the lock; only the two assignments are synchronized,
            // so the cached object and its key are always set together.
            Category _categoryNew = daoSession.getCategoryDao().load(__key);
            synchronized (this) {
                _category_private = _categoryNew;
            	_category_private__resolvedKey = __key;
            }
        }
        return _category_private;
    }

    public void set_category_private(Category _category_private) {
        synchronized (this) {
            this._category_private = _category_private;
            // The foreign key comes from the object's id, and null clears it; setting the resolved
            // key to the same value lets the next get return this object without a load. Passing
            // Category id 12 gives categoryId 12 and resolved key 12.
            categoryId = _category_private == null ? null : _category_private.getId();
            _category_private__resolvedKey = categoryId;
        }
    }

    private Subject _subject_private;
    private Long _subject_private__resolvedKey;


    /** To-one relationship, resolved on first access. */
    public Subject get_subject_private() {
        // Same lazy pattern as the category relation, keyed on subjectId.
        Long __key = this.subjectId;
        if (_subject_private__resolvedKey == null || !_subject_private__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Subject _subjectNew = daoSession.getSubjectDao().load(__key);
            synchronized (this) {
                _subject_private = _subjectNew;
            	_subject_private__resolvedKey = __key;
            }
        }
        return _subject_private;
    }

    /**
     * Like set_category_private, this changes only fields in memory; nothing is written to the
     * database here.
     */
    public void set_subject_private(Subject _subject_private) {
        synchronized (this) {
            this._subject_private = _subject_private;
            subjectId = _subject_private == null ? null : _subject_private.getId();
            _subject_private__resolvedKey = subjectId;
        }
    }

    private Card _card_private;
    private Long _card_private__resolvedKey;


    /** To-one relationship, resolved on first access. */
    public Card get_card_private() {
        // Same lazy pattern, keyed on cardId.
        Long __key = this.cardId;
        if (_card_private__resolvedKey == null || !_card_private__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Card _cardNew = daoSession.getCardDao().load(__key);
            synchronized (this) {
                _card_private = _cardNew;
            	_card_private__resolvedKey = __key;
            }
        }
        return _card_private;
    }

    public void set_card_private(Card _card_private) {
        synchronized (this) {
            this._card_private = _card_private;
            cardId = _card_private == null ? null : _card_private.getId();
            _card_private__resolvedKey = cardId;
        }
    }

    private PrayerPack _prayerpack_private;
    private Long _prayerpack_private__resolvedKey;


    /** To-one relationship, resolved on first access. */
    public PrayerPack get_prayerpack_private() {
        // Same lazy pattern, keyed on prayerPackId.
        Long __key = this.prayerPackId;
        if (_prayerpack_private__resolvedKey == null || !_prayerpack_private__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PrayerPack _prayerpackNew = daoSession.getPrayerPackDao().load(__key);
            synchronized (this) {
                _prayerpack_private = _prayerpackNew;
            	_prayerpack_private__resolvedKey = __key;
            }
        }
        return _prayerpack_private;
    }

    public void set_prayerpack_private(PrayerPack _prayerpack_private) {
        synchronized (this) {
            this._prayerpack_private = _prayerpack_private;
            prayerPackId = _prayerpack_private == null ? null : _prayerpack_private.getId();
            _prayerpack_private__resolvedKey = prayerPackId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    protected void onDelete() {
        // Requires a bound session, because myDao is set only by __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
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
        // Reloads the columns from the database into this object, replacing any changes that have
        // not been saved.
        myDao.refresh(this);
    }

}
