/*
 * Lets callers add, remove and test entries in the fragment's inherited selectedDates by
 * converting each java.util.Date to the date4j DateTime that Caldroid stores.
 */
package net.dravodex.prayermate;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.Date;

public class PMCaldroidFragment extends CaldroidFragment {

        /**
         * Adds without checking for an existing entry, so a date already selected can be added a
         * second time.
         */
        public void addSelectedDate(Date date)
        {
            DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
            selectedDates.add(dateTime);
        }
        public void removeSelectedDate(Date date)
        {
            DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
            selectedDates.remove(dateTime);
        }
        public boolean isDateSelected(Date date)
        {
            DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
            return selectedDates.contains(dateTime);
        }
}
