/*
 * Lets the user pick days of the week, held as a seven-bit mask, and returns them as scheduling
 * mode 1. Bit 0 stands for Sunday, the first name from DateFormatSymbols.getWeekdays, and bit 6
 * stands for Saturday. Switches and row taps both flip bits through setEnabled, which rebuilds the
 * rows from the mask. A mask with every day set is refused; the user is offered priority
 * Subject.kPriorityEveryTime with mode 0 instead.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.orm.Subject;

public class DayOfWeekScheduleActivity extends PMListActivity {

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	RowsAdapter2 mAdapter;
	/**
	 * Bit n set means the day at getWeekdays index n+1 is chosen. Monday and Wednesday set bits 1
	 * and 3, giving a mask of 10.
	 */
	Integer dayOfTheWeekMask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		//init data
		if (bundle == null) {
			// Without extras there is no mask to edit, so the screen closes at once.
			finish();
			return;
		}
		// getInt returns 0 when "dayOfTheWeek" is absent, so no day starts selected.
		dayOfTheWeekMask = bundle.getInt("dayOfTheWeek");

		mAdapter = new RowsAdapter2(this, getItems());
		setListAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_details, menu);
		return true;
	}

	@Override
	protected boolean hasHomeButton() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			case R.id.action_done:
				Log.v("pm", "day of week done pressed");
				confirmSelection();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	void confirmSelection() {
		if(dayOfTheWeekMask == 0) {
			Toast.makeText(this, getString(R.string.Day_of_week_Validation_empty), Toast.LENGTH_LONG).show();
		} else if (dayOfTheWeekMask == 127) {
			// every day selected: offer the every-time priority instead
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 127 is the mask with all seven bits set. The dialog lets the user swap the full week
			// for the every-time priority, or cancel and keep editing.
			builder.setTitle(getString(R.string.Day_of_week_Invalid_option))
					.setMessage(getString(R.string.Day_of_week_Validation_full))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.Day_of_week_Enable_every_time), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							setEveryTimePriority();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			if(getIntent().getExtras().containsKey("subjectId")) {
				Subject s = Subject.getSubject(this, getIntent().getExtras().getLong("subjectId"));
				s.setDayOfTheWeekMask(dayOfTheWeekMask);
				s.setSchedulingMode(1);
				finish();
			}

			Bundle bundle = new Bundle();
			bundle.putInt("schedulingMode", 1);
			bundle.putInt("dayOfTheWeek", dayOfTheWeekMask);
			Intent intent = new Intent();
			
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	void setEveryTimePriority() {
		// Ends with scheduling mode 0 and the every-time priority instead of a mask.
		Bundle bundle = new Bundle();
		bundle.putInt("schedulingMode", 0);
		bundle.putInt("priority", Subject.kPriorityEveryTime);
		Intent intent = new Intent();
		
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions 0 to 6 map straight to bits 0 to 6, in the same order getItems uses.
		toggleEnabled(position);
	}
	
	public void toggleEnabled(int day) {
		setEnabled(day, !isDayEnabled(day));
	}
	
	public boolean isDayEnabled(int day) {
		// Testing the AND result for a positive value works because day stays between 0 and 6.
		return ((1<<day)&dayOfTheWeekMask) > 0;
	}
	
	public void setEnabled(int day, boolean enabled) {
		if(enabled) {
			dayOfTheWeekMask |= (1<<day);
		} else {
			// Clearing ANDs with the complement, so only that one bit drops; clearing day 1 from
			// 10 leaves 8.
			dayOfTheWeekMask &= (~(1<<day));
		}
		
		//update list
		mAdapter.clear();
		mAdapter.addAllItems(getItems());
		mAdapter.notifyDataSetChanged();
	}
	
	private ArrayList<Item2> getItems() {
		ArrayList<Item2> items = new ArrayList<>();
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
		// getWeekdays is indexed by the Calendar day constants, which start at 1. So index 0 is
		// skipped, and row i shows days[i] while using bit i-1.
		String[] days = dateFormatSymbols.getWeekdays();
		
		for (int i = 1; i <= 7; i++) {
			final int day = i;
			final int id = items.size();
			
			Item2 item = new Item2(days[day], id, Item2.EditItemType.ItemWithSwitch);
			item.value = isDayEnabled(day-1) ? 1: 0;
			item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setEnabled(day-1, isChecked);
				}
			};
			
			items.add(item);
		}
		
		return items;
	}
}
