package net.dravodex.prayermate.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Reads and writes Subjectschedule rows in the "subjectschedule" table. A row holds either
 * a scheduledDate or a dayOfMonth for the subject given by subjectId.
 */
public class SubjectscheduleDao extends AbstractDao<Subjectschedule, Long> {

    private DaoSession daoSession;

    public static final String TABLENAME = "subjectschedule";

    /** Properties of entity Subjectschedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is "_id". When the id is null on insert it is not bound, so SQLite
         * assigns the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DayOfMonth = new Property(1, Integer.class, "dayOfMonth", false, "dayOfMonth");
        public final static Property LastModified = new Property(2, java.util.Date.class, "lastModified", false, "lastModified");
        public final static Property ScheduledDate = new Property(3, java.util.Date.class, "scheduledDate", false, "scheduledDate");
        /**
         * Foreign key to subject._id. Subjectschedule.getSubject resolves through it.
         */
        public final static Property SubjectId = new Property(4, Long.class, "subjectId", false, "subjectId");
        public final static Property SyncID = new Property(5, String.class, "syncID", false, "syncID");
        public final static Property IsSynced = new Property(6, Boolean.class, "isSynced", false, "isSynced");
        public final static Property RemoteSyncTimestamp = new Property(7, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
    };


    public SubjectscheduleDao(DaoConfig config) {
        super(config);
    }
    
    public SubjectscheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"subjectschedule\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"dayOfMonth\" INTEGER," + // 1: dayOfMonth
                "\"lastModified\" INTEGER," + // 2: lastModified
                "\"scheduledDate\" INTEGER," + // 3: scheduledDate
                "\"subjectId\" INTEGER," + // 4: subjectId
                "\"syncID\" TEXT," + // 5: syncID
                "\"isSynced\" INTEGER," + // 6: isSynced
                "\"remoteSyncTimestamp\" INTEGER);"); // 7: remoteSyncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"subjectschedule\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subjectschedule entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer dayOfMonth = entity.getDayOfMonth();
        if (dayOfMonth != null) {
            stmt.bindLong(2, dayOfMonth);
        }
 
        java.util.Date lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(3, lastModified.getTime());
        }
 
        java.util.Date scheduledDate = entity.getScheduledDate();
        if (scheduledDate != null) {
            stmt.bindLong(4, scheduledDate.getTime());
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(5, subjectId);
        }
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(6, syncID);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            stmt.bindLong(7, isSynced ? 1L: 0L);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(8, remoteSyncTimestamp);
        }
    }

    @Override
    protected void attachEntity(Subjectschedule entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subjectschedule readEntity(Cursor cursor, int offset) {
        Subjectschedule entity = new Subjectschedule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dayOfMonth
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // lastModified
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // scheduledDate
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // subjectId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // syncID
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isSynced
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // remoteSyncTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subjectschedule entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDayOfMonth(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLastModified(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setScheduledDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSubjectId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSyncID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsSynced(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subjectschedule entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subjectschedule entity) {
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
