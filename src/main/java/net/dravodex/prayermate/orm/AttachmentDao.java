/*
 * Maps Attachment entities to and from rows of the attachment table for greenDAO's AbstractDao. On
 * writes, bindValues turns each field into an SQLite value, and updateKeyAfterInsert copies the
 * rowid back into the entity. On reads, the two readEntity methods and readKey rebuild fields from
 * cursor offsets. Four parts must agree on one column order: createTable's column list, the
 * Properties ordinals, the cursor offsets, and the bind indexes, which are the ordinal plus one.
 * Four lazily built, cached queries each list the attachments whose owner id matches one value.
 * attachEntity passes the stored DaoSession to every entity the base class attaches.
 */
package net.dravodex.prayermate.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Reads and writes Attachment rows in the "attachment" table. An attachment belongs to at
 * most one of a subject, card, category or prayer pack through the matching id column. The
 * _queryX_Attachments methods resolve the to-many lists of those owners.
 */
public class AttachmentDao extends AbstractDao<Attachment, Long> {

    /**
     * Set only by the two-argument constructor. After the one-argument constructor it stays null,
     * and attachEntity then hands null to each entity.
     */
    private DaoSession daoSession;

    /**
     * createTable and dropTable hard-code the same quoted name rather than reading this constant,
     * so a rename has to change all three places.
     */
    public static final String TABLENAME = "attachment";

    /** Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is "_id". When the id is null on insert it is not bound, so SQLite
         * assigns the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * 0 for a PDF and 1 for a photo or icon; see AttachmentBase.
         */
        public final static Property AttachmentType = new Property(1, Integer.class, "attachmentType", false, "attachmentType");
        /**
         * Stored as INTEGER. bindValues writes true as 1 and false as 0. readEntity treats any
         * non-zero value as true, and a NULL column stays a null Boolean rather than becoming
         * false.
         */
        public final static Property HasLocally = new Property(2, Boolean.class, "hasLocally", false, "hasLocally");
        public final static Property LocalPath = new Property(3, String.class, "localPath", false, "localPath");
        public final static Property RemotePath = new Property(4, String.class, "remotePath", false, "remotePath");
        public final static Property RemoteUrl = new Property(5, String.class, "remoteUrl", false, "remoteUrl");
        public final static Property ResourceName = new Property(6, String.class, "resourceName", false, "resourceName");
        /**
         * Kept as plain TEXT and bound only when non-null. This DAO does not check it for
         * uniqueness or format.
         */
        public final static Property SyncID = new Property(7, String.class, "syncID", false, "syncID");
        /**
         * Foreign keys to the owning subject, card and category. prayerPackId, added later,
         * is the last column.
         */
        public final static Property SubjectId = new Property(8, Long.class, "subjectId", false, "subjectId");
        public final static Property CardId = new Property(9, Long.class, "cardId", false, "cardId");
        public final static Property CategoryId = new Property(10, Long.class, "categoryId", false, "categoryId");
        /**
         * Same 1/0 encoding as hasLocally, with NULL preserved as null on read.
         */
        public final static Property IsSynced = new Property(11, Boolean.class, "isSynced", false, "isSynced");
        /**
         * A raw Long. Unlike the Date fields in other DAOs, no conversion is applied on either
         * read or write.
         */
        public final static Property RemoteSyncTimestamp = new Property(12, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
        /**
         * Ordinal 13 makes this cursor offset 13 and bind index 14. Any column appended after it
         * would take ordinal 14 and needs matching changes in createTable, bindValues and both
         * readEntity methods.
         */
        public final static Property PrayerPackId = new Property(13, Long.class, "prayerPackId", false, "prayerPackId");
    };

    /**
     * Each of these four queries is null until its _query method first runs. After that it is
     * reused for every call, and synchronized (this) guards only its creation.
     */
    private Query<Attachment> card_AttachmentsQuery;
    private Query<Attachment> subject_AttachmentsQuery;
    private Query<Attachment> category_AttachmentsQuery;
    private Query<Attachment> prayerPack_AttachmentsQuery;


    /**
     * Leaves daoSession null, so entities attached by this DAO get no session.
     */
    public AttachmentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The base class receives the session too, but this field is what attachEntity passes on to
     * each entity.
     */
    public AttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, running this against a schema that already has the table does
        // nothing. When it is false, the same call makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id accepts NULL, which is why bindValues can skip any null field
        // and readEntity checks isNull at every offset.
        db.execSQL("CREATE TABLE " + constraint + "\"attachment\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"attachmentType\" INTEGER," + // 1: attachmentType
                "\"hasLocally\" INTEGER," + // 2: hasLocally
                "\"localPath\" TEXT," + // 3: localPath
                "\"remotePath\" TEXT," + // 4: remotePath
                "\"remoteUrl\" TEXT," + // 5: remoteUrl
                "\"resourceName\" TEXT," + // 6: resourceName
                "\"syncID\" TEXT," + // 7: syncID
                "\"subjectId\" INTEGER," + // 8: subjectId
                "\"cardId\" INTEGER," + // 9: cardId
                "\"categoryId\" INTEGER," + // 10: categoryId
                "\"isSynced\" INTEGER," + // 11: isSynced
                "\"remoteSyncTimestamp\" INTEGER," + // 12: remoteSyncTimestamp
                "\"prayerPackId\" INTEGER);"); // 13: prayerPackId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is missing, execSQL throws instead of silently
        // succeeding.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"attachment\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attachment entity) {
        // The compiled statement is reused across rows. Clearing first makes each skipped null
        // field bind as SQL NULL instead of keeping the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When the id is non-null it is written as is, so the row keeps that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // SQLite bind parameters are 1-based, so the bind index is the ordinal plus one.
        // attachmentType, ordinal 1, therefore goes to index 2.
        Integer attachmentType = entity.getAttachmentType();
        if (attachmentType != null) {
            stmt.bindLong(2, attachmentType);
        }
 
        Boolean hasLocally = entity.getHasLocally();
        if (hasLocally != null) {
            // Example: hasLocally true binds 1 at index 3. readEntity later reads 1 from offset 2,
            // and 1 != 0 gives back true.
            stmt.bindLong(3, hasLocally ? 1L: 0L);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(4, localPath);
        }
 
        String remotePath = entity.getRemotePath();
        if (remotePath != null) {
            stmt.bindString(5, remotePath);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(6, remoteUrl);
        }
 
        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(7, resourceName);
        }
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(8, syncID);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            // The three owner ids are bound independently. This DAO does not check that only one
            // of them is set.
            stmt.bindLong(9, subjectId);
        }
 
        Long cardId = entity.getCardId();
        if (cardId != null) {
            stmt.bindLong(10, cardId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(11, categoryId);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            stmt.bindLong(12, isSynced ? 1L: 0L);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(13, remoteSyncTimestamp);
        }
 
        Long prayerPackId = entity.getPrayerPackId();
        if (prayerPackId != null) {
            // Index 14 is the last parameter, matching the fourteenth column in createTable.
            stmt.bindLong(14, prayerPackId);
        }
    }

    @Override
    protected void attachEntity(Attachment entity) {
        // Runs for every entity the base class attaches, so a loaded or cached Attachment always
        // holds this DAO's session, or null after the one-argument constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset. Adding offset lets the attachment columns
        // start further along in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // The arguments follow Attachment's all-args constructor by position. Swapping two
        // same-typed columns such as subjectId and cardId would still compile and would silently
        // move attachments to the wrong owner.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // attachmentType
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // hasLocally
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remotePath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remoteUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // resourceName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // syncID
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // subjectId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // cardId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // categoryId
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isSynced
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // remoteSyncTimestamp
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // prayerPackId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Overwrites every field of an existing instance, including nulling fields whose column is
        // NULL, so no value from the entity's earlier state survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttachmentType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHasLocally(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setLocalPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemotePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemoteUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResourceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSyncID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubjectId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCardId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCategoryId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIsSynced(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setPrayerPackId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // Stores the rowid from the insert in the entity. For example, inserting with a null id
        // into an empty table yields rowid 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Attachment entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refresh an entity in place through the second
        // readEntity method.
        return true;
    }
    
    /** Internal query to resolve the "attachments" to-many relationship of Card. */
    public List<Attachment> _queryCard_Attachments(Long cardId) {
        // Only the lazy build is locked, so two threads calling at the same moment still create
        // the query once.
        synchronized (this) {
            if (card_AttachmentsQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder at parameter index 0. The real cardId is
                // set on every call, so this null never filters anything.
                queryBuilder.where(Properties.CardId.eq(null));
                card_AttachmentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setParameter here cannot change
        // the parameter of a call running on another thread.
        Query<Attachment> query = card_AttachmentsQuery.forCurrentThread();
        // A null cardId is bound into cardId = ?, which in SQL matches no row. The method then
        // returns an empty list rather than the attachments that have no card.
        query.setParameter(0, cardId);
        return query.list();
    }

    /** Internal query to resolve the "attachments" to-many relationship of Subject. */
    public List<Attachment> _querySubject_Attachments(Long subjectId) {
        synchronized (this) {
            if (subject_AttachmentsQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // The same placeholder pattern as the card query, here on the subjectId column.
                queryBuilder.where(Properties.SubjectId.eq(null));
                subject_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<Attachment> query = subject_AttachmentsQuery.forCurrentThread();
        // A null subjectId likewise yields an empty list.
        query.setParameter(0, subjectId);
        return query.list();
    }

    /** Internal query to resolve the "attachments" to-many relationship of Category. */
    public List<Attachment> _queryCategory_Attachments(Long categoryId) {
        synchronized (this) {
            if (category_AttachmentsQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // The same placeholder pattern, here filtering on categoryId.
                queryBuilder.where(Properties.CategoryId.eq(null));
                category_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<Attachment> query = category_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

    /** Internal query to resolve the "attachments" to-many relationship of PrayerPack. */
    public List<Attachment> _queryPrayerPack_Attachments(Long prayerPackId) {
        synchronized (this) {
            if (prayerPack_AttachmentsQuery == null) {
                QueryBuilder<Attachment> queryBuilder = queryBuilder();
                // The same placeholder pattern, on the prayerPackId column at offset 13.
                queryBuilder.where(Properties.PrayerPackId.eq(null));
                prayerPack_AttachmentsQuery = queryBuilder.build();
            }
        }
        Query<Attachment> query = prayerPack_AttachmentsQuery.forCurrentThread();
        query.setParameter(0, prayerPackId);
        // Each call runs a fresh SQL query. The result is not cached here, so rows inserted since
        // the last call are included.
        return query.list();
    }

}
