/*
 * Offers two choices, change or remove the passcode, and reports the choice to the calling screen
 * instead of acting on it. Each row's click handler sets RESULT_OK with one boolean set to true,
 * "change" or "remove", and then finishes. Any action-bar item cancels with RESULT_CANCELED and no
 * data.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;

public class EditPasscodeActivity extends PMListActivity {

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new RowsAdapter2(this, getItems());
		setListAdapter(mAdapter);
	}

	private ArrayList<Item2> getItems() {
		ArrayList<Item2> items = new ArrayList<>();
		// Row ids come from the list size, so the change row is 0 and the remove row is 1.
		Item2 itemChange = new Item2(getString(R.string.Passcode_change_passcode), items.size(), Item2.EditItemType.Item);
		itemChange.onClick = new Item2.OnItemClickedListener() {
			
			@Override
			public void OnClick(int position, View view) {
				changePasscode();
			}
		};
		items.add(itemChange);
		Item2 itemRemove = new Item2(getString(R.string.Passcode_remove_passcode), items.size(), Item2.EditItemType.Item);
		itemRemove.onClick = new Item2.OnItemClickedListener() {
			
			@Override
			public void OnClick(int position, View view) {
				removePasscode();
			}
		};
		items.add(itemRemove);
		
		return items;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.passcode_settings, menu);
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
			
			default:
				// Every menu item lands here whatever its id, so the menu serves only as a way
				// out.
				setResult(Activity.RESULT_CANCELED, null);
				finish();
				return true;
		}
	}
	
	public void changePasscode() {
		Bundle bundle = new Bundle();
		// Only the "change" key is put, so the caller can tell the two outcomes apart by which key
		// the extras hold.
		bundle.putBoolean("change", true);
		Intent intent = new Intent();
		
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void removePasscode() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("remove", true);
		Intent intent = new Intent();
		
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
