package net.dravodex.prayermate;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the device's time zone. The static helpers work from the current time; an
 * instance remembers midnight as it was when the instance was created, so a batch of isDatePast
 * checks all compare against the same day.
 */
public class PMDateHelper {

    private static final long MILLIS_PER_MINUTE = 60L * 1000L;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    private final Date mMidnightThisMorning;

    public PMDateHelper() {
        mMidnightThisMorning = midnightThisMorning();
    }

    /**
     * True when the date falls on a day before today. A time earlier today does not count as past,
     * and null is never past.
     */
    public boolean isDatePast(Date date) {
        return date != null && date.before(mMidnightThisMorning);
    }

    /**
     * 00:00:00.000 of the current day, local time.
     */
    public static Date midnightThisMorning() {
        return midnightOf(new Date());
    }

    /**
     * Calendar days are added, so the time of day is kept across a daylight saving change. A
     * negative count goes back, e.g. -1 gives the same time yesterday.
     */
    public static Date dateByAddingDaysTo(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    /**
     * Whole calendar days from the first date to the second, negative when the second is earlier.
     * Times of day are ignored, so 23:00 on the 1st to 01:00 on the 2nd is one day. The count is
     * rounded because a day with a daylight saving change is an hour shorter or longer.
     */
    public static int daysBetween(Date from, Date to) {
        long difference = midnightOf(to).getTime() - midnightOf(from).getTime();
        return (int) Math.round((double) difference / MILLIS_PER_DAY);
    }

    public static Date minutesAgo(long minutes) {
        return new Date(System.currentTimeMillis() - minutes * MILLIS_PER_MINUTE);
    }

    public static Date hoursAgo(int hours) {
        return new Date(System.currentTimeMillis() - hours * MILLIS_PER_HOUR);
    }

    public static Date oneHourAgo() {
        return hoursAgo(1);
    }

    private static Date midnightOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
