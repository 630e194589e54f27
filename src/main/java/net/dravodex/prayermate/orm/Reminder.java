package net.dravodex.prayermate.orm;

import android.content.Context;

import de.greenrobot.dao.DaoException;

import java.util.List;

import net.dravodex.prayermate.AlarmReceiver;

/**
 * A daily reminder time, read and written by ReminderDao. AlarmReceiver arms one alarm per row
 * and fires it on the days set in dayOfTheWeekMask. Reminders stay on this device: they have no
 * Firebase mapper and are never sent to the cloud.
 */
public class Reminder extends ORMObject {

    private Long id;
    private int hour;
    private int minute;
    private String syncID;
    private Boolean isSynced;
    private Long remoteSyncTimestamp;
    private Long subjectId;
    private Integer dayOfTheWeekMask;
    private String text;

    /** Used for active entity operations. */
    private transient ReminderDao myDao;

    public Reminder() {
    }

    public Reminder(Long id) {
        this.id = id;
    }

    /**
     * Sets every column as given, in ReminderDao.readEntity order.
     */
    public Reminder(Long id, int hour, int minute, String syncID, Boolean isSynced, Long remoteSyncTimestamp, Long subjectId, Integer dayOfTheWeekMask, String text) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.syncID = syncID;
        this.isSynced = isSynced;
        this.remoteSyncTimestamp = remoteSyncTimestamp;
        this.subjectId = subjectId;
        this.dayOfTheWeekMask = dayOfTheWeekMask;
        this.text = text;
    }

    /**
     * The new row is inserted at once with hour and minute 0, so the caller sets the time and
     * saves it with update().
     */
    public static Reminder createReminder(Context context) {
        Reminder reminder = new Reminder();
        reminder.addToDatabase();
        return reminder;
    }

    /**
     * Returns null when no reminder has that id.
     */
    public static Reminder getReminder(Context context, long id) {
        return getSession().getReminderDao().load(id);
    }

    /**
     * All reminders in time of day order. AlarmReceiver numbers its alarms in this order.
     */
    public static List<Reminder> getReminders(Context context) {
        return getSession().getReminderDao().queryBuilder()
                .orderAsc(ReminderDao.Properties.Hour, ReminderDao.Properties.Minute, ReminderDao.Properties.Id)
                .list();
    }

    /**
     * Runs at every start. Rows saved before schema version 25 have no day-of-the-week mask, which
     * AlarmReceiver reads as every day; they are given the explicit every-day mask that new
     * reminders are saved with, so the days they fire on do not change. Reminders from before the
     * database held them are not kept anywhere this code reads, so there is nothing else to move.
     * With no such rows, as on a fresh install, nothing is written.
     */
    public static void migrateReminders(Context context) {
        List<Reminder> unmasked = getSession().getReminderDao().queryBuilder()
                .where(ReminderDao.Properties.DayOfTheWeekMask.isNull())
                .list();
        for (Reminder reminder : unmasked) {
            reminder.setDayOfTheWeekMask(AlarmReceiver.MASK_EVERY_DAY);
            reminder.update();
        }
    }

    @Override
    public Long addToDatabase() {
        getSession().getReminderDao().insert(this);
        return getId();
    }

    @Override
    public boolean isReminder() {
        return true;
    }

    /**
     * Without a Firebase mapper, FirebaseManager could not queue a reminder while paused or
     * offline, so reminders never take part in sync.
     */
    @Override
    public boolean shouldSendToCloud() {
        return false;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        myDao = daoSession != null ? daoSession.getReminderDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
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

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public Integer getDayOfTheWeekMask() {
        return dayOfTheWeekMask;
    }

    public void setDayOfTheWeekMask(Integer dayOfTheWeekMask) {
        this.dayOfTheWeekMask = dayOfTheWeekMask;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
