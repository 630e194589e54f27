/*
 * Maps Reminder entities to rows of a nine-column SQLite table through greenDAO's AbstractDao,
 * which calls the overridden methods here. Writes pass through bindValues, which fills a prepared
 * statement column by column, and an insert ends in updateKeyAfterInsert, which copies the new
 * rowid into the entity. Reads take the opposite path through readKey and the two readEntity
 * methods, which fetch each column by its position from a cursor offset. attachEntity hands the
 * session to each entity the base class attaches, while the static createTable and dropTable
 * manage the table itself.
 */
package net.dravodex.prayermate.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Reads and writes Reminder rows in the "reminder" table: one row per daily reminder time.
 */
public class ReminderDao extends AbstractDao<Reminder, Long> {

    /**
     * Set only by the two-argument constructor, so it stays null when the DAO is built from a
     * config alone; attachEntity passes it on to each Reminder.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "reminder";

    /** Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is "_id". When the id is null on insert it is not bound, so SQLite
         * assigns the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * hour and minute are primitives with NOT NULL columns, so they are always bound.
         */
        public final static Property Hour = new Property(1, int.class, "hour", false, "hour");
        public final static Property Minute = new Property(2, int.class, "minute", false, "minute");
        public final static Property SyncID = new Property(3, String.class, "syncID", false, "syncID");
        /**
         * Stored as INTEGER 1 or 0; readEntity turns any non-zero value back into true and a NULL
         * column into null.
         */
        public final static Property IsSynced = new Property(4, Boolean.class, "isSynced", false, "isSynced");
        public final static Property RemoteSyncTimestamp = new Property(5, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
        /**
         * A nullable INTEGER; createTable declares no foreign-key constraint on it, so SQLite does
         * not check the value.
         */
        public final static Property SubjectId = new Property(6, Long.class, "subjectId", false, "subjectId");
        /**
         * Added by DBHelper at schema version 25, so rows from older versions hold NULL.
         * AlarmReceiver treats NULL or 0 as every day.
         */
        public final static Property DayOfTheWeekMask = new Property(7, Integer.class, "dayOfTheWeekMask", false, "dayOfTheWeekMask");
        public final static Property Text = new Property(8, String.class, "text", false, "text");
    };


    public ReminderDao(DaoConfig config) {
        super(config);
    }
    
    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "reminder" and does
        // nothing on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"reminder\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"hour\" INTEGER NOT NULL ," + // 1: hour
                "\"minute\" INTEGER NOT NULL ," + // 2: minute
                "\"syncID\" TEXT," + // 3: syncID
                "\"isSynced\" INTEGER," + // 4: isSynced
                "\"remoteSyncTimestamp\" INTEGER," + // 5: remoteSyncTimestamp
                "\"subjectId\" INTEGER," + // 6: subjectId
                "\"dayOfTheWeekMask\" INTEGER," + // 7: dayOfTheWeekMask
                "\"text\" TEXT);"); // 8: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reminder\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Reminder entity) {
        // A statement can be reused for many entities, so clearing first makes each nullable field
        // skipped below go in as NULL instead of keeping an earlier entity's value. Bind indexes
        // are 1-based, so each column binds at its Properties ordinal plus one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHour());
        stmt.bindLong(3, entity.getMinute());
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(4, syncID);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            stmt.bindLong(5, isSynced ? 1L: 0L);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(6, remoteSyncTimestamp);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(7, subjectId);
        }
 
        Integer dayOfTheWeekMask = entity.getDayOfTheWeekMask();
        if (dayOfTheWeekMask != null) {
            stmt.bindLong(8, dayOfTheWeekMask);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }
    }

    /**
     * The base class calls this hook when it attaches an entity; giving the Reminder the session
     * lets it reach the session's other DAOs.
     */
    @Override
    protected void attachEntity(Reminder entity) {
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
    public Reminder readEntity(Cursor cursor, int offset) {
        // Reads nine consecutive columns starting at offset, so with offset 0 hour comes from
        // column 1 and text from column 8, and a row whose Reminder columns start later needs a
        // larger offset. Nullable columns go through isNull first, while hour and minute are read
        // straight.
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // hour
            cursor.getInt(offset + 2), // minute
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // syncID
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isSynced
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // remoteSyncTimestamp
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // subjectId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dayOfTheWeekMask
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Overwrites every field of an existing entity from the same column layout, nulls
        // included, as when the base class refreshes a loaded Reminder.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHour(cursor.getInt(offset + 1));
        entity.setMinute(cursor.getInt(offset + 2));
        entity.setSyncID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsSynced(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSubjectId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDayOfTheWeekMask(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // rowId is the value SQLite returned for the insert; storing it lets later updates and
        // deletes find the row by _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Reminder entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh existing Reminder rows rather than
        // only insert them.
        return true;
    }
    
}
