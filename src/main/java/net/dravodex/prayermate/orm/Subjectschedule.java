package net.dravodex.prayermate.orm;

import android.content.Context;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.firebase.FirebaseORMMapper;
import net.dravodex.prayermate.firebase.SubjectScheduleFirebaseMapper;

/**
 * One scheduling entry of a subject, read and written by SubjectscheduleDao. SubjectBase writes a
 * row per chosen date (scheduledDate) or per chosen day of the month (dayOfMonth), and replaces
 * them all whenever the subject's schedule changes.
 */
public class Subjectschedule extends ORMObject {

    private Long id;
    private Integer dayOfMonth;
    private Date lastModified;
    private Date scheduledDate;
    private Long subjectId;
    private String syncID;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SubjectscheduleDao myDao;

    /**
     * Cached subject plus the subjectId it was loaded for. getSubject compares the two to tell
     * whether the cache is stale.
     */
    private Subject subject;
    private Long subject__resolvedKey;

    /**
     * Created on first use by getFirebaseMapper and shared by all schedules.
     */
    protected static FirebaseORMMapper couchbaseMapper;

    public Subjectschedule() {
    }

    public Subjectschedule(Long id) {
        this.id = id;
    }

    /**
     * Sets every column as given, in SubjectscheduleDao.readEntity order. It applies none of the
     * defaults from init.
     */
    public Subjectschedule(Long id, Integer dayOfMonth, Date lastModified, Date scheduledDate, Long subjectId, String syncID, Boolean isSynced, Long remoteSyncTimestamp) {
        this.id = id;
        this.dayOfMonth = dayOfMonth;
        this.lastModified = lastModified;
        this.scheduledDate = scheduledDate;
        this.subjectId = subjectId;
        this.syncID = syncID;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
    }

    /**
     * The new row is inserted at once, so the returned schedule already has its database id.
     */
    public static Subjectschedule createSubjectschedule(Context context) {
        Subjectschedule schedule = new Subjectschedule();
        schedule.init();
        schedule.addToDatabase();
        return schedule;
    }

    /**
     * Returns null when no schedule has that id.
     */
    public static Subjectschedule getSubjectSchedule(Context context, Long id) {
        List<Subjectschedule> results = getSession().getSubjectscheduleDao().queryBuilder()
                .where(SubjectscheduleDao.Properties.Id.eq(id)).limit(1).list();
        if (results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    public void init() {
        setLastModified(new Date());
    }

    @Override
    public Long addToDatabase() {
        getSession().getSubjectscheduleDao().insert(this);
        return getId();
    }

    @Override
    public boolean isSchedule() {
        return true;
    }

    @Override
    public FirebaseORMMapper getFirebaseMapper() {
        if (couchbaseMapper == null) {
            couchbaseMapper = new SubjectScheduleFirebaseMapper();
        }
        return couchbaseMapper;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSubjectscheduleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public String getSyncID() {
        return syncID;
    }

    public void setSyncID(String syncID) {
        this.syncID = syncID;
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
    /** To-one relationship, resolved on first access. */
    public Subject getSubject() {
        Long __key = this.subjectId;
        if (subject__resolvedKey == null || !subject__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Subject subjectNew = daoSession.getSubjectDao().load(__key);
            synchronized (this) {
                subject = subjectNew;
            	subject__resolvedKey = __key;
            }
        }
        return subject;
    }

    public void setSubject(Subject subject) {
        synchronized (this) {
            this.subject = subject;
            subjectId = subject == null ? null : subject.getId();
            subject__resolvedKey = subjectId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    protected void onDelete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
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
        myDao.refresh(this);
    }

}
