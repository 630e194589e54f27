/*
 * Maps Category objects to and from rows of the SQLite table "category" for the greenDAO
 * AbstractDao base class. The Properties list, the column list in createTable, the bind indexes in
 * bindValues and the cursor offsets in both readEntity methods all follow one column order,
 * ordinals 0 to 20. A column that is added or moved must therefore change all of them together.
 * Writes go through bindValues, and reads come back through readKey and readEntity.
 * updateKeyAfterInsert stores the row id SQLite assigns, and attachEntity hands the owning
 * DaoSession to each entity the DAO handles.
 */
package net.dravodex.prayermate.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * The Long key is the _id column; a Category whose id is null gets its key from SQLite on insert,
 * through bindValues leaving the id unbound and updateKeyAfterInsert copying the new row id back.
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes whatever is
     * here to every entity it attaches.
     */
    private DaoSession daoSession;


    /**
     * createTable and dropTable write this table name out in their SQL instead of reading this
     * constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "category";

    /** Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The first argument is the column's position: a column is read at cursor offset + ordinal
         * and bound at ordinal + 1, because SQLite parameters count from 1. For example, Name has
         * ordinal 5, so it is read at offset + 5 and bound at index 6. Only Id is flagged as the
         * primary key, and it maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Created = new Property(1, java.util.Date.class, "created", false, "created");
        public final static Property ItemsPerSession = new Property(2, Integer.class, "itemsPerSession", false, "itemsPerSession");
        public final static Property LastModified = new Property(3, java.util.Date.class, "lastModified", false, "lastModified");
        public final static Property LastPrayedAnyCard = new Property(4, java.util.Date.class, "lastPrayedAnyCard", false, "lastPrayedAnyCard");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        public final static Property Ordering = new Property(6, Integer.class, "ordering", false, "ordering");
        public final static Property Pinned = new Property(7, Boolean.class, "pinned", false, "pinned");
        public final static Property Visible = new Property(8, Boolean.class, "visible", false, "visible");
        public final static Property SyncID = new Property(9, String.class, "syncID", false, "syncID");
        /**
         * The field is autoShuffle but the column is lowercase autoshuffle, as in createTable;
         * SQLite compares column names without regard to case.
         */
        public final static Property AutoShuffle = new Property(10, Boolean.class, "autoShuffle", false, "autoshuffle");
        public final static Property IsOrdered = new Property(11, Boolean.class, "isOrdered", false, "isOrdered");
        public final static Property IsSynced = new Property(12, Boolean.class, "isSynced", false, "isSynced");
        /**
         * Kept as a raw long on both write and read, while the Date properties, also stored as
         * longs, are turned back into Date objects.
         */
        public final static Property RemoteSyncTimestamp = new Property(13, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
        public final static Property ManualSessionLimit = new Property(14, Integer.class, "manualSessionLimit", false, "manualSessionLimit");
        public final static Property AnalyticsEvent = new Property(15, String.class, "analyticsEvent", false, "analyticsEvent");
        public final static Property SharedListId = new Property(16, String.class, "sharedListId", false, "sharedListId");
        public final static Property ShareUrl = new Property(17, String.class, "shareUrl", false, "shareUrl");
        /**
         * This is the only primitive type here: the column is NOT NULL, bindValues binds it with
         * no null check, and both readEntity methods read it without isNull.
         */
        public final static Property PendingApproval = new Property(18, boolean.class, "pendingApproval", false, "pendingApproval");
        public final static Property OrganisationLogoUrl = new Property(19, String.class, "organisationLogoUrl", false, "organisationLogoUrl");
        public final static Property OrganisationName = new Property(20, String.class, "organisationName", false, "organisationName");
    };


    /**
     * Entities attached through a DAO built this way get a null session.
     */
    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor and passes itself, so that attachEntity can link entities
     * back to that session.
     */
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as INTEGER milliseconds and Booleans as INTEGER 0 or 1. Declaring _id
        // INTEGER PRIMARY KEY makes it the rowid, so inserting a NULL id lets SQLite choose the
        // number.
        db.execSQL("CREATE TABLE " + constraint + "\"category\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"created\" INTEGER," + // 1: created
                "\"itemsPerSession\" INTEGER," + // 2: itemsPerSession
                "\"lastModified\" INTEGER," + // 3: lastModified
                "\"lastPrayedAnyCard\" INTEGER," + // 4: lastPrayedAnyCard
                "\"name\" TEXT," + // 5: name
                "\"ordering\" INTEGER," + // 6: ordering
                "\"pinned\" INTEGER," + // 7: pinned
                "\"visible\" INTEGER," + // 8: visible
                "\"syncID\" TEXT," + // 9: syncID
                "\"autoshuffle\" INTEGER," + // 10: autoShuffle
                "\"isOrdered\" INTEGER," + // 11: isOrdered
                "\"isSynced\" INTEGER," + // 12: isSynced
                "\"remoteSyncTimestamp\" INTEGER," + // 13: remoteSyncTimestamp
                "\"manualSessionLimit\" INTEGER," + // 14: manualSessionLimit
                "\"analyticsEvent\" TEXT," + // 15: analyticsEvent
                "\"sharedListId\" TEXT," + // 16: sharedListId
                "\"shareUrl\" TEXT," + // 17: shareUrl
                "\"pendingApproval\" INTEGER NOT NULL ," + // 18: pendingApproval
                "\"organisationLogoUrl\" TEXT," + // 19: organisationLogoUrl
                "\"organisationName\" TEXT);"); // 20: organisationName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"category\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // The statement is reused from one entity to the next, and null fields below are skipped
        // rather than bound. Clearing first resets every parameter to NULL; without it, a null
        // field would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns a new rowid on insert, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Dates are bound as epoch milliseconds from getTime(): a Date 1500 ms after the epoch
            // is stored as 1500 and read back by new Date(1500).
            stmt.bindLong(2, created.getTime());
        }
 
        Integer itemsPerSession = entity.getItemsPerSession();
        if (itemsPerSession != null) {
            stmt.bindLong(3, itemsPerSession);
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
 
        Boolean pinned = entity.getPinned();
        if (pinned != null) {
            // Booleans are bound as 1 or 0, and readEntity treats any non-zero value as true.
            stmt.bindLong(8, pinned ? 1L: 0L);
        }
 
        Boolean visible = entity.getVisible();
        if (visible != null) {
            stmt.bindLong(9, visible ? 1L: 0L);
        }
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(10, syncID);
        }
 
        Boolean autoShuffle = entity.getAutoShuffle();
        if (autoShuffle != null) {
            stmt.bindLong(11, autoShuffle ? 1L: 0L);
        }
 
        Boolean isOrdered = entity.getIsOrdered();
        if (isOrdered != null) {
            stmt.bindLong(12, isOrdered ? 1L: 0L);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            stmt.bindLong(13, isSynced ? 1L: 0L);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(14, remoteSyncTimestamp);
        }
 
        Integer manualSessionLimit = entity.getManualSessionLimit();
        if (manualSessionLimit != null) {
            stmt.bindLong(15, manualSessionLimit);
        }
 
        String analyticsEvent = entity.getAnalyticsEvent();
        if (analyticsEvent != null) {
            stmt.bindString(16, analyticsEvent);
        }
 
        String sharedListId = entity.getSharedListId();
        if (sharedListId != null) {
            stmt.bindString(17, sharedListId);
        }
 
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(18, shareUrl);
        }
        // Because the value is a primitive boolean, it is always bound, which meets the NOT NULL
        // constraint on this column.
        stmt.bindLong(19, entity.getPendingApproval() ? 1L: 0L);
 
        String organisationLogoUrl = entity.getOrganisationLogoUrl();
        if (organisationLogoUrl != null) {
            stmt.bindString(20, organisationLogoUrl);
        }
 
        String organisationName = entity.getOrganisationName();
        if (organisationName != null) {
            stmt.bindString(21, organisationName);
        }
    }

    @Override
    protected void attachEntity(Category entity) {
        // The base class attaches the entity first, and then the entity receives this DAO's
        // session, which is null after the one-argument constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; with offset 3 the id is
        // read from column 3. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Arguments reach the Category constructor in ordinal order 0 to 20. A NULL column gives
        // null; otherwise INTEGER becomes Long or Integer, milliseconds become a Date, and
        // getShort != 0 gives a Boolean, so a stored 2 also reads as true.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // created
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // itemsPerSession
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastModified
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // lastPrayedAnyCard
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ordering
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // pinned
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // visible
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // syncID
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // autoShuffle
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isOrdered
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isSynced
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // remoteSyncTimestamp
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // manualSessionLimit
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // analyticsEvent
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // sharedListId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // shareUrl
            cursor.getShort(offset + 18) != 0, // pendingApproval
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // organisationLogoUrl
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // organisationName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // This uses the same column-to-field mapping as the constructor form, but overwrites an
        // existing instance so that the object itself is kept. A NULL column sets the field to
        // null rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setItemsPerSession(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setLastPrayedAnyCard(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrdering(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPinned(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setVisible(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSyncID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAutoShuffle(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsOrdered(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsSynced(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setManualSessionLimit(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setAnalyticsEvent(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSharedListId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShareUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // There is no isNull check here because the column is declared NOT NULL.
        entity.setPendingApproval(cursor.getShort(offset + 18) != 0);
        entity.setOrganisationLogoUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOrganisationName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // rowId is what SQLite assigned to the INTEGER PRIMARY KEY, so the in-memory entity
        // carries the same id as its row. For example, inserting a null id where the largest _id
        // is 7 normally gives 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        // A null entity yields a null key instead of throwing, and a non-null entity with no id
        // also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
