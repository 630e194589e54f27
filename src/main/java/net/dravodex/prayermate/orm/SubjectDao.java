/*
 * Maps Subject entities to the 23-column "subject" table through greenDAO's AbstractDao and also
 * serves the list query behind a category's subjects. Writes run through bindValues, which turns
 * Dates into epoch milliseconds and Booleans into 1 or 0, and an insert ends in
 * updateKeyAfterInsert, which puts SQLite's rowid into the entity. Reads run back through readKey
 * and the two readEntity methods, which rebuild those types from the stored numbers. attachEntity
 * gives each attached Subject the session its lazy relation getters need, and
 * _queryCategory_Subjects keeps one compiled query that later calls reuse with a new parameter.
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

import java.util.Date;
import java.util.List;

/**
 * Reads and writes Subject rows in the "subject" table. Each Properties ordinal is that
 * field's column position in createTable and its cursor offset in readEntity, and ordinal + 1
 * is its bind index in bindValues. All four places must change together.
 */
public class SubjectDao extends AbstractDao<Subject, Long> {

    /**
     * Set only by the two-argument constructor; attachEntity gives it to each Subject so that
     * Subject's relation getters, which throw when their session is null, can query.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "subject";

    /** Properties of entity Subject.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is "_id". When the id is null on insert it is not bound, so SQLite
         * assigns the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContactId = new Property(1, Integer.class, "contactId", false, "contactId");
        /**
         * Dates are stored as INTEGER milliseconds since the epoch: bindValues writes getTime()
         * and readEntity wraps the number in a new Date, so a Date 1500 ms after the epoch is
         * stored as 1500 and read back as an equal, separate object.
         */
        public final static Property Created = new Property(2, java.util.Date.class, "created", false, "created");
        public final static Property LastModified = new Property(3, java.util.Date.class, "lastModified", false, "lastModified");
        public final static Property LastPrayedAnyCard = new Property(4, java.util.Date.class, "lastPrayedAnyCard", false, "lastPrayedAnyCard");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        /**
         * _queryCategory_Subjects sorts by this column in ascending order.
         */
        public final static Property Ordering = new Property(6, Integer.class, "ordering", false, "ordering");
        public final static Property DayOfTheWeekMask = new Property(7, Integer.class, "dayOfTheWeekMask", false, "dayOfTheWeekMask");
        /**
         * schedulingMode, seenCountAnyCard and priorityLevel are primitives with NOT NULL
         * columns. DBHelper adds priorityLevel to older databases with DEFAULT 0.
         */
        public final static Property SchedulingMode = new Property(8, int.class, "schedulingMode", false, "schedulingMode");
        public final static Property SchedulingTimestamp = new Property(9, java.util.Date.class, "schedulingTimestamp", false, "schedulingTimestamp");
        public final static Property SeenCountAnyCard = new Property(10, int.class, "seenCountAnyCard", false, "seenCountAnyCard");
        /**
         * Foreign keys to category._id and feed._id.
         */
        public final static Property CategoryId = new Property(11, Long.class, "categoryId", false, "categoryId");
        /**
         * Subject.getFeed loads the feed row by this id, and Subject.isFeed is true only when that
         * load finds a row.
         */
        public final static Property FeedId = new Property(12, Long.class, "feedId", false, "feedId");
        public final static Property SyncID = new Property(13, String.class, "syncID", false, "syncID");
        /**
         * Booleans are stored as INTEGER 1 or 0 and read back as true for any non-zero value, so
         * together with NULL these columns have three states.
         */
        public final static Property IsSynced = new Property(14, Boolean.class, "isSynced", false, "isSynced");
        /**
         * Unlike the Date columns, this Long is bound and read as a raw number with no conversion.
         */
        public final static Property RemoteSyncTimestamp = new Property(15, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
        public final static Property LastContactMethod = new Property(16, String.class, "lastContactMethod", false, "lastContactMethod");
        public final static Property LastContacted = new Property(17, java.util.Date.class, "lastContacted", false, "lastContacted");
        public final static Property PriorityLevel = new Property(18, int.class, "priorityLevel", false, "priorityLevel");
        public final static Property PriorityLevelUntil = new Property(19, java.util.Date.class, "priorityLevelUntil", false, "priorityLevelUntil");
        /**
         * The property name keeps its underscore, so the accessors are getFirebase_uid and
         * setFirebase_uid.
         */
        public final static Property Firebase_uid = new Property(20, String.class, "firebase_uid", false, "firebase_uid");
        public final static Property AutoArchiveDate = new Property(21, java.util.Date.class, "autoArchiveDate", false, "autoArchiveDate");
        public final static Property PrayedRecently = new Property(22, Boolean.class, "prayedRecently", false, "prayedRecently");
    };

    /**
     * Built once, on the first call to _queryCategory_Subjects, and reused by every later call on
     * any thread.
     */
    private Query<Subject> category_SubjectsQuery;


    public SubjectDao(DaoConfig config) {
        super(config);
    }
    
    public SubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "subject" and
        // leaves an existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Exactly three columns are NOT NULL, the ones backed by the primitive fields that
        // bindValues binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"subject\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"contactId\" INTEGER," + // 1: contactId
                "\"created\" INTEGER," + // 2: created
                "\"lastModified\" INTEGER," + // 3: lastModified
                "\"lastPrayedAnyCard\" INTEGER," + // 4: lastPrayedAnyCard
                "\"name\" TEXT," + // 5: name
                "\"ordering\" INTEGER," + // 6: ordering
                "\"dayOfTheWeekMask\" INTEGER," + // 7: dayOfTheWeekMask
                "\"schedulingMode\" INTEGER NOT NULL ," + // 8: schedulingMode
                "\"schedulingTimestamp\" INTEGER," + // 9: schedulingTimestamp
                "\"seenCountAnyCard\" INTEGER NOT NULL ," + // 10: seenCountAnyCard
                "\"categoryId\" INTEGER," + // 11: categoryId
                "\"feedId\" INTEGER," + // 12: feedId
                "\"syncID\" TEXT," + // 13: syncID
                "\"isSynced\" INTEGER," + // 14: isSynced
                "\"remoteSyncTimestamp\" INTEGER," + // 15: remoteSyncTimestamp
                "\"lastContactMethod\" TEXT," + // 16: lastContactMethod
                "\"lastContacted\" INTEGER," + // 17: lastContacted
                "\"priorityLevel\" INTEGER NOT NULL ," + // 18: priorityLevel
                "\"priorityLevelUntil\" INTEGER," + // 19: priorityLevelUntil
                "\"firebase_uid\" TEXT," + // 20: firebase_uid
                "\"autoArchiveDate\" INTEGER," + // 21: autoArchiveDate
                "\"prayedRecently\" INTEGER);"); // 22: prayedRecently
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error,
        // which execSQL raises as an exception.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"subject\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subject entity) {
        // Clearing matters because one statement can serve many entities: any nullable field
        // skipped below must go in as NULL rather than keep the value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(2, contactId);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }
 
        java.util.Date lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(4, lastModified.getTime());
        }
 
        java.util.Date lastPrayedAnyCard = entity.getLastPrayedAnyCard();
        if (lastPrayedAnyCard != null) {
            stmt.bindLong(5, lastPrayedAnyCard.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Integer ordering = entity.getOrdering();
        if (ordering != null) {
            stmt.bindLong(7, ordering);
        }
 
        Integer dayOfTheWeekMask = entity.getDayOfTheWeekMask();
        if (dayOfTheWeekMask != null) {
            stmt.bindLong(8, dayOfTheWeekMask);
        }
        // Primitives are bound with no null check: a Subject made with the no-argument constructor
        // and never given a value here writes 0, Java's default for an int field.
        stmt.bindLong(9, entity.getSchedulingMode());
 
        java.util.Date schedulingTimestamp = entity.getSchedulingTimestamp();
        if (schedulingTimestamp != null) {
            stmt.bindLong(10, schedulingTimestamp.getTime());
        }
        stmt.bindLong(11, entity.getSeenCountAnyCard());
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            // A null categoryId stores NULL; createTable declares no REFERENCES clause, so SQLite
            // does not check the value against the category table.
            stmt.bindLong(12, categoryId);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(13, feedId);
        }
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(14, syncID);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            stmt.bindLong(15, isSynced ? 1L: 0L);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(16, remoteSyncTimestamp);
        }
 
        String lastContactMethod = entity.getLastContactMethod();
        if (lastContactMethod != null) {
            stmt.bindString(17, lastContactMethod);
        }
 
        java.util.Date lastContacted = entity.getLastContacted();
        if (lastContacted != null) {
            stmt.bindLong(18, lastContacted.getTime());
        }
        stmt.bindLong(19, entity.getPriorityLevel());
 
        java.util.Date priorityLevelUntil = entity.getPriorityLevelUntil();
        if (priorityLevelUntil != null) {
            stmt.bindLong(20, priorityLevelUntil.getTime());
        }
 
        String firebase_uid = entity.getFirebase_uid();
        if (firebase_uid != null) {
            stmt.bindString(21, firebase_uid);
        }
 
        java.util.Date autoArchiveDate = entity.getAutoArchiveDate();
        if (autoArchiveDate != null) {
            stmt.bindLong(22, autoArchiveDate.getTime());
        }
 
        Boolean prayedRecently = entity.getPrayedRecently();
        if (prayedRecently != null) {
            // The last index, 23, is prayedRecently's ordinal 22 plus one, matching the 23 columns
            // of createTable.
            stmt.bindLong(23, prayedRecently ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Subject entity) {
        // The base class registers the entity first; the session is then set so the Subject's lazy
        // getters and its refresh, update and delete calls can reach their DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked before getLong so a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subject readEntity(Cursor cursor, int offset) {
        // Reads 23 consecutive columns from offset in Properties order; with offset 0, name comes
        // from column 5 and prayedRecently from column 22. Nullable columns go through isNull
        // first, while the three primitive fields are read with getInt directly.
        Subject entity = new Subject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastModified
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // lastPrayedAnyCard
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ordering
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dayOfTheWeekMask
            cursor.getInt(offset + 8), // schedulingMode
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // schedulingTimestamp
            cursor.getInt(offset + 10), // seenCountAnyCard
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // categoryId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // feedId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // syncID
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isSynced
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // remoteSyncTimestamp
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // lastContactMethod
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // lastContacted
            cursor.getInt(offset + 18), // priorityLevel
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // priorityLevelUntil
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // firebase_uid
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // autoArchiveDate
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0 // prayedRecently
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subject entity, int offset) {
        // Overwrites every field of an existing entity in place, nulls included, as when the base
        // class refreshes a loaded Subject. A cached category or feed stays in the Subject, but
        // its getter reloads once the refreshed categoryId or feedId no longer equals the key it
        // was loaded for.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setLastModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setLastPrayedAnyCard(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrdering(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDayOfTheWeekMask(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSchedulingMode(cursor.getInt(offset + 8));
        entity.setSchedulingTimestamp(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setSeenCountAnyCard(cursor.getInt(offset + 10));
        entity.setCategoryId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setFeedId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setSyncID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsSynced(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setLastContactMethod(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLastContacted(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setPriorityLevel(cursor.getInt(offset + 18));
        entity.setPriorityLevelUntil(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setFirebase_uid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAutoArchiveDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setPrayedRecently(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subject entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it gives the entity the key
        // that getCards and getAttachments query with.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subject entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh existing Subject rows.
        return true;
    }
    
    /** Internal query to resolve the "subjects" to-many relationship of Category. */
    public List<Subject> _queryCategory_Subjects(Long categoryId) {
        // The lock makes sure only one thread builds and stores the shared query; afterwards each
        // call only takes the lock to see that the field is set.
        synchronized (this) {
            if (category_SubjectsQuery == null) {
                QueryBuilder<Subject> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 when the query is built; each call puts the
                // real category id there with setParameter.
                queryBuilder.where(Properties.CategoryId.eq(null));
                // Raw ORDER BY on the alias T that greenDAO's QueryBuilder gives the main table;
                // SQLite sorts NULL ordering values before any number in ascending order.
                queryBuilder.orderRaw("T.\"ordering\" ASC");
                category_SubjectsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting the parameter
        // here cannot change a query running on another thread for a different category.
        Query<Subject> query = category_SubjectsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        // Loads every matching subject at once; a category with no subjects gives an empty list.
        return query.list();
    }

}
