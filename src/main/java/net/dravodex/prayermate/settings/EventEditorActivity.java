/*
 * Lets the user create a dated event card for a subject, or edit or delete an existing one, and
 * hands the outcome back to the calling screen. onCreate chooses the mode from the intent extras:
 * EXTRA_UID loads an existing card and fills the form, otherwise "sid" loads the subject a new
 * card will belong to, and a record that cannot be found ends the screen with RESULT_CANCELED. A
 * calendar fragment stores the picked day in mSelectedDate, and the time picker supplies the hour
 * and minute when saving. Save and delete both write the card, return its id and the caller's
 * stack index, reschedule reminders through AlarmReceiver and finish. While the form scrolls, a
 * short timer hides the soft keyboard.
 */
package net.dravodex.prayermate.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.fragment.app.FragmentTransaction;

import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.dravodex.prayermate.AlarmReceiver;
import net.dravodex.prayermate.PMCaldroidFragment;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;

public class EventEditorActivity extends PMFragmentActivity {

    static final String TAG = "Events";

    /**
     * Taken from the existing card or the "markdown" extra, but applied only when a new card is
     * created in saveEvent.
     */
    boolean mMarkdown;
    /**
     * Card being edited; null means a new event is being created, which also removes the delete
     * action from the menu.
     */
    Card mEvent;
    Subject mSubject;
    /**
     * Day chosen in the calendar, or the existing event time in edit mode; while null, saving is
     * refused, and its hour and minute are replaced by the picker's at save time.
     */
    Date mSelectedDate;
    /**
     * Index passed in by the caller under the INDEX extra (-1 if absent) and only echoed back in
     * the result intent.
     */
    private int mStackIndex;
    /**
     * Non-null only while a keyboard-hide check is pending; cleared by the task itself or by
     * onPause.
     */
    private Timer mScrollTimer;
    private int mLastScrollY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_editor);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // An EXTRA_UID extra means edit mode; without it a new event is created for the
            // subject in "sid".
            if (extras.containsKey(Intent.EXTRA_UID)) {
                mEvent = Card.getCard(this, extras.getLong(Intent.EXTRA_UID));
                // The card may no longer exist, so the screen cancels instead of showing an empty
                // editor.
                if (mEvent == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                mSubject = mEvent.getSubject();
                setExistingEventDetails();
            }
            else {

                // Bundle.getLong gives 0 when "sid" is missing, so a missing id ends up in the
                // null check below.
                mSubject = Subject.getSubject(this, extras.getLong("sid"));
                if (mSubject == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // Optional text used to prefill the title of a new event.
                if (extras.containsKey("presetText"))
                    ((EditText) findViewById(R.id.event_title)).setText(extras.getString("presetText"));
                mMarkdown = extras.getBoolean("markdown");
            }
            mStackIndex = extras.getInt("net.dravodex.prayermate.intent.extra.INDEX", -1);

            setTitle(mSubject.getName());

            View calendarView = findViewById(R.id.calendar_fragment);

            PMCaldroidFragment caldroidFragment = new PMCaldroidFragment();
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so one is added: January is 0 and is passed as
            // month 1.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            caldroidFragment.setArguments(args);

            // Resize the calendar container to its content once it has been laid out
            calendarView.getViewTreeObserver().addOnGlobalLayoutListener(CalendarViewTreeObserver);
            // Preselecting the stored time lets an existing event be saved again without touching
            // the calendar.
            if (mEvent != null) {
                mSelectedDate = mEvent.getEventTime();
                caldroidFragment.addSelectedDate(mSelectedDate);
            }

            // Today is passed as the calendar's minimum date; an earlier time on today's date is
            // still caught by the past-time check in saveEvent.
            caldroidFragment.setMinDate(new Date());
            caldroidFragment.setCaldroidListener(getCaldroidListener(caldroidFragment));
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            t.replace(R.id.calendar_fragment, caldroidFragment);
            t.commit();
        }

        // The scroll listener is set up even when there are no extras.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        mLastScrollY = scrollView.getScrollY();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Debounce: the first scroll event schedules one check 100 ms later, and further
                // events are ignored until that check clears the timer.
                if (mScrollTimer == null) {
                    mScrollTimer = new Timer();
                    mScrollTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The keyboard is hidden only if the position really moved since the
                            // last recorded value, and that value is then updated.
                            if (scrollView.getScrollY() != mLastScrollY) {
                                hideKeyboard();
                                mLastScrollY = scrollView.getScrollY();
                            }
                            mScrollTimer = null;
                        }
                    }, 100L);
                }
            }
        });
        enableTitleBackButton();
    }

    /**
     * Resizes the calendar container to the height of the fragment's first child once layout has
     * happened.
     */
    private ViewTreeObserver.OnGlobalLayoutListener CalendarViewTreeObserver =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    View calendarView = findViewById(R.id.calendar_fragment);

                    // Removed before changing the layout params, because the requestLayout below
                    // causes another global layout pass that would otherwise run this again.
                    calendarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();

                    int realHeight = ((ViewGroup) calendarView).getChildAt(0).getHeight();

                    // Five pixels of slack are added, so a 300 px calendar gives a 305 px
                    // container.
                    params.height = realHeight + 5;
                    calendarView.setLayoutParams(params);
                    calendarView.requestLayout();
                }
            };
    /**
     * Fills the form from mEvent; the heading is replaced only when the card has a non-empty
     * title.
     */
    private void setExistingEventDetails() {

        mMarkdown = mEvent.getMarkdown();

        String title = mEvent.getTitle();

        if (title != null && title.length() > 0)
            ((TextView) findViewById(R.id.add_event_heading)).setText(title);

        ((EditText) findViewById(R.id.event_title)).setText(mEvent.getTitle());

        Date t = mEvent.getEventTime();
        TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
        // Deprecated Date getters that return the local-time hour and minute of the stored event.
        timePicker.setCurrentHour(t.getHours());
        timePicker.setCurrentMinute(t.getMinutes());

        ((CheckBox)findViewById(R.id.event_reminder)).setChecked(mEvent.getEventReminder());
    }

    /**
     * Hides the keyboard for whichever view has focus; does nothing if no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.
                INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending scroll check so it does not run after the screen is paused.
        if (mScrollTimer != null) {
            mScrollTimer.cancel();
            mScrollTimer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the card editing menu: the split action is always removed, and delete is shown
        // only when an existing card is being edited.
        getMenuInflater().inflate(R.menu.edit_card_menu, menu);

        menu.removeItem(R.id.action_split_stack);
        if (mEvent == null)
            menu.removeItem(R.id.action_delete);

        else setMenuIconColours(menu);

        return true;
    }

    /**
     * Tints the delete icon with the theme's actionMenuTextColor, falling back to black; mutate
     * keeps the tint from reaching other users of the same drawable.
     */
    private void setMenuIconColours(Menu menu) {
        int[] attrs = new int[]{android.R.attr.actionMenuTextColor};

        int index = 0; // This is the array index of the attribute you want [ min 0 - max attrs.length()-1 ]
        TypedValue tv = new TypedValue();
        int actionBarColor = tv.data;

        TypedArray ta = obtainStyledAttributes(actionBarColor, attrs);

        @ColorInt int colour = ta.getColor(index, Color.BLACK);
        ta.recycle();

        Drawable icon = menu.findItem(R.id.action_delete).getIcon();
        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                saveEvent();
                return true;
            case R.id.action_delete:
                openDeleteMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Asks for confirmation; the card is deleted only from the positive button, and cancel just
     * closes the dialog.
     */
    private void openDeleteMenu() {

        getPrayerMateApplication().analyticsEvent("Edit_card_Delete");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Delete_subject_confirm_body))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.PMode_Card_Delete_from_pack),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                deleteEvent();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Deletes the current card and finishes with result code 2, which callers can tell apart from
     * RESULT_OK after a save; nothing happens when mEvent is null.
     */
    private void deleteEvent() {

        getPrayerMateApplication().analyticsEvent("Delete_Card");

        if (mEvent != null) {
            // The id is read before delete so it can still be returned to the caller.
            Long id = mEvent.getId();
            mEvent.delete();
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_UID, id);
            intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);
            setResult(2, intent);
            Log.v(TAG, "finishing with intent: " + intent.toString());
            // Reminders are rescheduled once the card is gone, before the screen finishes.
            AlarmReceiver.rescheduleReminders(this.getBaseContext());
            finish();
        }
    }

    /**
     * Checks run in order (title, then date, then not in the past); each failure shows a toast and
     * returns without saving anything.
     */
    private void saveEvent() {

        EditText t = (EditText) findViewById(R.id.event_title);
        if (t.getText().length() == 0) {
            Toast toast = Toast.makeText(this, R.string.Create_from_list_Row_placeholder, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        if (mSelectedDate == null) {
            Toast toast = Toast.makeText(this, R.string.Date_Validation_empty, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);

        // Working on a copy leaves mSelectedDate unchanged if validation fails and the user picks
        // again.
        Date time = (Date) mSelectedDate.clone();
        time.setHours(timePicker.getCurrentHour());
        time.setMinutes(timePicker.getCurrentMinute());

        Log.v(TAG, "Event time is " + time);

        // A one-minute margin: at 10:30:40 the cut-off is 10:29:40, so an event at 10:30 passes,
        // while 10:29 is rejected.
        Date oneMinAgo = PMDateHelper.minutesAgo(1L);
        if (time.before(oneMinAgo)) {
            Toast toast = Toast.makeText(this, R.string.Event_reminder_Must_not_be_past, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // In edit mode the existing card is updated; otherwise a new card is created in the
        // "events" group at the subject's event ordering.
        Card event = mEvent;
        if (event == null) {
            event = Card.createCardForSubject(this, mSubject,
                    mSubject.getEventStackOrdering(this));
            event.setStackGroup("events");
            if (mMarkdown)
                event.setMarkdown(true);
        }

        Intent intent = new Intent();
        event.setEventTime(time);
        event.setTitle(t.getText().toString());
        event.setEventReminder(((CheckBox)findViewById(R.id.event_reminder)).isChecked());
        // The card is written before its id is read into the result intent.
        event.update();
        intent.putExtra(Intent.EXTRA_UID, event.getId());
        intent.putExtra("net.dravodex.prayermate.intent.extra.INDEX", mStackIndex);

        setResult(RESULT_OK, intent);
        AlarmReceiver.rescheduleReminders(this.getBaseContext());
        finish();
    }


    /**
     * Keeps at most one selected date in the calendar and mirrors it into mSelectedDate.
     */
    private CaldroidListener getCaldroidListener(PMCaldroidFragment caldroidFragment) {
        return new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

                // Clearing first makes the calendar act as a single-date picker.
                caldroidFragment.clearSelectedDates();
                caldroidFragment.addSelectedDate(date);
                mSelectedDate = date;
                caldroidFragment.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {

            }
        };
    }

}
