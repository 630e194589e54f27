/*
 * Maps Feed objects to rows of the SQLite table "feed" and back, through the hooks that greenDAO's
 * AbstractDao calls when it inserts, updates and loads rows. The Properties ordinals, the column
 * order in createTable, the cursor offsets in both readEntity methods and the one-based bind
 * indices in bindValues all follow one sequence of 23 columns, so a column must be added or moved
 * in all of them together. Dates are stored as epoch milliseconds and booleans as 0 or 1 in
 * INTEGER columns. A null Java value becomes SQL NULL, except migrated and pendingApproval, which
 * are primitive and NOT NULL. After an insert the row id is copied into the nullable id key.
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
 * DAO for table "feed".
*/
public class FeedDao extends AbstractDao<Feed, Long> {

    /**
     * createTable and dropTable write the name "feed" literally instead of reading this constant,
     * so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "feed";

    /**
     * Properties of entity Feed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds, in order, the ordinal (also the cursor column index that readEntity
         * reads at offset plus ordinal), the Java type, the entity field name, whether it is the
         * primary key, and the column name; only Id is marked as key and it maps to the _id
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppUrl = new Property(1, String.class, "appUrl", false, "appUrl");
        public final static Property FeedDescription = new Property(2, String.class, "feedDescription", false, "feedDescription");
        public final static Property Homepage = new Property(3, String.class, "homepage", false, "homepage");
        public final static Property ImagePath = new Property(4, String.class, "imagePath", false, "imagePath");
        /**
         * Date properties map to INTEGER columns that hold milliseconds since the epoch, written
         * by bindValues with getTime() and read back with new Date(long).
         */
        public final static Property LastSynced = new Property(5, java.util.Date.class, "lastSynced", false, "lastSynced");
        public final static Property Name = new Property(6, String.class, "name", false, "name");
        public final static Property RemoteETag = new Property(7, String.class, "remoteETag", false, "remoteETag");
        public final static Property RemoteLastModified = new Property(8, java.util.Date.class, "remoteLastModified", false, "remoteLastModified");
        public final static Property SubscribedAt = new Property(9, java.util.Date.class, "subscribedAt", false, "subscribedAt");
        public final static Property TwitterHandle = new Property(10, String.class, "twitterHandle", false, "twitterHandle");
        public final static Property Url = new Property(11, String.class, "url", false, "url");
        /**
         * Migrated and PendingApproval use primitive boolean to match their NOT NULL columns,
         * while the other flags are nullable Boolean so a row can store no value for them.
         */
        public final static Property Migrated = new Property(12, boolean.class, "migrated", false, "migrated");
        public final static Property SyncID = new Property(13, String.class, "syncID", false, "syncID");
        public final static Property IsSynced = new Property(14, Boolean.class, "isSynced", false, "isSynced");
        public final static Property RemoteSyncTimestamp = new Property(15, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
        public final static Property Approved = new Property(16, Boolean.class, "approved", false, "approved");
        public final static Property SubscribeUrl = new Property(17, String.class, "subscribeUrl", false, "subscribeUrl");
        public final static Property TrackedAt = new Property(18, java.util.Date.class, "trackedAt", false, "trackedAt");
        public final static Property NotifyDaily = new Property(19, Boolean.class, "notifyDaily", false, "notifyDaily");
        public final static Property NotificationHourUTC = new Property(20, Integer.class, "notificationHourUTC", false, "notificationHourUTC");
        public final static Property PendingApproval = new Property(21, boolean.class, "pendingApproval", false, "pendingApproval");
        public final static Property PrayerPlanStartDate = new Property(22, java.util.Date.class, "prayerPlanStartDate", false, "prayerPlanStartDate");
    };


    /**
     * Builds the DAO from the config alone, with no owning session.
     */
    public FeedDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to the base class.
     */
    public FeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "feed" (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite uses as the row id, so an insert with
        // a NULL id gets a fresh id that updateKeyAfterInsert copies back; only migrated and
        // pendingApproval carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"feed\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"appUrl\" TEXT," + // 1: appUrl
                "\"feedDescription\" TEXT," + // 2: feedDescription
                "\"homepage\" TEXT," + // 3: homepage
                "\"imagePath\" TEXT," + // 4: imagePath
                "\"lastSynced\" INTEGER," + // 5: lastSynced
                "\"name\" TEXT," + // 6: name
                "\"remoteETag\" TEXT," + // 7: remoteETag
                "\"remoteLastModified\" INTEGER," + // 8: remoteLastModified
                "\"subscribedAt\" INTEGER," + // 9: subscribedAt
                "\"twitterHandle\" TEXT," + // 10: twitterHandle
                "\"url\" TEXT," + // 11: url
                "\"migrated\" INTEGER NOT NULL ," + // 12: migrated
                "\"syncID\" TEXT," + // 13: syncID
                "\"isSynced\" INTEGER," + // 14: isSynced
                "\"remoteSyncTimestamp\" INTEGER," + // 15: remoteSyncTimestamp
                "\"approved\" INTEGER," + // 16: approved
                "\"subscribeUrl\" TEXT," + // 17: subscribeUrl
                "\"trackedAt\" INTEGER," + // 18: trackedAt
                "\"notifyDaily\" INTEGER," + // 19: notifyDaily
                "\"notificationHourUTC\" INTEGER," + // 20: notificationHourUTC
                "\"pendingApproval\" INTEGER NOT NULL ," + // 21: pendingApproval
                "\"prayerPlanStartDate\" INTEGER);"); // 22: prayerPlanStartDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; with true
        // the statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"feed\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Feed entity) {
        // The same statement is reused for many entities, so bindings are cleared first; a field
        // left unbound because it is null then goes in as SQL NULL instead of keeping the value
        // bound for the previous entity.
        stmt.clearBindings();
 
        // Bind indices are one-based, so each field binds at its Properties ordinal plus one; a
        // null id stays unbound, and on insert SQLite then assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appUrl = entity.getAppUrl();
        if (appUrl != null) {
            stmt.bindString(2, appUrl);
        }
 
        String feedDescription = entity.getFeedDescription();
        if (feedDescription != null) {
            stmt.bindString(3, feedDescription);
        }
 
        String homepage = entity.getHomepage();
        if (homepage != null) {
            stmt.bindString(4, homepage);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }
 
        java.util.Date lastSynced = entity.getLastSynced();
        if (lastSynced != null) {
            // A date is stored as epoch milliseconds: new Date(1500) binds 1500, and readEntity
            // turns 1500 back into an equal Date.
            stmt.bindLong(6, lastSynced.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String remoteETag = entity.getRemoteETag();
        if (remoteETag != null) {
            stmt.bindString(8, remoteETag);
        }
 
        java.util.Date remoteLastModified = entity.getRemoteLastModified();
        if (remoteLastModified != null) {
            stmt.bindLong(9, remoteLastModified.getTime());
        }
 
        java.util.Date subscribedAt = entity.getSubscribedAt();
        if (subscribedAt != null) {
            stmt.bindLong(10, subscribedAt.getTime());
        }
 
        String twitterHandle = entity.getTwitterHandle();
        if (twitterHandle != null) {
            stmt.bindString(11, twitterHandle);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(12, url);
        }
        // migrated is primitive and its column is NOT NULL, so it is bound on every call, true as
        // 1 and false as 0.
        stmt.bindLong(13, entity.getMigrated() ? 1l: 0l);
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(14, syncID);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            // A nullable Boolean keeps three states: true binds 1, false binds 0, and null stays
            // unbound, is stored as NULL and is read back as null.
            stmt.bindLong(15, isSynced ? 1l: 0l);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(16, remoteSyncTimestamp);
        }
 
        Boolean approved = entity.getApproved();
        if (approved != null) {
            stmt.bindLong(17, approved ? 1l: 0l);
        }
 
        String subscribeUrl = entity.getSubscribeUrl();
        if (subscribeUrl != null) {
            stmt.bindString(18, subscribeUrl);
        }
 
        java.util.Date trackedAt = entity.getTrackedAt();
        if (trackedAt != null) {
            stmt.bindLong(19, trackedAt.getTime());
        }
 
        Boolean notifyDaily = entity.getNotifyDaily();
        if (notifyDaily != null) {
            stmt.bindLong(20, notifyDaily ? 1l: 0l);
        }
 
        Integer notificationHourUTC = entity.getNotificationHourUTC();
        if (notificationHourUTC != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(21, notificationHourUTC);
        }
        // Like migrated, pendingApproval is bound on every call as 0 or 1 to satisfy its NOT NULL
        // column.
        stmt.bindLong(22, entity.getPendingApproval() ? 1l: 0l);
 
        java.util.Date prayerPlanStartDate = entity.getPrayerPlanStartDate();
        if (prayerPlanStartDate != null) {
            stmt.bindLong(23, prayerPlanStartDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same reader
        // works when the feed columns start later in a wider row; column 0 is _id, and a NULL
        // there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feed readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal into the Feed constructor, whose argument
        // order must match the ordinals; for example with offset 3, name is read from column 9 and
        // prayerPlanStartDate from column 25.
        Feed entity = new Feed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // feedDescription
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // homepage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imagePath
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastSynced
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remoteETag
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // remoteLastModified
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // subscribedAt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // twitterHandle
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // url
            cursor.getShort(offset + 12) != 0, // migrated
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // syncID
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isSynced
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // remoteSyncTimestamp
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // approved
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // subscribeUrl
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // trackedAt
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // notifyDaily
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // notificationHourUTC
            cursor.getShort(offset + 21) != 0, // pendingApproval
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)) // prayerPlanStartDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feed entity, int offset) {
        // Overwrites every field of an existing entity using the same column mapping as the
        // constructing readEntity, so a field whose column is NULL is set back to null rather than
        // kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeedDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHomepage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImagePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastSynced(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemoteETag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemoteLastModified(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSubscribedAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setTwitterHandle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Booleans are read as a short compared with 0, so any non-zero stored value counts as
        // true; migrated needs no null check because its column is NOT NULL.
        entity.setMigrated(cursor.getShort(offset + 12) != 0);
        entity.setSyncID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsSynced(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setApproved(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setSubscribeUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTrackedAt(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setNotifyDaily(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setNotificationHourUTC(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setPendingApproval(cursor.getShort(offset + 21) != 0);
        entity.setPrayerPlanStartDate(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Feed entity, long rowId) {
        // rowId is the SQLite row id of the new row, which equals _id because that column is
        // INTEGER PRIMARY KEY; storing it on the entity makes later updates target the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feed entity) {
        // Returns null both for a null entity and for one that has not been inserted yet, whose id
        // is still null.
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
