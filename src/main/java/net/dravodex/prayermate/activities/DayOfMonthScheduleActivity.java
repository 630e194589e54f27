/*
 * Lets the user switch days 1 to 31 of the month on and off and returns the chosen days as
 * scheduling mode 3. The daysOfMonth set is the only state. Every switch change or row tap goes
 * through setEnabled, which rebuilds all 31 rows from the set so the list mirrors it.
 * confirmSelection turns the set into a sorted list for the caller and, when "subjectId" is given,
 * for that Subject.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.orm.Subject;

public class DayOfMonthScheduleActivity extends PMListActivity {

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Chosen day numbers. Because this is a set, enabling the same day twice leaves a single
	 * entry.
	 */
	HashSet<Integer> daysOfMonth;
	RowsAdapter2 mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		//initData
		daysOfMonth = new HashSet<>();
		// Missing extras, or a missing "daysOfMonth" list, start the screen with nothing selected.
		if(bundle != null) {
			ArrayList<Integer> dom = bundle.getIntegerArrayList("daysOfMonth");
			if(dom == null) {
				dom = new ArrayList<>();
			}
			daysOfMonth.addAll(dom);
		}
		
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
				Log.v("pm", "day of month done pressed");
				confirmSelection();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	void confirmSelection() {
		// With no days chosen, a toast is shown and the screen stays open.
		if(daysOfMonth.size() == 0) {
			Toast.makeText(this, getString(R.string.Day_of_month_Validation_empty), Toast.LENGTH_LONG).show();
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("schedulingMode", 3);
			ArrayList<Integer> domList = new ArrayList<>();
			// Walking from 1 to 31 both sorts the output and drops anything outside that range; a
			// set of {15, 3} gives [3, 15].
			for (int day = 1; day <= 31; day++) {
				if(daysOfMonth.contains(day)) {
					domList.add(day);
				}
			}
			
			if(getIntent().hasExtra("subjectId")) {
				Subject s = Subject.getSubject(this, getIntent().getExtras().getLong("subjectId"));
				s.setDaysOfMonth(this, domList);
				s.setSchedulingMode(3);
				finish();
			}
			
			bundle.putIntegerArrayList("daysOfMonth", domList);
			Intent intent = new Intent();
			
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Each row's onClick toggles its day, so tapping the row label works like flipping its
		// switch.
		Item2 item = (Item2) l.getAdapter().getItem(position);
		if(item==null)
			return;
		if(item.onClick != null) {
			item.onClick.OnClick(position, v);
		}
	}
	
	public boolean isDayEnabled(int day) {
		return daysOfMonth.contains(day);
	}

	public void setEnabled(int day, boolean enabled) {
		if(enabled) {
			daysOfMonth.add(day);
		} else {
			daysOfMonth.remove(day);
		}
		// The whole list is rebuilt instead of updating one row, which keeps every switch value
		// tied to the set.
		mAdapter.clear();
		mAdapter.addAllItems(getItems());
		mAdapter.notifyDataSetChanged();
	}

	public void toggleEnabled(int day) {
		setEnabled(day, !isDayEnabled(day));
	}
	
	private ArrayList<Item2> getItems() {
		ArrayList<Item2> items = new ArrayList<>();
		for (int i = 1; i <= 31; i++) {
			final int day = i;
			// The row id counts from 0 while the label counts from 1, so day 1 gets id 0.
			final int id = items.size();
			Item2 item = new Item2("" + day, id, Item2.EditItemType.ItemWithSwitch);
			item.value = isDayEnabled(day) ? 1: 0;
			item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setEnabled(day, isChecked);
				}
			};
			item.onClick = new Item2.OnItemClickedListener() {
				
				@Override
				public void OnClick(int position, View view) {
					toggleEnabled(day);
				}
			};
			
			items.add(item);
		}
		
		return items;
	}
}
