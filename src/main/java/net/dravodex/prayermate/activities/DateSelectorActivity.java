/*
 * Lets the user pick one or several calendar dates, then either returns them to the caller or
 * writes them onto a Subject. Dates come in and go out as "yyyy-MM-dd HH:mm:ss" strings under the
 * "dates" extra, converted by the static parse and encode helpers. onCreate loads them into the
 * dates field and the calendar fragment, and the listener keeps both in step as days are tapped. A
 * single tap in single-select mode ends the screen, and so does confirmSelection in multi-select
 * mode.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.dravodex.prayermate.PMCaldroidFragment;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.orm.Subject;

public class DateSelectorActivity extends PMFragmentActivity {

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Working selection shared by the calendar listener, the menu handlers and confirmSelection.
	 * It stays null until onCreate fills it.
	 */
	ArrayList<Date> dates;
	
	/**
	 * Unparseable strings are dropped instead of failing the whole list, and a null list gives an
	 * empty one, so callers always get a list back.
	 */
	public static ArrayList<Date> parseDateStrings(ArrayList<String> date) {
		ArrayList<Date> outcome = new ArrayList<>();
		if(date != null) {
			for (String dateString : date) {
				Date d = parseDateString(dateString);
				if(d!=null) {
					outcome.add(d);
				}
			}
		}
		return outcome;
	}
	public static Date parseDateString(String dateString) {
		try {
			// A new formatter is made on each call. The pattern keeps seconds but not
			// milliseconds, so a Date that is encoded and parsed back loses its milliseconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date d = df.parse(dateString);
			return d;
		} catch (ParseException e) {
			Log.v("pm", "Could not parse date " + dateString);
		}
		return null;
	}
	public static ArrayList<String> encodeDateStrings(ArrayList<Date> dates) {
		ArrayList<String> outcome = new ArrayList<>();
		if(dates != null) {
			for (Date date:dates) {
				String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
				outcome.add(s);
			}
		}
		return outcome;
	}
	/**
	 * Wraps one date as a one-element list in the same format as encodeDateStrings; a null date
	 * gives an empty list.
	 */
	public static ArrayList<String> encodeDateString(Date date) {
		ArrayList<String> outcome = new ArrayList<>();
		if(date != null) {
			String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
			outcome.add(s);
		}
		return outcome;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.date_selector);

		Bundle extras = getIntent().getExtras();
		// An empty bundle stands in for missing extras, so the reads below return defaults:
		// isSingleSelect is false, which means multi-select, and there are no dates.
		if(extras == null) {
			extras = new Bundle();
		}
		boolean singleSelect = extras.getBoolean("isSingleSelect");

		if(dates == null) {
			dates = parseDateStrings(extras.getStringArrayList("dates"));
		}

		final PMCaldroidFragment caldroidFragment = new PMCaldroidFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so March comes back as 2 and is passed as 3.
		args.putInt("month", cal.get(Calendar.MONTH)+1);
		args.putInt("year", cal.get(Calendar.YEAR));
		caldroidFragment.setArguments(args);
		
		for (Date date : dates) {
			caldroidFragment.addSelectedDate(date);
		}

		// Makes today the earliest date the calendar offers.
		caldroidFragment.setMinDate(new Date());

		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Single-select replaces the one selection and ends the screen at once, with no
				// Done step. When "subjectId" and "autoArchive" are both present, the tapped date
				// also becomes that Subject's auto-archive date.
				if(singleSelect) {
					caldroidFragment.clearSelectedDates();
					dates.clear();
					caldroidFragment.addSelectedDate(date);
					dates.add(date);
					if(getIntent().getExtras().containsKey("subjectId") && getIntent().getExtras().containsKey("autoArchive")) {
						Subject s = Subject.getSubject(getApplicationContext(), getIntent().getExtras().getLong("subjectId"));
						s.setAutoArchiveDate(dates.get(0));
						s.update();
						finish();
					}
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("dates", encodeDateStrings(dates));
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// Multi-select toggles the tapped day in both the fragment and the dates list,
					// then redraws so the highlight matches the list.
					if(caldroidFragment.isDateSelected(date)) {
						caldroidFragment.removeSelectedDate(date);
						dates.remove(date);
					} else {
						caldroidFragment.addSelectedDate(date);
						dates.add(date);
					}
					caldroidFragment.refreshView();
				}
			 }

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() { }

		};

		caldroidFragment.setCaldroidListener(listener);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar_fragment, caldroidFragment);
		t.commit();	
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A caller may pass "menuResource" to replace the default edit_details menu.
		int resource = getIntent().getIntExtra("menuResource", R.menu.edit_details);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(resource, menu);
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
			case R.id.menu_cancel_item:
				Log.v("pm", "Cancel date selection");
				finish();
				return true;

			case R.id.action_noautoarchive:
				// Clears the named Subject's auto-archive date and returns a null "dates" list,
				// which lets the caller tell that no date was chosen.
				if(getIntent().getExtras().containsKey("subjectId")) {
					Subject s = Subject.getSubject(this, getIntent().getExtras().getLong("subjectId"));
					s.setAutoArchiveDate(null);
					s.update();
					finish();
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dates", null);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return true;
			case R.id.action_done:
				Log.v("pm", "day of month done pressed");
				confirmSelection();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	void confirmSelection() {
		// An empty selection only shows a toast and leaves the screen open.
		if(dates.size() == 0) {
			Toast.makeText(this, getString(R.string.Date_Validation_empty), Toast.LENGTH_LONG).show();
		} else {
			if(getIntent().getExtras().containsKey("subjectId")) {
				Subject s = Subject.getSubject(this, getIntent().getExtras().getLong("subjectId"));
				// In auto-archive mode only the first date in the list is used. Otherwise the
				// whole list becomes the Subject's dates, with scheduling mode 2.
				if(getIntent().getExtras().containsKey("autoArchive")) {
					s.setAutoArchiveDate(dates.get(0));
				} else {
					s.setDates(this, dates);
					s.setSchedulingMode(2);
				}
				s.update();
				finish();
			}
			Bundle bundle = new Bundle();
			// The result carries mode 2, the same number stored on the Subject for a date list,
			// together with the encoded dates.
			bundle.putInt("schedulingMode", 2);
			bundle.putStringArrayList("dates", encodeDateStrings(dates));
			Intent intent = new Intent();
			
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
