package net.dravodex.prayermate.lists;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;

import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.ORMOrderedObject;
import net.dravodex.prayermate.slides.ListIndexFragment;
import net.dravodex.prayermate.util.ImageConfig;

/**
 * Adapter for holding a collection of Lists (Categories)
 */
public class ListsAdapter extends RecyclerView.Adapter<ListsAdapter.ViewHolder> implements ListIndexFragment.ItemTouchHelperAdapter {

    private final OnItemClickListener listener;
    private List<Category> mLists;
    private SyncManager syncManager;
    /**
     * The list is kept by reference. Reordering changes the caller's list, and ordering values are
     * written back into its Category objects.
     */
    public ListsAdapter(List<Category> lists, OnItemClickListener listener, SyncManager syncManager) {
        mLists = lists;
        this.listener = listener;
        this.syncManager = syncManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_list, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }


    // Involves populating data into the item through holder
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get the data model based on position
        Category list = mLists.get(position);

        // Set item views based on views and data model
        TextView textView = holder.listName;
        RoundedImageView listImage = holder.listImage;
        ImageConfig.configureImageView(
                textView.getContext(),
                listImage,
                list,
                null
        );
        textView.setText(list.getName());
        holder.listSubjectCount.setText(String.valueOf(list.getSubjectCount()));

        // Both branches set the card colour because holders are recycled. Without the else branch,
        // a row could keep the onboarding colour of an earlier item. Black is only the fallback
        // when the theme attribute does not resolve.
        if (OnboardingUtils.isListOnboarding(textView.getContext(), list.getId())) {
            int desiredColor = MaterialColors.getColor(holder.listImage, R.attr.colorSurfaceDisabled, Color.BLACK);
            ((CardView)holder.itemView).setCardBackgroundColor(desiredColor);
            Log.d("pm", "setting card background color to " + desiredColor);
        } else {
            int desiredColor = MaterialColors.getColor(holder.listImage, R.attr.colorSurfaceMedium, Color.BLACK);
            ((CardView)holder.itemView).setCardBackgroundColor(desiredColor);
        }

        // Binding again replaces the click listener, so a recycled holder reports its current
        // item.
        holder.bind(list, listener);
    }

    public interface OnItemClickListener {
        void onItemClick(Category item);
    }


    // Return the total count of items
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves to the same place or to a negative index change nothing but still report the move
        // as handled.
        if (fromPosition == toPosition) {
            return true;
        }

        if (toPosition < 0) {
            return true;
        }

        // Remove-then-insert shifts the items in between. A toPosition greater than the list size
        // makes add throw.
        Category item = mLists.get(fromPosition);
        mLists.remove(item);
        mLists.add(toPosition, item);

        //update ordering values
        int ordering = 0;
        // Every item is renumbered from 0 in list order. For example, moving C from position 2 to
        // 0 in [A,B,C] gives C=0, A=1, B=2. The change is only in memory until onMoveComplete.
        for (int i = 0; i < getItemCount(); i++) {
            if (i >= 0 && i < mLists.size()) {
                mLists.get(i).setOrdering(ordering++);
            }
        }
        // The adapter is notified after the list has changed, so the RecyclerView and the data
        // agree on the new order.
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onMoveComplete() {
        Log.v("Reorder", "onMoveComplete - updating database");
        // Every category is written, not just the moved one, because renumbering can change all
        // orderings. The writes sit between the start and stop calls only when a SyncManager was
        // supplied.
        if (syncManager != null)
            syncManager.startConcatenatingUpdates();
        for (ORMOrderedObject category : this.mLists) {
            category.update();

        }
        if (syncManager != null)
            syncManager.stopConcatenatingUpdates();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder implements ListIndexFragment.ItemTouchHelperViewHolder {

        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView listName;
        public RoundedImageView listImage;

        public TextView listSubjectCount;
        public View divider;
        public View itemView;


        public ViewHolder(View itemView) {
            // Stores the itemView in a public member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            this.itemView = itemView;
            listName = (TextView) itemView.findViewById(R.id.list_item_entry_title);
            listImage = (RoundedImageView) itemView.findViewById(R.id.list_image);
            listSubjectCount = (TextView) itemView.findViewById(R.id.list_subject_count);


        }

        public void bind(final Category item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Lifted look while dragging. onItemClear restores exactly these three values.
            itemView.setAlpha(0.875f);
            itemView.setScaleX(1.025f);
            itemView.setScaleY(1.025f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);
        }
    }
}
