package net.dravodex.prayermate.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dravodex.prayermate.AlarmReceiver;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.databinding.SetAlarmBinding;
import net.dravodex.prayermate.orm.Reminder;

/**
 * The daily prayer reminders: one row per stored Reminder, showing its time and days, and a row
 * to add one. Tapping a reminder edits it in the set_alarm dialog, which can also delete it. Every
 * change re-arms the alarms through AlarmReceiver.
 *
 * Days use AlarmReceiver's mask: day d of Calendar.DAY_OF_WEEK (1 = Sunday) is bit (2 << d), so
 * Sunday is 4 and every day is AlarmReceiver.MASK_EVERY_DAY.
 */
public class RemindersActivity extends PMListActivity {

    /**
     * New reminders start at 7:30 on every day, the time of the devotional reminder.
     */
    private static final int DEFAULT_HOUR = 7;
    private static final int DEFAULT_MINUTE = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.Manage_reminders_title));

        mAdapter = new RowsAdapter2(this, getItems());
        setListAdapter(mAdapter);
    }

    @Override
    protected void refreshAdapter() {
        mAdapter.clear();
        mAdapter.addAllItems(getItems());
        mAdapter.notifyDataSetChanged();
    }

    private List<Item2> getItems() {
        ArrayList<Item2> items = new ArrayList<>();
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);

        for (final Reminder reminder : Reminder.getReminders(this)) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, reminder.getHour());
            time.set(Calendar.MINUTE, reminder.getMinute());

            Item2 item = new Item2(timeFormat.format(time.getTime()), items.size(), Item2.EditItemType.ItemWithLabel);
            item.edit = describeDays(reminder.getDayOfTheWeekMask());
            item.iconName = "alarm";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    showReminderEditor(reminder);
                }
            };
            items.add(item);
        }

        Item2 addItem = new Item2(getString(R.string.Reminders_add_reminder), items.size(), Item2.EditItemType.Item);
        addItem.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                showReminderEditor(null);
            }
        };
        items.add(addItem);
        return items;
    }

    /**
     * Short day names in week order, e.g. "Mon, Wed, Fri". A null or empty mask means every day.
     */
    private String describeDays(Integer mask) {
        int days = (mask == null || mask == 0) ? AlarmReceiver.MASK_EVERY_DAY : mask;
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        StringBuilder description = new StringBuilder();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if ((days & (2 << day)) != 0) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(dayNames[day]);
            }
        }
        return description.toString();
    }

    /**
     * Edits reminder, or a new one when it is null; the Reminder row is created only when the user
     * sets it. Existing reminders can also be deleted from here.
     */
    private void showReminderEditor(final Reminder reminder) {
        final SetAlarmBinding binding = SetAlarmBinding.inflate(getLayoutInflater());
        final ToggleButton[] dayButtons = getDayButtons(binding);

        int hour = reminder != null ? reminder.getHour() : DEFAULT_HOUR;
        int minute = reminder != null ? reminder.getMinute() : DEFAULT_MINUTE;
        Integer mask = reminder != null ? reminder.getDayOfTheWeekMask() : null;
        int days = (mask == null || mask == 0) ? AlarmReceiver.MASK_EVERY_DAY : mask;

        binding.timePicker1.setIs24HourView(DateFormat.is24HourFormat(this));
        binding.timePicker1.setCurrentHour(hour);
        binding.timePicker1.setCurrentMinute(minute);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            dayButtons[day - Calendar.SUNDAY].setChecked((days & (2 << day)) != 0);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(binding.getRoot())
                .setNegativeButton(getString(R.string.cancel), null);
        if (reminder != null) {
            builder.setNeutralButton(getString(R.string.Settings_Delete_category_action), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPrayerMateApplication().analyticsEvent("Delete_reminder");
                    reminder.delete();
                    remindersChanged();
                }
            });
        }
        final AlertDialog dialog = builder.create();

        binding.btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newMask = 0;
                for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                    if (dayButtons[day - Calendar.SUNDAY].isChecked()) {
                        newMask |= (2 << day);
                    }
                }
                // A reminder with no days would never ring, so nothing is saved until one is on.
                if (newMask == 0) {
                    return;
                }
                Reminder target = reminder;
                if (target == null) {
                    getPrayerMateApplication().analyticsEvent("Add_reminder");
                    target = Reminder.createReminder(RemindersActivity.this);
                }
                target.setHour(binding.timePicker1.getCurrentHour());
                target.setMinute(binding.timePicker1.getCurrentMinute());
                target.setDayOfTheWeekMask(newMask);
                target.update();
                dialog.dismiss();
                remindersChanged();
            }
        });

        dialog.show();
    }

    /**
     * Sunday first, as Calendar numbers the days.
     */
    private ToggleButton[] getDayButtons(SetAlarmBinding binding) {
        return new ToggleButton[]{
                binding.buttonDaySunday,
                binding.buttonDayMonday,
                binding.buttonDayTuesday,
                binding.buttonDayWednesday,
                binding.buttonDayThursday,
                binding.buttonDayFriday,
                binding.buttonDaySaturday
        };
    }

    private void remindersChanged() {
        AlarmReceiver.rescheduleReminders(this);
        refreshAdapter();
    }
}
