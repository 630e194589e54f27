/*
 * Maps PrayerPack objects to and from the eight-column "prayerpack" table through greenDAO's
 * AbstractDao. One column order, fixed by the Properties ordinals, is shared by createTable,
 * bindValues (bind index is ordinal + 1) and both readEntity methods (cursor offset + ordinal), so
 * all four must change together. On write, bindValues fills a cleared statement, and
 * updateKeyAfterInsert copies the new rowid back into the entity. On read, entities are built or
 * refilled from the cursor, and attachEntity hands them the session that their relation queries
 * and active delete, update and refresh need.
 */
package net.dravodex.prayermate.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Reads and writes PrayerPack rows in the "prayerpack" table. DBHelper creates this table
 * with IF NOT EXISTS when upgrading older databases, so every column here exists there too.
 */
public class PrayerPackDao extends AbstractDao<PrayerPack, Long> {

    /**
     * Stays null when the DAO is built with the config-only constructor; attached entities then
     * get a null session and their DAO-backed methods throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * createTable and dropTable spell the table name out in their SQL rather than using this
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "prayerpack";

    /** Properties of entity PrayerPack.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is "_id". When the id is null on insert it is not bound, so SQLite
         * assigns the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal is the column's position in createTable and in the cursor; its bind index
         * is one higher, e.g. ExternalSourceUrl is ordinal 1 and bind index 2.
         */
        public final static Property ExternalSourceUrl = new Property(1, String.class, "externalSourceUrl", false, "externalSourceUrl");
        public final static Property IntroductoryText = new Property(2, String.class, "introductoryText", false, "introductoryText");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        /**
         * Cards refer to their pack by this slug (Card.prayerPackSlug), not by id.
         */
        public final static Property Slug = new Property(4, String.class, "slug", false, "slug");
        public final static Property SyncID = new Property(5, String.class, "syncID", false, "syncID");
        public final static Property IsSynced = new Property(6, Boolean.class, "isSynced", false, "isSynced");
        public final static Property RemoteSyncTimestamp = new Property(7, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
    };


    public PrayerPackDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor keeps the session that attachEntity passes on to loaded entities.
     */
    public PrayerPackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "prayerpack", so calling
        // it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"prayerpack\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"externalSourceUrl\" TEXT," + // 1: externalSourceUrl
                "\"introductoryText\" TEXT," + // 2: introductoryText
                "\"name\" TEXT," + // 3: name
                "\"slug\" TEXT," + // 4: slug
                "\"syncID\" TEXT," + // 5: syncID
                "\"isSynced\" INTEGER," + // 6: isSynced
                "\"remoteSyncTimestamp\" INTEGER);"); // 7: remoteSyncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"prayerpack\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PrayerPack entity) {
        // Null fields are skipped below rather than bound as NULL, so without this clear a reused
        // statement would keep the previous entity's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String externalSourceUrl = entity.getExternalSourceUrl();
        if (externalSourceUrl != null) {
            stmt.bindString(2, externalSourceUrl);
        }
 
        String introductoryText = entity.getIntroductoryText();
        if (introductoryText != null) {
            stmt.bindString(3, introductoryText);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String slug = entity.getSlug();
        if (slug != null) {
            stmt.bindString(5, slug);
        }
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(6, syncID);
        }
 
        // Booleans are stored as INTEGER 1 or 0; readEntity turns any non-zero value back into
        // true.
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
    protected void attachEntity(PrayerPack entity) {
        // The base class registers the entity first; the session is then set so getAttachments,
        // update and refresh work on the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PrayerPack readEntity(Cursor cursor, int offset) {
        // The offset lets the row start partway through a wider cursor: with offset 3, id is read
        // from column 3 and slug from column 7.
        PrayerPack entity = new PrayerPack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // externalSourceUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // introductoryText
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // slug
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // syncID
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isSynced
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // remoteSyncTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PrayerPack entity, int offset) {
        // Refills an existing object in place, overwriting every field including id, and setting
        // each field to null wherever its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExternalSourceUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntroductoryText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSlug(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSyncID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsSynced(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PrayerPack entity, long rowId) {
        // Inserting with a null id lets SQLite pick the rowid, e.g. 12; the entity's id becomes
        // 12, so a later update or refresh finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PrayerPack entity) {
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
        // Returning true lets the entity's onUpdate and refresh, which go through this DAO, write
        // and reload rows.
        return true;
    }
    
}
