/*
 * Shows every visible Category in a RecyclerView that supports drag-to-reorder, and turns taps
 * into app-local "jumpToList" broadcasts carrying either a category id or an "add" flag. A search
 * box shares the header area with a title label and an add button. showSearchBox and hideSearchBox
 * animate between the two states with one AnimatorSet at a time, and setSearchStatus applies the
 * final visibilities. While the fragment is resumed, a receiver listens for a cancelSearch
 * broadcast and hides the search box. Whether search was open is saved in the instance state and
 * restored on the next onCreateView.
 */
package net.dravodex.prayermate.slides;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.lists.ListsAdapter;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;

public class ListIndexFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.all_lists_fragment, container, false);

        // Restores the search layout directly, without animation, when the saved state says the
        // search box was visible.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("is_searching", false)) {
                setSearchStatus(rootView, true);
            }
        }

        RecyclerView lvCategories = rootView.findViewById(R.id.lists_overview_recycler);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // The adapter is seeded once from Category.getVisibleCategories(). A tap sends the
        // category id under "cid" to the current package only, so no other app can receive it.
        final ListsAdapter adapter = new ListsAdapter(Category.getVisibleCategories(), new ListsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Category category) {
                Bundle args = new Bundle();
                args.putLong("cid", category.getId());

                Intent messageIntent = new Intent("net.dravodex.prayermate.jumpToList");
                messageIntent.setPackage(getContext().getPackageName());
                messageIntent.putExtras(args);
                getActivity().sendBroadcast(messageIntent);
            }
        }, this.getSyncManager());
        lvCategories.setAdapter(adapter);
        lvCategories.setLayoutManager(layoutManager);

        // The same adapter serves as the ItemTouchHelperAdapter, so drag steps reported by the
        // callback reorder the data the list displays.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(lvCategories);

        adapter.notifyDataSetChanged();

        final TextView listsHint = rootView.findViewById(R.id.lists_hint);
        // In onboarding mode the hint stays visible and the add button is restyled to lead the
        // user into setting up lists.
        boolean shouldAttachToAddButton = OnboardingUtils.isOnboardingMode(getContext());
        if (!shouldAttachToAddButton) {
            listsHint.setVisibility(View.GONE);
        }

        // The fading edge is enabled only on API 24 and above (SDK_INT > 23).
        if (Build.VERSION.SDK_INT > 23) {
            lvCategories.setVerticalFadingEdgeEnabled(true);
        } else {
            lvCategories.setVerticalFadingEdgeEnabled(false);
        }

        ExtendedFloatingActionButton fab = rootView.findViewById(R.id.add_list_button);
        // Right-to-left layout direction puts the arrow icon after the label. Both branches send
        // the same "add" broadcast, so only the button's look depends on onboarding mode.
        if (shouldAttachToAddButton) {
            fab.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            fab.setText(getString(R.string.Setup_my_lists).toUpperCase());
            fab.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.baseline_keyboard_arrow_right_black_24dp));
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putBoolean("add", true);
                    Intent messageIntent = new Intent("net.dravodex.prayermate.jumpToList");
                    messageIntent.setPackage(getContext().getPackageName());
                    messageIntent.putExtras(args);
                    getActivity().sendBroadcast(messageIntent);
                }
            });
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle args = new Bundle();
                    args.putBoolean("add", true);
                    Intent messageIntent = new Intent("net.dravodex.prayermate.jumpToList");
                    messageIntent.setPackage(getContext().getPackageName());
                    messageIntent.putExtras(args);
                    getActivity().sendBroadcast(messageIntent);
                }
            });
        }

        return rootView;
    }

    /**
     * Stores whether the search box is visible under "is_searching", the key onCreateView reads
     * back.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (getSearchBox() != null) {
            savedInstanceState.putBoolean("is_searching", getSearchBox().getVisibility() == View.VISIBLE ? true : false);
        }
    }

    private android.widget.EditText getSearchBox() {
        return getSearchBox(getView());
    }

    private android.widget.EditText getSearchBox(View mView) {
        return (EditText) mView.findViewById(R.id.search_box);
    }

    private View getHeaderLabel() {
        return getHeaderLabel(getView());
    }

    private View getHeaderLabel(View mView) {
        return mView.findViewById(R.id.list_title_text);
    }


    /**
     * Toggles on the search box's current visibility. During an animation both views are set
     * VISIBLE, so a second toggle before the animation ends hides the box again.
     */
    void toggleSearchBox() {
        if (getSearchBox().getVisibility() != View.VISIBLE) {
            showSearchBox();
        } else {
            hideSearchBox();
        }
    }

    /**
     * The animation now running, or null. Both show and hide cancel it before starting a new one,
     * so only one set changes these views at a time.
     */
    private android.animation.AnimatorSet mCurrentAnimation;

    private void showSearchBox() {
        showSearchBox(getView());
    }


    /**
     * Plays four animations together over 100 ms. For example, with isSearching true the search
     * box scales horizontally from 0 to 1, the header fades from 1 to 0, and the add button
     * shrinks from 1 to 0 in both axes; with false each runs the other way. All three views are
     * made VISIBLE first so both the outgoing and incoming ones can be seen, and the listener
     * applies the final visibilities when the set ends or is cancelled.
     */
    private android.animation.AnimatorSet getSearchAnimator(final View headerLabel, final View searchBox, final View addSubjectButton, final boolean isSearching) {
        android.animation.AnimatorSet animator = new android.animation.AnimatorSet();
        animator.setDuration(100);
        animator.setInterpolator(new android.view.animation.DecelerateInterpolator());
        animator.playTogether(
                android.animation.ObjectAnimator.ofFloat(searchBox, "scaleX", (isSearching ? 0.0f : 1.0f), (isSearching ? 1.0f : 0.0f)),
                android.animation.ObjectAnimator.ofFloat(headerLabel, "alpha", (isSearching ? 1.0f : 0.0f), (isSearching ? 0.0f : 1.0f)),
                android.animation.ObjectAnimator.ofFloat(addSubjectButton, "scaleX", (isSearching ? 1.0f : 0.0f), (isSearching ? 0.0f : 1.0f)),
                android.animation.ObjectAnimator.ofFloat(addSubjectButton, "scaleY", (isSearching ? 1.0f : 0.0f), (isSearching ? 0.0f : 1.0f))
        );
        addSubjectButton.setVisibility(android.view.View.VISIBLE);
        searchBox.setVisibility(android.view.View.VISIBLE);
        headerLabel.setVisibility(android.view.View.VISIBLE);

        animator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                setSearchStatus(headerLabel, searchBox, addSubjectButton, isSearching);
                // Clearing the field marks that no animation is running, so the next show or hide
                // has nothing to cancel.
                mCurrentAnimation = null;
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                // A cancelled set still applies its own end state, so the views are never left
                // half-animated before the next set starts.
                setSearchStatus(headerLabel, searchBox, addSubjectButton, isSearching);
            }
        });
        return animator;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is not exported, so only broadcasts from this app reach it. It is
        // registered here and removed in onPause, so it hears cancelSearch only while the fragment
        // is resumed.
        ContextCompat.registerReceiver(getContext(), mMessageReceiver, new IntentFilter("net.dravodex.prayermate.cancelSearch"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and ignored here.
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (IllegalArgumentException ex) {
            // receiver was not registered
        }
    }


    /**
     * Overload that finds the three header views under parent. onCreateView uses it because
     * getView() is still null at that point.
     */
    void setSearchStatus(View parent, boolean isSearching) {
        setSearchStatus(getHeaderLabel(parent), getSearchBox(parent), parent.findViewById(R.id.add_subject_to_list), isSearching);
    }

    /**
     * While searching, the header label goes INVISIBLE so it keeps its space, and the add button
     * goes GONE. Leaving search hides the search box with INVISIBLE rather than GONE.
     */
    void setSearchStatus(View headerLabel, View searchBox, View addSubjectButton, boolean isSearching) {
        if (isSearching) {
            headerLabel.setVisibility(android.view.View.INVISIBLE);
            addSubjectButton.setVisibility(android.view.View.GONE);
            searchBox.setVisibility(android.view.View.VISIBLE);
        } else {
            searchBox.setVisibility(android.view.View.INVISIBLE);
            addSubjectButton.setVisibility(android.view.View.VISIBLE);
            headerLabel.setVisibility(android.view.View.VISIBLE);
        }

    }

    private void showSearchBox(View mView) {

        android.widget.EditText searchBox = getSearchBox(mView);

        final View headerLabel = getHeaderLabel(mView);
        final View addSubjectButton = mView.findViewById(R.id.add_subject_to_list);


        // The old set is cancelled before the new one is made and stored, so its cancel handler
        // applies its end state first.
        if (mCurrentAnimation != null) {
            mCurrentAnimation.cancel();
        }

        android.animation.AnimatorSet animator = getSearchAnimator(headerLabel, searchBox, addSubjectButton, true);
        animator.start();
        mCurrentAnimation = animator;

        // Focus is requested before the keyboard is asked for, so the soft input targets the
        // search box.
        searchBox.requestFocus();
        android.view.inputmethod.InputMethodManager inputMethodManager = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchBox, 1);
    }

    private void hideSearchBox() {

        android.widget.EditText searchBox = getSearchBox();
        // The null check covers a layout with no search box. The text is cleared before hiding so
        // a reopened search starts empty.
        if (searchBox != null) {
            ((android.widget.EditText) searchBox).setText("");
            final View headerLabel = getHeaderLabel();
            final View addSubjectButton = getView().findViewById(R.id.add_subject_to_list);

            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the search box's window token before the collapse
            // animation starts.
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

            if (mCurrentAnimation != null) {
                mCurrentAnimation.cancel();
            }

            android.animation.AnimatorSet animator = getSearchAnimator(headerLabel, searchBox, addSubjectButton, false);
            animator.start();
            mCurrentAnimation = animator;
        }

    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the cancelSearch action is acted on; any other action is ignored.
            if ((action != null) && action.equals("net.dravodex.prayermate.cancelSearch")) {
                hideSearchBox();
                return;
            }

        }
    };

    protected SyncManager getSyncManager() {
        PrayerMateApplication app = (PrayerMateApplication) getActivity().getApplication();
        // Returns null when the Application is unavailable. Otherwise it casts whatever the
        // application returns to SyncManager.
        return (app != null) ? ((SyncManager) app.getSyncManager()) : null;
    }


    /**
     * Implemented by view holders that want to be told when a drag starts and when the touch
     * interaction on them ends.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    /**
     * onItemMove is called for each position swap during a drag, and onMoveComplete follows each
     * swap.
     */
    public interface ItemTouchHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);

        void onMoveComplete();
    }


    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private final ItemTouchHelperAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Items can be dragged up and down. Swipe flags are declared, but
            // isItemViewSwipeEnabled returns false, so a swipe never starts.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Returns true whatever the adapter reports, so ItemTouchHelper always treats the swap
            // as done and goes on to call onMoved.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }


        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int originalPostion, RecyclerView.ViewHolder target, int targetPosition, int x, int y) {
            super.onMoved(recyclerView, viewHolder, originalPostion, target, targetPosition, x, y);
            // ItemTouchHelper calls onMoved after every successful onMove, so onMoveComplete runs
            // once per swap step rather than once at the drop.
            mAdapter.onMoveComplete();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state here is a drag, since swiping is disabled. The holder is notified
            // before the superclass handles the selection.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder =
                            (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }


        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            // Runs once the interaction ends, after the drop animation. It lets the holder undo
            // whatever it did in onItemSelected.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }


        }

    }
}
