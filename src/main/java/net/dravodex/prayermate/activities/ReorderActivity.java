/*
 * Lets the user drag rows to reorder either all visible categories or the subjects of one
 * category, chosen by the "cid" extra. getItems builds the row list and the parallel mObjects list
 * together, and each grabber row's value is its index into mObjects. While a row is dragged,
 * SimpleItemTouchHelperCallback forwards each step to ReorderListAdapter.onItemMove, which
 * renumbers orderings in memory only. When the drag ends, onMoveComplete writes every object to
 * the database. In subject mode, extra rows sort, shuffle or mark the category as ordered, and
 * each of these rebuilds the rows through refreshAdapter.
 */
package net.dravodex.prayermate.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.ORMOrderedObject;
import net.dravodex.prayermate.orm.Subject;

public class ReorderActivity extends PMActivity
		implements Item2.OnStartDragListener {

	protected boolean mReorderingCategories;
	protected Category mSelectedCategory;
	protected List<ORMOrderedObject> mObjects;

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Runs on every stop, on top of the invalidations done after each sort, shuffle or
		// ordered-list change.
		MainActivity.invalidateMainSession();
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_recycler);

		mRecyclerView = findViewById(R.id.recycler_view);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null){
			bundle = new Bundle();
		}
		// getLong returns 0 when the key is absent, including for the empty bundle made above, so
		// cid is never null here. Any nonzero id selects subject mode; 0 selects category mode.
		Long cid = bundle.getLong("cid");

		if(cid!=null && cid!=0){
			Log.v("pm", "Reordering subjects");
			mReorderingCategories = false;
			// getItems checks this for null and then builds only the heading row.
			mSelectedCategory = Category.getCategory(cid);
		}
		else{
			Log.v("pm", "Reordering categories");
			mReorderingCategories = true;
		}

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// list adapter contains drag handles and suppress auto scrolling
		mRecyclerView.setNestedScrollingEnabled(false);

		// getItems must run after the mode is set, because it reads mReorderingCategories and
		// mSelectedCategory and also refills mObjects.
		mAdapter = new ReorderListAdapter(getItems(), this);
		mRecyclerView.setAdapter(mAdapter);

		// The callback lets only grabber rows be dragged and reports the end of each drag back to
		// the adapter.
		final ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mRecyclerView);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Each row is given items.size() as its position. Example with three subjects: heading at 0,
	 * grabbers at 1 to 3 with values 0 to 2, separator at 4, sort at 5, shuffle at 6, ordered
	 * switch at 7.
	 */
	private ArrayList<Item2> getItems(){
		ArrayList<Item2> items = new ArrayList<>();

		String label = getString(mReorderingCategories ? R.string.reorder_categories : R.string.Reorder_subjects_Subject_order);

		Item2 item = new Item2(label, items.size(), R.id.view_type_item_with_label);
		items.add(item);

		if(mReorderingCategories){
			mObjects = new ArrayList<>();
			List<Category> categories = Category.getVisibleCategories();

			for(int i = 0; i < categories.size(); i++){
				mObjects.add(categories.get(i));

				final Item2 currItem = new Item2(categories.get(i).getName(), items.size(), R.id.view_type_item_with_grabber);
				// Rows move but value stays fixed, so onItemMove can still find the object behind
				// a row after it has been dragged.
				currItem.value = i;
				items.add(currItem);
			}
		}
		else{
			// With no category or no subjects, only the heading row is returned and mObjects is
			// not reassigned.
			if(mSelectedCategory != null && mSelectedCategory.getSubjects() != null){
				mObjects = new ArrayList<>();

				List<Subject> subjects = mSelectedCategory.getSubjects();
				for(int i = 0; i < subjects.size(); i++){
					mObjects.add(subjects.get(i));

					final Item2 currItem = new Item2(subjects.get(i).getName(), items.size(), R.id.view_type_item_with_grabber);
					currItem.value = i;
					items.add(currItem);
				}

				Item2 sepItem = new Item2(
						getString(R.string.Reorder_items_heading),
						items.size(),
						R.id.view_type_separator);

				items.add(sepItem);

				Item2 sortItem = new Item2(
						getString(R.string.Reorder_items_sort_alphabetically),
						items.size(),
						R.id.view_type_item);

				sortItem.iconName = "sortascending";
				sortItem.iconType = Item2.IconType.Drawable;
				sortItem.onClick = new Item2.OnItemClickedListener() {
					@Override
					public void OnClick(int position, View view) {
						if(mSelectedCategory!=null){
							getPrayerMateApplication().analyticsEvent("Sort_items_alphabetically");
							// Rebuilding the rows afterwards re-reads getSubjects, so the rows and
							// mObjects follow the new order.
							mSelectedCategory.sortSubjects();
							MainActivity.invalidateMainSession();
							refreshAdapter();
						}
					}
				};
				items.add(sortItem);

				Item2 shuffleItem = new Item2(
						getString(R.string.Reorder_items_shuffle),
						items.size(),
						R.id.view_type_item);

				shuffleItem.iconName = "shuffle";
				shuffleItem.iconType = Item2.IconType.Drawable;
				shuffleItem.onClick = new Item2.OnItemClickedListener() {
					@Override
					public void OnClick(int position, View view) {
						if(mSelectedCategory!=null){
							getPrayerMateApplication().analyticsEvent("Shuffle_items");
							mSelectedCategory.shuffleSubjects();
							MainActivity.invalidateMainSession();
							refreshAdapter();
						}
					}
				};
				items.add(shuffleItem);

				Item2 sortOrdered = new Item2(
						getString(R.string.Reorder_items_Ordered_list),
						items.size(),
						R.id.view_type_item_with_switch);
				// A null or false IsOrdered shows the switch off; only Boolean.TRUE gives 1.
				sortOrdered.value = (Boolean.TRUE == mSelectedCategory.getIsOrdered()) ? 1 : 0;
				sortOrdered.iconName = "sortascending";
				sortOrdered.iconType = Item2.IconType.Drawable;
				sortOrdered.dialogIconName = "question";
				sortOrdered.dialogStr = getString(R.string.Ordered_list_help_text);
				// The switch sets the flag to its new state, while a click on the row toggles it;
				// both paths end in setIsOrderedList.
				sortOrdered.onCheckedChangeListener =  new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (mSelectedCategory != null) {
							setIsOrderedList(isChecked);
						}
					}
				};
				sortOrdered.onClick = new Item2.OnItemClickedListener() {
					@Override
					public void OnClick(int position, View view) {
						if(mSelectedCategory!=null){
							toggleIsOrderedList();
						}
					}
				};
				items.add(sortOrdered);

			}
		}

		return items;
	}

	/**
	 * Saves the flag and rebuilds the rows, which re-reads IsOrdered for the switch.
	 */
	protected void setIsOrderedList(boolean isOrderedList) {
		mSelectedCategory.setIsOrdered(isOrderedList);
		mSelectedCategory.update();
		MainActivity.invalidateMainSession();
		refreshAdapter();
	}

	protected void toggleIsOrderedList() {
		Boolean isOrderedList = mSelectedCategory.getIsOrdered();
		// An unset flag counts as false, so toggling it turns it on.
		isOrderedList = isOrderedList == null ? false : isOrderedList;

		setIsOrderedList(!isOrderedList);
	}

	/**
	 * Replaces the adapter's rows with a fresh list, which also rebuilds mObjects.
	 */
	protected void refreshAdapter(){
		mAdapter.setItems(getItems());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_details, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_done) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected class ReorderListAdapter extends RecyclerListAdapter implements ItemTouchHelperAdapter {

		public ReorderListAdapter(ArrayList<Item2> items, Item2.OnStartDragListener startDragListener) {
			super(items, startDragListener);
		}

		@Override
		public void onItemMove(int fromPosition, int toPosition) {
			if (fromPosition == toPosition) {
				return;
			}

			// Position 0 holds the heading, so moves onto it are ignored and the heading stays
			// first.
			if (toPosition > 0) {
				Item2 fromTemp = mItems.get(fromPosition);

				// move the item, then renumber the ordering of every grabber row in list order
				mItems.remove(fromTemp);
				// Example: heading, A(0), B(1), C(2); moving C from 3 to 1 gives heading, C, A, B
				// with orderings C=0, A=1, B=2.
				mItems.add(toPosition, fromTemp);

				// Counts only grabber rows, so orderings are contiguous from 0 whatever
				// non-grabber rows lie between them.
				int curPos = 0;
				for (int i = 0; i < mAdapter.getItemCount(); i++) {
					Item2 currItem = mItems.get(i);

					if (currItem.itemViewType == R.id.view_type_item_with_grabber) {
						int valuePos = currItem.value;

						// Rows whose value falls outside mObjects get no ordering.
						if (valuePos>=0 && valuePos<mObjects.size()) {
							ORMOrderedObject obj = mObjects.get(valuePos);
							// Only the ordering changes; each subject keeps its own scheduling
							// timestamp.
							obj.setOrdering(curPos++);
						}
					}
				}

				// Sent after the list has changed so the RecyclerView animates the move it already
				// holds.
				notifyItemMoved(fromPosition, toPosition);
			}
		}

		@Override
		public void onItemDismiss(int position) {		}

		@Override
		public void onMoveComplete() {
			Log.v("Reorder", "onMoveComplete - updating database");
			// save sort order to db
			if(getSyncManager()!=null)getSyncManager().startConcatenatingUpdates();
			for (ORMOrderedObject obj : mObjects) {
				obj.update();
			}
			if(mSelectedCategory != null){
				mSelectedCategory.resetSubjects();
			}

			if(getSyncManager()!=null)getSyncManager().stopConcatenatingUpdates();
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder holder){
		// Starts a drag from a row's handle; a long press also starts one.
		mItemTouchHelper.startDrag(holder);
	}

	public static class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

		private final ItemTouchHelperAdapter mAdapter;
		/**
		 * Holds the previous action state so a change from drag to idle can be detected.
		 */
		private int mActionState;

		public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
			mAdapter = adapter;
			mActionState = 0;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			int itemViewType = viewHolder.getItemViewType();

			// Heading, separator and action rows get no movement flags and cannot be dragged.
			if (itemViewType != R.id.view_type_item_with_grabber)
				return 0;

			int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			// Returns true even when onItemMove ignores the move, for example a move to position
			// 0.
			mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);

			// A drag has ended only when the state goes from drag to idle, so the save runs once
			// per drag rather than on every move.
			if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
				if(mActionState == ItemTouchHelper.ACTION_STATE_DRAG){
					onMoveComplete();
				}
			}

			mActionState = actionState;
		}

		protected void onMoveComplete(){
			mAdapter.onMoveComplete();
		}
	}

	/**
	 * Lets the touch callback drive any adapter that can move rows and report the end of a drag.
	 */
	public interface ItemTouchHelperAdapter {
		void onItemMove(int fromPosition, int toPosition);
		void onMoveComplete();
		void onItemDismiss(int position);
	}

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private ReorderListAdapter mAdapter;
	protected ItemTouchHelper mItemTouchHelper;

}
