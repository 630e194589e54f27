/*
 * Maps Card entities to and from rows of the card table for greenDAO's AbstractDao. bindValues
 * converts fields to SQLite values on insert and update, the two readEntity methods convert them
 * back from cursor offsets, and updateKeyAfterInsert stores the assigned rowid in the entity.
 * Dates travel as epoch milliseconds in INTEGER columns and Booleans as 1 or 0. Nullable fields
 * map to SQL NULL. One cached query lists a subject's cards ordered by ordering, then created.
 * attachEntity gives every attached Card the DaoSession stored by the two-argument constructor.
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
 * Reads and writes Card rows in the "card" table. Each Properties ordinal is that field's
 * column position in createTable and its cursor offset in readEntity, and ordinal + 1 is its bind
 * index in bindValues. The order follows the fields and the all-args constructor of Card.
 */
public class CardDao extends AbstractDao<Card, Long> {

    /**
     * Null when the one-argument constructor was used. attachEntity then passes null to every
     * Card.
     */
    private DaoSession daoSession;

    /**
     * createTable and dropTable repeat the quoted name "card" literally instead of using this
     * constant.
     */
    public static final String TABLENAME = "card";

    /** Properties of entity Card.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is "_id". When the id is null on insert it is not bound, so SQLite
         * assigns the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as INTEGER 1 or 0. A NULL column reads back as a null Boolean, not as false.
         */
        public final static Property Archived = new Property(1, Boolean.class, "archived", false, "archived");
        /**
         * Stored as the Date's getTime() milliseconds. For example, a Date one second after the
         * epoch is stored as 1000 and rebuilt with new Date(1000).
         */
        public final static Property ArchivedDate = new Property(2, java.util.Date.class, "archivedDate", false, "archivedDate");
        /**
         * Secondary sort key of _querySubject_Cards, applied among cards that share the same
         * ordering value.
         */
        public final static Property Created = new Property(3, java.util.Date.class, "created", false, "created");
        public final static Property FeedItemUrl = new Property(4, String.class, "feedItemUrl", false, "feedItemUrl");
        public final static Property LastModified = new Property(5, java.util.Date.class, "lastModified", false, "lastModified");
        public final static Property LastPrayed = new Property(6, java.util.Date.class, "lastPrayed", false, "lastPrayed");
        public final static Property Permalink = new Property(7, String.class, "permalink", false, "permalink");
        /**
         * Uses the same 1/0 Boolean encoding as archived.
         */
        public final static Property PrayedRecently = new Property(8, Boolean.class, "prayedRecently", false, "prayedRecently");
        /**
         * seenCount and markdown are primitives with NOT NULL columns, so they are always
         * bound and read without a null check.
         */
        public final static Property SeenCount = new Property(9, int.class, "seenCount", false, "seenCount");
        /**
         * Plain TEXT. This DAO does no markdown handling of it, whatever the markdown flag holds.
         */
        public final static Property Text = new Property(10, String.class, "text", false, "text");
        /**
         * Foreign key to subject._id. Subject.getCards resolves through it.
         */
        public final static Property SubjectId = new Property(11, Long.class, "subjectId", false, "subjectId");
        public final static Property FeedScheduleDate = new Property(12, java.util.Date.class, "feedScheduleDate", false, "feedScheduleDate");
        /**
         * A nullable Integer. This DAO checks no range for it, so any int the entity holds is
         * written.
         */
        public final static Property FeedScheduleDayOfMonth = new Property(13, Integer.class, "feedScheduleDayOfMonth", false, "feedScheduleDayOfMonth");
        /**
         * Read back as true for any non-zero stored value.
         */
        public final static Property Markdown = new Property(14, boolean.class, "markdown", false, "markdown");
        public final static Property AutoArchiveDate = new Property(15, java.util.Date.class, "autoArchiveDate", false, "autoArchiveDate");
        public final static Property SyncID = new Property(16, String.class, "syncID", false, "syncID");
        public final static Property IsSynced = new Property(17, Boolean.class, "isSynced", false, "isSynced");
        /**
         * A raw Long with no Date conversion, unlike the other time fields in this class.
         */
        public final static Property RemoteSyncTimestamp = new Property(18, Long.class, "remoteSyncTimestamp", false, "remoteSyncTimestamp");
        /**
         * Primary sort key of _querySubject_Cards. In SQLite's ascending order, cards with a NULL
         * ordering come before all numbered ones.
         */
        public final static Property Ordering = new Property(19, Integer.class, "ordering", false, "ordering");
        /**
         * minHour and maxHour are written exactly as the entity holds them. This DAO checks
         * neither their range nor that minHour is not above maxHour.
         */
        public final static Property MinHour = new Property(20, Integer.class, "minHour", false, "minHour");
        public final static Property MaxHour = new Property(21, Integer.class, "maxHour", false, "maxHour");
        public final static Property Title = new Property(22, String.class, "title", false, "title");
        /**
         * Uses the same millisecond encoding as the other Date columns, and stays null when unset.
         */
        public final static Property EmbargoedUntil = new Property(23, java.util.Date.class, "embargoedUntil", false, "embargoedUntil");
        public final static Property UpdatedBy = new Property(24, String.class, "updatedBy", false, "updatedBy");
        public final static Property VideoEmbedUrl = new Property(25, String.class, "videoEmbedUrl", false, "videoEmbedUrl");
        public final static Property EventReminder = new Property(26, Boolean.class, "eventReminder", false, "eventReminder");
        public final static Property EventTime = new Property(27, java.util.Date.class, "eventTime", false, "eventTime");
        public final static Property PrayerPackSlug = new Property(28, String.class, "prayerPackSlug", false, "prayerPackSlug");
        public final static Property StackGroup = new Property(29, String.class, "stackGroup", false, "stackGroup");
        public final static Property StackOrder = new Property(30, Integer.class, "stackOrder", false, "stackOrder");
        public final static Property ThreadId = new Property(31, String.class, "threadId", false, "threadId");
        /**
         * A single TEXT column. How several tags are packed into it is decided outside this DAO.
         */
        public final static Property Tags = new Property(32, String.class, "tags", false, "tags");
    };

    /**
     * Null until _querySubject_Cards first runs, then reused for every later call.
     */
    private Query<Card> subject_CardsQuery;


    /**
     * Leaves daoSession null.
     */
    public CardDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can hand it to each Card.
     */
    public CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the call does nothing on a schema that already has the table.
        // When it is false, execSQL throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // seenCount and markdown have no DEFAULT, so an INSERT written by hand that leaves them
        // out fails on their NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"card\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"archived\" INTEGER," + // 1: archived
                "\"archivedDate\" INTEGER," + // 2: archivedDate
                "\"created\" INTEGER," + // 3: created
                "\"feedItemUrl\" TEXT," + // 4: feedItemUrl
                "\"lastModified\" INTEGER," + // 5: lastModified
                "\"lastPrayed\" INTEGER," + // 6: lastPrayed
                "\"permalink\" TEXT," + // 7: permalink
                "\"prayedRecently\" INTEGER," + // 8: prayedRecently
                "\"seenCount\" INTEGER NOT NULL ," + // 9: seenCount
                "\"text\" TEXT," + // 10: text
                "\"subjectId\" INTEGER," + // 11: subjectId
                "\"feedScheduleDate\" INTEGER," + // 12: feedScheduleDate
                "\"feedScheduleDayOfMonth\" INTEGER," + // 13: feedScheduleDayOfMonth
                "\"markdown\" INTEGER NOT NULL ," + // 14: markdown
                "\"autoArchiveDate\" INTEGER," + // 15: autoArchiveDate
                "\"syncID\" TEXT," + // 16: syncID
                "\"isSynced\" INTEGER," + // 17: isSynced
                "\"remoteSyncTimestamp\" INTEGER," + // 18: remoteSyncTimestamp
                "\"ordering\" INTEGER," + // 19: ordering
                "\"minHour\" INTEGER," + // 20: minHour
                "\"maxHour\" INTEGER," + // 21: maxHour
                "\"title\" TEXT," + // 22: title
                "\"embargoedUntil\" INTEGER," + // 23: embargoedUntil
                "\"updatedBy\" TEXT," + // 24: updatedBy
                "\"videoEmbedUrl\" TEXT," + // 25: videoEmbedUrl
                "\"eventReminder\" INTEGER," + // 26: eventReminder
                "\"eventTime\" INTEGER," + // 27: eventTime
                "\"prayerPackSlug\" TEXT," + // 28: prayerPackSlug
                "\"stackGroup\" TEXT," + // 29: stackGroup
                "\"stackOrder\" INTEGER," + // 30: stackOrder
                "\"threadId\" TEXT," + // 31: threadId
                "\"tags\" TEXT);"); // 32: tags
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is absent, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"card\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Card entity) {
        // The statement is reused across rows. Clearing first makes each skipped null field bind
        // as SQL NULL rather than the previous Card's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When the id is non-null it is written as is. When it is null, the parameter stays
            // unbound.
            stmt.bindLong(1, id);
        }
 
        Boolean archived = entity.getArchived();
        if (archived != null) {
            // Uses the same Boolean encoding as the other flags: true binds 1 at index 2, false
            // binds 0.
            stmt.bindLong(2, archived ? 1L: 0L);
        }
 
        java.util.Date archivedDate = entity.getArchivedDate();
        if (archivedDate != null) {
            // readEntity rebuilds the value with new Date(long), so the round trip keeps
            // millisecond precision.
            stmt.bindLong(3, archivedDate.getTime());
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(4, created.getTime());
        }
 
        String feedItemUrl = entity.getFeedItemUrl();
        if (feedItemUrl != null) {
            stmt.bindString(5, feedItemUrl);
        }
 
        java.util.Date lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(6, lastModified.getTime());
        }
 
        java.util.Date lastPrayed = entity.getLastPrayed();
        if (lastPrayed != null) {
            stmt.bindLong(7, lastPrayed.getTime());
        }
 
        String permalink = entity.getPermalink();
        if (permalink != null) {
            stmt.bindString(8, permalink);
        }
 
        Boolean prayedRecently = entity.getPrayedRecently();
        if (prayedRecently != null) {
            stmt.bindLong(9, prayedRecently ? 1L: 0L);
        }
        // Bound even when zero, so every written row has a number in this column.
        stmt.bindLong(10, entity.getSeenCount());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(11, text);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(12, subjectId);
        }
 
        java.util.Date feedScheduleDate = entity.getFeedScheduleDate();
        if (feedScheduleDate != null) {
            stmt.bindLong(13, feedScheduleDate.getTime());
        }
 
        Integer feedScheduleDayOfMonth = entity.getFeedScheduleDayOfMonth();
        if (feedScheduleDayOfMonth != null) {
            stmt.bindLong(14, feedScheduleDayOfMonth);
        }
        // true is written as 1 and false as 0. There is no null case because the getter returns a
        // primitive.
        stmt.bindLong(15, entity.getMarkdown() ? 1L: 0L);
 
        java.util.Date autoArchiveDate = entity.getAutoArchiveDate();
        if (autoArchiveDate != null) {
            stmt.bindLong(16, autoArchiveDate.getTime());
        }
 
        String syncID = entity.getSyncID();
        if (syncID != null) {
            stmt.bindString(17, syncID);
        }
 
        Boolean isSynced = entity.getIsSynced();
        if (isSynced != null) {
            stmt.bindLong(18, isSynced ? 1L: 0L);
        }
 
        Long remoteSyncTimestamp = entity.getRemoteSyncTimestamp();
        if (remoteSyncTimestamp != null) {
            stmt.bindLong(19, remoteSyncTimestamp);
        }
 
        Integer ordering = entity.getOrdering();
        if (ordering != null) {
            // The Integer is widened to a long for binding. Reading it back with getInt returns
            // the same value.
            stmt.bindLong(20, ordering);
        }
 
        Integer minHour = entity.getMinHour();
        if (minHour != null) {
            stmt.bindLong(21, minHour);
        }
 
        Integer maxHour = entity.getMaxHour();
        if (maxHour != null) {
            stmt.bindLong(22, maxHour);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(23, title);
        }
 
        java.util.Date embargoedUntil = entity.getEmbargoedUntil();
        if (embargoedUntil != null) {
            stmt.bindLong(24, embargoedUntil.getTime());
        }
 
        String updatedBy = entity.getUpdatedBy();
        if (updatedBy != null) {
            stmt.bindString(25, updatedBy);
        }
 
        String videoEmbedUrl = entity.getVideoEmbedUrl();
        if (videoEmbedUrl != null) {
            stmt.bindString(26, videoEmbedUrl);
        }
 
        Boolean eventReminder = entity.getEventReminder();
        if (eventReminder != null) {
            // Uses the same 1/0 encoding as the other Boolean columns.
            stmt.bindLong(27, eventReminder ? 1L: 0L);
        }
 
        java.util.Date eventTime = entity.getEventTime();
        if (eventTime != null) {
            stmt.bindLong(28, eventTime.getTime());
        }
 
        String prayerPackSlug = entity.getPrayerPackSlug();
        if (prayerPackSlug != null) {
            stmt.bindString(29, prayerPackSlug);
        }
 
        String stackGroup = entity.getStackGroup();
        if (stackGroup != null) {
            stmt.bindString(30, stackGroup);
        }
 
        Integer stackOrder = entity.getStackOrder();
        if (stackOrder != null) {
            stmt.bindLong(31, stackOrder);
        }
 
        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(32, threadId);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            // Index 33 is the last parameter, matching the thirty-third and final column in
            // createTable.
            stmt.bindString(33, tags);
        }
    }

    @Override
    protected void attachEntity(Card entity) {
        super.attachEntity(entity);
        // Runs for every Card the base class attaches, including cached ones, so each holds this
        // DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset, so the card columns may start further
        // along in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Card readEntity(Cursor cursor, int offset) {
        // The arguments follow Card's all-args constructor by position. Swapping same-typed
        // neighbours such as minHour and maxHour, or title and updatedBy, would still compile and
        // would show up only as wrong data.
        Card entity = new Card( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // archived
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // archivedDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // created
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // feedItemUrl
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastModified
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // lastPrayed
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // permalink
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // prayedRecently
            cursor.getInt(offset + 9), // seenCount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // text
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // subjectId
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // feedScheduleDate
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // feedScheduleDayOfMonth
            cursor.getShort(offset + 14) != 0, // markdown
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // autoArchiveDate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // syncID
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // isSynced
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // remoteSyncTimestamp
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // ordering
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // minHour
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // maxHour
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // title
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // embargoedUntil
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // updatedBy
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // videoEmbedUrl
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // eventReminder
            cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)), // eventTime
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // prayerPackSlug
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // stackGroup
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // stackOrder
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // threadId
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // tags
        );
        // Returns a new instance. Callers that want to refresh an existing Card use the
        // three-argument readEntity instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Card entity, int offset) {
        // Overwrites every field of the given Card, including nulling those whose column is NULL,
        // so no earlier value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArchived(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setArchivedDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setCreated(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setFeedItemUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastModified(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setLastPrayed(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setPermalink(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPrayedRecently(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        // Unlike the neighbouring fields, this read has no isNull branch, because the setter takes
        // a primitive int.
        entity.setSeenCount(cursor.getInt(offset + 9));
        entity.setText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubjectId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setFeedScheduleDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setFeedScheduleDayOfMonth(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        // A stored 1 reads back as true, and any non-zero value is also true.
        entity.setMarkdown(cursor.getShort(offset + 14) != 0);
        entity.setAutoArchiveDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setSyncID(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsSynced(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setRemoteSyncTimestamp(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setOrdering(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setMinHour(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setMaxHour(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setTitle(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setEmbargoedUntil(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setUpdatedBy(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVideoEmbedUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setEventReminder(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setEventTime(cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)));
        entity.setPrayerPackSlug(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setStackGroup(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setStackOrder(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setThreadId(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // Reads the last column at offset 32, which must stay in step with createTable's final
        // column and bind index 33.
        entity.setTags(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Card entity, long rowId) {
        // Stores the rowid from the insert in the Card. For example, inserting with a null id
        // after existing rowids 1 to 4 typically yields 5, and the Card's id becomes 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Card entity) {
        // A null Card gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refresh a Card in place through the three-argument
        // readEntity.
        return true;
    }
    
    /** Internal query to resolve the "cards" to-many relationship of Subject. */
    public List<Card> _querySubject_Cards(Long subjectId) {
        // The query is built once and then reused per thread with only the subject id bound.
        synchronized (this) {
            if (subject_CardsQuery == null) {
                QueryBuilder<Card> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder at parameter index 0. The real subject id
                // is set on each call, so this null never filters anything.
                queryBuilder.where(Properties.SubjectId.eq(null));
                // T is the alias the query builder gives the card table. Cards sort by ordering
                // first, then by created with the oldest first. NULLs in either column sort ahead
                // of non-null values.
                queryBuilder.orderRaw("T.\"ordering\" ASC,T.\"created\" ASC");
                subject_CardsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so binding the parameter here cannot
        // change a query running on another thread.
        Query<Card> query = subject_CardsQuery.forCurrentThread();
        // A null subjectId is bound into subjectId = ?, which matches no row, so the result is an
        // empty list rather than cards without a subject.
        query.setParameter(0, subjectId);
        // Runs the SQL on every call, so cards inserted or moved since the last call are included.
        return query.list();
    }

}
