/*
 * Turns the user's reminders, a default devotional reminder and dated event cards into exact
 * AlarmManager alarms, and posts the single reminder notification when one of them fires.
 * rescheduleReminders builds the daily schedule from getScheduledReminders and the event list from
 * getEventReminders. It numbers every PendingIntent with a running request code, so each later run
 * overwrites or cancels the same slots. When a daily alarm fires, onReceive re-arms it for the
 * same time tomorrow, applies the day-of-week masks, and takes the notification text from the
 * first due devotional card found by the query in getDevotionalQueryBuilder. Event alarms are not
 * re-armed in onReceive; each rescheduleReminders run, which clearNotification also triggers, sets
 * them afresh.
 */
package net.dravodex.prayermate;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.FeedDao;
import net.dravodex.prayermate.orm.Reminder;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.urls.PrayerMateURLGenerator;

// note: "Calendar.DAY_OF_WEEK" returns a 1-based index instead of
//  a 0-based one. So 1=sunday...7=saturday
// Each day's bit in the masks here is (2 << dow), so sunday=4...saturday=256
public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmReceiver";
    /**
     * Sum of the seven day bits: 4 + 8 + 16 + 32 + 64 + 128 + 256 = 508, so ANDing out one day's
     * bit leaves the other six set.
     */
    public static final int MASK_EVERY_DAY = 508;  // Bits for sunday through saturday

    /**
     * Handles two kinds of alarm. An intent carrying event_id posts that card and opens its
     * subject. Any other intent is a daily reminder, which is re-armed first and then filtered by
     * day before posting. Because re-arming happens before the day checks can return early, a
     * daily alarm skipped by a mask still gets its next occurrence.
     */
    public void onReceive(Context context, Intent intent)
    {
        // Missing extras read as 0, and the > 0 checks below treat 0 as absent, so an intent
        // without reminder_id uses the default 7:30 time and has no per-reminder mask.
        long reminderID = intent.getLongExtra("reminder_id", 0);
        long eventID = intent.getLongExtra("event_id", 0);
        Log.v(TAG, "Alarm time! Reminder ID is " + reminderID + " / event ID is " + eventID);
        Reminder reminder = null;
        if (reminderID > 0) {
            reminder = Reminder.getReminder(context, reminderID);
        }

        Uri url = null;
        Card eventCard = null;

        if (eventID > 0) {
            eventCard = Card.getCard(context, eventID);
            if (null == eventCard) {
                // Card was deleted, don't proceed with the alarm.
                return;
            }
            url = PrayerMateURLGenerator.subjectAppSchemeUrl(eventCard.getSubject());
        }

        if (null == eventCard) {
            // Always schedule the next alert! These are consumed every time they're fired
            int idx = intent.getIntExtra("idx", 0);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Rebuilds the PendingIntent from the received intent with the same idx request code,
            // so tomorrow's alarm carries the same extras and occupies the slot that
            // rescheduleReminders assigned.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idx, intent,
                    Build.VERSION.SDK_INT >= 23 ?
                            PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT);

            if (null != reminder) {
                configureReminder(alarm, reminder.getHour(), reminder.getMinute(), pendingIntent, true);
            } else {
                // With no reminder record this is the default devotional alarm, re-armed at the
                // same 7:30 that getScheduledReminders gives it.
                configureReminder(alarm, 7, 30, pendingIntent, true);
            }
        }

        Intent openPrayerScreen = new Intent(context, MainActivity.class);
        openPrayerScreen.setAction(Intent.ACTION_MAIN);
        openPrayerScreen.addCategory(Intent.CATEGORY_LAUNCHER);
        if (url != null) {
            openPrayerScreen.putExtra("target_uri", url.toString());
        }

        if (!(null != eventCard)) {
            // If opening a card after the fact, don't check day of week
            Calendar today = Calendar.getInstance();

            // The reminder's own mask is checked first. The intent's days_of_the_week mask, set
            // only on the default devotional alarm, is checked next, and either one can cancel
            // today's notification.
            if (!shouldRunToday(context, today.get(Calendar.DAY_OF_WEEK), reminder)) {
                return;
            }

            int daysOfTheWeekMask = intent.getIntExtra("days_of_the_week", 0);

            if (daysOfTheWeekMask > 0) {
                // On a Wednesday DAY_OF_WEEK is 4, so the bit tested is 2 << 4 = 32; a mask of 504
                // (every day but Sunday) has that bit and passes.
                boolean shouldShow = shouldRunToday(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), daysOfTheWeekMask);
                if (!shouldShow) {
                    Log.d(TAG, "Skipping today because it was excluded by mask " + daysOfTheWeekMask);
                    return;
                }
            }
        }


        // These defaults are used when neither an event card nor a due devotional card supplies a
        // title and text.
        String eventTitle = context.getString(R.string.app_name);
        String eventText = context.getString(R.string.Reminder_time_to_pray);

        if (null != eventCard) {
            eventTitle = eventCard.getSubject().getName();
            eventText = eventCard.getTitle();
            // The card's id goes to MainActivity as prayed_card_id, alongside the target_uri set
            // above.
            openPrayerScreen.putExtra("prayed_card_id", eventCard.getId());
        } else {
            Date today = PMDateHelper.midnightThisMorning();
            // Finds the first card due today from a daily-notify feed whose notification hour has
            // been reached in UTC.
            Card devotionalForToday = cardForDevotionalReminder(context, today);
            if (devotionalForToday == null) {
                Log.v(TAG, "No card for devotional!");
                // With no devotional card, the generic reminder is posted only when the user has
                // at least one reminder of their own. On such a day the default 7:30 alarm alone
                // posts nothing.
                if (Reminder.getReminders(context).isEmpty()) {
                    // Don't fire an empty reminder
                    return;
                }
            } else {
                Log.v(TAG, "Yay, a card for devotional! " + devotionalForToday.getTitle());
            }
            if (null != devotionalForToday) {
                eventTitle = devotionalForToday.getSubject().getName();
                eventText = devotionalForToday.getTitle();
            }
        }

        // Every notification tap shares request code 0, and FLAG_UPDATE_CURRENT makes the newest
        // extras replace those of a previous pending tap intent.
        PendingIntent intentToTrigger = PendingIntent.getActivity(context, 0, openPrayerScreen,
                Build.VERSION.SDK_INT >= 23 ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(eventTitle)
                .setContentText(eventText)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intentToTrigger)
                .setChannelId(CHANNEL_ID)
                .build();

        // Auto-cancel removes the notification when it is tapped; sound and vibration come from
        // the system defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        Log.v(TAG, "Sending reminder " + eventTitle + " / " + eventText);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Always use NOTIFICATION_ID, so we only ever have one notification going
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Dismisses the one reminder notification and then rebuilds all alarms, so changes to cards or
     * reminders since the last run are picked up.
     */
    public static void clearNotification(Context context)
    {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);

        AlarmReceiver.rescheduleReminders(context);
    }

    private static final String CHANNEL_ID = "net.dravodex.prayermate.channels.reminders";

    public static final String JOB_TAG = "ReminderJob";
    public static final String JOB_SUFFIX_DEFAULT = "DEFAULT";
    /**
     * Fixed id for notify and cancel, so a new reminder replaces the previous one and
     * clearNotification needs no other state.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Used by rescheduleReminders. It keeps today's time if that is still ahead and otherwise
     * moves to tomorrow.
     */
    private static void configureReminder(AlarmManager alarm, int hour, int minute, PendingIntent intent)
    {
        configureReminder(alarm, hour, minute, intent, false);
    }

    /**
     * Sets today's date to hour:minute:00.000 in the default time zone and moves it one day
     * forward when addDay is set or the time has passed. Example: called at 08:00 for 7:30, it
     * gives tomorrow at 7:30. Called at 07:00 for 7:30, it gives today at 7:30 unless addDay is
     * true. Calendar.add rolls over month and year ends.
     */
    public static long scheduleForReminder(int hour, int minute, boolean addDay) {
        Calendar tod = Calendar.getInstance();
        tod.set(Calendar.HOUR_OF_DAY, hour);
        tod.set(Calendar.MINUTE, minute);
        tod.set(Calendar.SECOND, 0);
        tod.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();

        // If the time has already passed, or a day was asked for, move it to tomorrow
        if (addDay || tod.before(now)) {
            tod.add(Calendar.DAY_OF_MONTH, 1);
        }

        long scheduleFor = tod.getTimeInMillis();
        return scheduleFor;
    }

    /**
     * Uses the Doze-proof path on API 23 and up, where setExactAndAllowWhileIdle exists; older
     * devices use setExact. addDayToEnd is true only when onReceive re-arms an alarm.
     */
    private static void configureReminder(AlarmManager alarm, int hour, int minute, PendingIntent intent, boolean addDayToEnd)
    {
        long scheduleFor = scheduleForReminder(hour, minute, addDayToEnd);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.v(TAG, "Setting alarm to " + hour + ":" + minute + " with setExactAndAllowWhileIdle");
            scheduleExactEvenWhileIdle(alarm, scheduleFor, intent);
        } else {
            Log.v(TAG, "Setting alarm to " + hour + ":" + minute + " with setExact");
            scheduleExactReminder(alarm, scheduleFor, intent);
        }
    }

    private static void scheduleExactReminder(AlarmManager alarm, Long scheduleFor, PendingIntent intent) {
        alarm.setExact(AlarmManager.RTC_WAKEUP, scheduleFor, intent);
    }

    /**
     * Registers the time both as a user-visible alarm clock and as an exact alarm allowed while
     * idle, with the same PendingIntent. When canScheduleExactAlarms reports false, neither call
     * is made and no alarm is set for this intent.
     */
    private static void scheduleExactEvenWhileIdle(AlarmManager alarm, long scheduleFor, PendingIntent intent) {
        AlarmManager.AlarmClockInfo clock = new AlarmManager.AlarmClockInfo(scheduleFor, intent);
        if (canScheduleExactAlarms(alarm)) {
            alarm.setAlarmClock(clock, intent);
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    scheduleFor,
                    intent);
        }
    }

    /**
     * The exact-alarm permission check exists only from API 31; on earlier versions exact alarms
     * are always allowed.
     */
    private static boolean canScheduleExactAlarms(AlarmManager alarm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarm.canScheduleExactAlarms();
        }

        return true;
    }

    /**
     * Returns the current UTC hour measured from the start of the local day, so the result can
     * fall outside 0-23. Example: at 20:00 on the 1st in UTC-5 it is 01:00 on the 2nd in UTC,
     * giving 1 + 24 = 25. At 08:00 on the 2nd in UTC+10 it is 22:00 on the 1st in UTC, giving 22 -
     * 24 = -2.
     */
    static int getCurrentHourInUTC() {
        Calendar cal = Calendar.getInstance();
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int currentHourInUTC = gmt.get(Calendar.HOUR_OF_DAY);

        // Both strings use the same zero-padded year-month-day layout, with Calendar's 0-based
        // month on both sides, so comparing them as text orders them by date.
        String gmtDate = String.format("%04d-%02d-%02d", gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
        String locaDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        // If the date changed in GMT relative to local, shift the hour by a day
        Log.v(TAG, "Comparing date strings " + gmtDate + " with " + locaDate);
        if (gmtDate.compareTo(locaDate) < 0) {
            currentHourInUTC -= 24;
        } else if (gmtDate.compareTo(locaDate) > 0) {
            currentHourInUTC += 24;
        }

        return currentHourInUTC;
    }

    /**
     * Selects cards that are scheduled in [start, end), have a title and were not prayed since
     * start. Each card's subject must belong to a subscribed feed with daily notify and to a
     * visible category. With shouldCheckForHourInUTC, feeds whose NotificationHourUTC is still
     * ahead of getCurrentHourInUTC are excluded, so a feed's card counts only once its hour is
     * reached.
     */
    static QueryBuilder<Card> getDevotionalQueryBuilder(Context context, Date start, Date end, boolean shouldCheckForHourInUTC) {
        QueryBuilder<Card> qb = Card.getQueryBuilder(context);
        WhereCondition minDate = CardDao.Properties.FeedScheduleDate.ge(start.getTime());
        WhereCondition maxDate = CardDao.Properties.FeedScheduleDate.lt(end.getTime());

        qb.where(qb.and(minDate, maxDate,
                CardDao.Properties.Title.isNotNull(), qb.or(CardDao.Properties.LastPrayed.isNull(), CardDao.Properties.LastPrayed.lt(start.getTime()))));

        // Both the feed join and the category join start from this subject join, so each card is
        // filtered through its own subject's feed and category.
        Join subjectJoin = qb.join(CardDao.Properties.SubjectId, Subject.class);
        Join<Subject, Feed> j = qb.join(subjectJoin, SubjectDao.Properties.FeedId, Feed.class, FeedDao.Properties.Id);

        j.where(FeedDao.Properties.SubscribedAt.isNotNull(), FeedDao.Properties.NotifyDaily.eq(1));

        if (shouldCheckForHourInUTC) {
            final int currentHourInUTC = getCurrentHourInUTC();
            Log.v(TAG, "Current hour in UTC is " + currentHourInUTC);

            j.whereOr(FeedDao.Properties.NotificationHourUTC.isNull(), FeedDao.Properties.NotificationHourUTC.le(currentHourInUTC));
            // Grab only the devotionals whose notify hour is less than or equal to this hour, in UTC.
            // Feeds without a notify hour are always included
        }

        Join<Subject, Category> categoryJoin = qb.join(subjectJoin, SubjectDao.Properties.CategoryId, Category.class, CategoryDao.Properties.Id);

        categoryJoin.where(CategoryDao.Properties.Visible.eq(1));

        // This ordering decides which card cardForDevotionalReminder returns: one from the
        // earliest-subscribed feed, and within that feed the earliest scheduled.
        qb.orderRaw(FeedDao.Properties.SubscribedAt.columnName + " ASC"); // Earliest-subscribed feeds first
        qb.orderAsc(CardDao.Properties.FeedScheduleDate); // Used to sort by date, too

        return qb;
    }

    /**
     * Searches the one-day window that starts at date, with the UTC hour filter on, and returns
     * the first card or null.
     */
    public static Card cardForDevotionalReminder(Context context, Date date) {
        QueryBuilder<Card> qb = getDevotionalQueryBuilder(context, date, PMDateHelper.dateByAddingDaysTo(date, 1), true);

        // only prompt for the first devotional, don't spam the user
        LazyList<Card> cards = qb.listLazy();
        Card prompt = null;
        try {
            if (!cards.isEmpty()) {
                prompt = cards.get(0);
            }
        } finally {
            // Closing in finally releases the lazy list's database cursor even if get throws.
            cards.close();
        }

        return prompt;
    }

    /**
     * Returns subjects whose feed is subscribed with daily notify and whose category is visible.
     * Unlike the card query, it has no date, title, prayed or hour condition.
     */
    public static QueryBuilder<Subject> getDevotionalSubjectQueryBuilder(Context context) {
        QueryBuilder<Subject> qb = Subject.getQueryBuilder(context);
        Join<Subject, Feed> devotional = qb.join(SubjectDao.Properties.FeedId, Feed.class);
        devotional.where(FeedDao.Properties.SubscribedAt.isNotNull(), FeedDao.Properties.NotifyDaily.eq(1));
        Join<Subject, Category> categoryJoin = qb.join(SubjectDao.Properties.CategoryId, Category.class);
        categoryJoin.where(CategoryDao.Properties.Visible.eq(1));

        return qb;
    }

    /**
     * Counts matching cards without the hour filter, so a card due in the window counts even if
     * its feed's notification hour has not come yet today.
     */
    public static boolean needsRemindersForDevotionalFeed(Context context, Date minDate, Date maxDate) {
        QueryBuilder<Card> qb = getDevotionalQueryBuilder(context, minDate, maxDate, false);

        long count = qb.buildCount().count();
        return count > 0;
    }

    /**
     * rescheduleReminders calls this before it arms alarms; every notification in onReceive is
     * built with this channel id.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.v(TAG, "Creating reminder notification channel " + CHANNEL_ID);
            CharSequence name = context.getString(R.string.reminder_channel_name);
            String description = context.getString(R.string.reminder_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * One daily alarm to arm: its time of day, plus the extras that onReceive reads back
     * (reminder_id or days_of_the_week, and idx).
     */
    public static class ScheduledReminder {
        public int hour;
        public int minute;
        public Bundle extras;
    }

    /**
     * Lists the user reminders in order with idx 0..n-1, then possibly a 7:30 default devotional
     * alarm at idx n. The default exists only when a subscribed daily feed has a card in the next
     * 31 days. It keeps only the weekdays not already covered by a user reminder. Example: a
     * single reminder on Sunday only (mask 4) leaves 508 & ~4 = 504, so the default fires Monday
     * to Saturday. Any reminder with a null or 0 mask removes the default entirely.
     */
    public static List<ScheduledReminder> getScheduledReminders(Context context) {
        Date dateForFeedReminder = PMDateHelper.midnightThisMorning();
        int maskForReminder = 0;
        if (needsRemindersForDevotionalFeed(context, dateForFeedReminder, PMDateHelper.dateByAddingDaysTo(dateForFeedReminder, 31))) {
            // a subscribed devotional feed has cards within the next month
            maskForReminder = MASK_EVERY_DAY;
        }

        int idx = 0;
        List<ScheduledReminder> scheduledReminders = new ArrayList<>();
        List<Reminder> userReminders = Reminder.getReminders(context);
        for (Reminder reminder : userReminders) {
            ScheduledReminder schedule = new ScheduledReminder();
            Bundle extras = new Bundle();
            extras.putLong("reminder_id", reminder.getId());
            // idx equals the position in the returned list, which rescheduleReminders also uses as
            // the PendingIntent request code.
            extras.putInt("idx", idx);
            schedule.extras = extras;
            schedule.hour = reminder.getHour();
            schedule.minute = reminder.getMinute();
            scheduledReminders.add(schedule);

            idx++;

            // Only reminders with an hour up to 24 reduce the default mask; any others are still
            // scheduled above but leave the devotional days unchanged.
            if (reminder.getHour() <= 24) {
                if (null != reminder.getDayOfTheWeekMask() && reminder.getDayOfTheWeekMask() > 0) {
                    maskForReminder &= (~reminder.getDayOfTheWeekMask());
                } else {
                    // empty mask means "every day", so no separate devotional reminder is needed
                    maskForReminder = 0;
                }
            }
        }

        // The mask only ever loses bits from 508 or starts at 0, so > 0 means at least one day is
        // left.
        if (maskForReminder > 0) {
            ScheduledReminder schedule = new ScheduledReminder();
            Bundle extras = new Bundle();
            extras.putInt("days_of_the_week", maskForReminder);
            extras.putInt("idx", idx);
            schedule.extras = extras;
            scheduledReminders.add(schedule);

            // Default devotional reminder
            schedule.hour = 7;
            schedule.minute = 30;
        }

        return scheduledReminders;
    }

    /**
     * Returns upcoming event cards: event time now or later, not archived, event reminder on, and
     * in a visible category. Past events are excluded, so they are never scheduled again.
     */
    public static List<Card> getEventReminders(Context context) {
        QueryBuilder<Card> qb = Card.getQueryBuilder(context);
        Date now = new Date();
        qb.where(CardDao.Properties.EventTime.isNotNull(), CardDao.Properties.EventTime.ge(now.getTime()),
                CardDao.Properties.Archived.eq(0), CardDao.Properties.EventReminder.notEq(0));

        Join j = qb.join(CardDao.Properties.SubjectId, Subject.class);
        Join<Subject, Category> categoryJoin = qb.join(j, SubjectDao.Properties.CategoryId, Category.class, CategoryDao.Properties.Id);
        categoryJoin.where(CategoryDao.Properties.Visible.eq(true));

        return qb.list();
    }

    /**
     * Rebuilds every alarm. Daily schedules take request codes 0..n-1 in getScheduledReminders
     * order, and event cards continue from n. Five further codes after the last are cancelled,
     * which clears slots left by reminders or events that no longer exist. AutoStartUpReceiver and
     * clearNotification both call this.
     */
    public static void rescheduleReminders(Context context) {
        Log.v(TAG, "Reconfiguring reminders");
        createNotificationChannel(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int idx = 0;
        List<ScheduledReminder> scheduledReminders = getScheduledReminders(context);
        for (ScheduledReminder schedule : scheduledReminders) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            if (null != schedule.extras) {
                intent.putExtras(schedule.extras);
            }

            // PendingIntent identity is the request code plus the intent's component, not its
            // extras. The same idx therefore always refers to the same slot, and
            // FLAG_UPDATE_CURRENT swaps in the new extras.
            PendingIntent ping = PendingIntent.getBroadcast(context, idx, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling before arming removes whatever alarm this slot held, including one for a
            // reminder that has since moved to another position.
            alarmManager.cancel(ping);
            configureReminder(alarmManager, schedule.hour, schedule.minute, ping);

            idx++;
        }

        List<Card> events = getEventReminders(context);
        Log.v(TAG, "Scheduling " + events.size() + " event reminder(s)");
        for (Card event: events) {
            Bundle bundle = new Bundle();
            bundle.putLong("event_id", event.getId());
            bundle.putInt("idx", idx);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtras(bundle);
            // Event alarms fire once, at the card's event time. onReceive does not re-arm them, so
            // only a later rescheduleReminders run sets them again.
            PendingIntent ping = PendingIntent.getBroadcast(context, idx, intent,
                    Build.VERSION.SDK_INT >= 23 ?
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar tod = Calendar.getInstance();
            tod.setTime(event.getEventTime());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scheduleExactEvenWhileIdle(alarmManager, tod.getTimeInMillis(), ping);
            } else {
                scheduleExactReminder(alarmManager, tod.getTimeInMillis(), ping);
            }
            Log.v(TAG, "Scheduling event reminder " + event.getId() + " " + event.getTitle() + " at " + tod.getTime());


            idx++;

        }

        // Cancel any existing alarms that might be excess, since they've been deleted or snoozed, etc.
        // Just assume you can cancel old alarms up to 5 over the current one
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras are ignored when matching, so a bare intent with the next five request codes
        // cancels any alarm left in those slots. Example: going from 4 alarms to 2 cancels codes 2
        // to 6, which clears the two stale ones.
        for (int extra = 0; extra < 5; extra++) {
            PendingIntent ping = PendingIntent.getBroadcast(context, idx, intent,
                    Build.VERSION.SDK_INT >= 23 ?
                            PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(ping);
            idx++;
        }
    }

    /**
     * With no reminder record, as on the default devotional alarm, the day is always allowed here;
     * that alarm is filtered by its days_of_the_week extra instead. context is not used.
     */
    public boolean shouldRunToday(Context context, int today, Reminder reminder) {
        if (reminder != null) {
            return shouldRunToday(today, reminder.getDayOfTheWeekMask());
        } else {
            return true;
        }


    }

    /**
     * A null or 0 mask means every day. Otherwise today's Calendar day (1 = Sunday) maps to bit 2
     * << today, so Monday (2) tests 8, and a clear bit skips the day.
     */
    protected boolean shouldRunToday(int today, Integer daysOfTheWeekMask) {
        if (null != daysOfTheWeekMask && daysOfTheWeekMask != 0) {
            // skip unless today's bit is set in the mask

            if ((daysOfTheWeekMask & (2 << today)) == 0) {
                Log.d(TAG, "Skipping day since it wasn't set");
                return false;
            }
        }

        return true;
    }

}
