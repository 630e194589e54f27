/*
 * Builds and drops the whole schema by calling createTable and dropTable on each of the eight
 * DAOs, and opens sessions over one database. SCHEMA_VERSION is passed to SQLiteOpenHelper, so
 * raising it makes Android call onUpgrade the next time the database is opened. The constructor
 * registers each DAO class with the base class, which keeps one DaoConfig per class in
 * daoConfigMap; newSession hands that map to a DaoSession.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file, and a stored
     * version below 34 triggers onUpgrade.
     */
    public static final int SCHEMA_VERSION = 34;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CardDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        SubjectDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        SubjectscheduleDao.createTable(db, ifNotExists);
        PrayerPackDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        ReminderDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CardDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        SubjectDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        SubjectscheduleDao.dropTable(db, ifExists);
        PrayerPackDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        ReminderDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract so that subclasses supply onUpgrade; onCreate runs only when the database has
     * no schema yet.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

       @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because on a fresh database no table exists yet, so any clash
            // fails instead of passing silently.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all eight tables is lost. ifExists true keeps the drop from failing on
            // a table that is absent.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CardDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(SubjectDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(SubjectscheduleDao.class);
        registerDaoClass(PrayerPackDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(ReminderDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so within one session loading the same key
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
