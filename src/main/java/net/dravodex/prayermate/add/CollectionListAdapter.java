/*
 * Adapter for a vertical list of gallery sections. Each row holds a title, a "view all" button, a
 * divider and a nested horizontal list of the section's items. All clicks go to the one
 * OnItemClickListener passed to the constructor. The button reports the whole section through
 * onCollectionClick, and taps in a nested list pass through that row's CollectionAdapter to
 * onItemClick. The isHeadlineCollectionList flag changes the title style and zeroes the divider
 * margins. It also keeps the last row's divider visible.
 */
package net.dravodex.prayermate.add;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryItem;

public class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.ViewHolder>{


    private List<Gallery.GallerySectionWrapper> mCollections;
    private OnItemClickListener listener;
    /**
     * Fixed for the adapter's lifetime, so every row is styled the same way. Headline rows get the
     * HeadlineCollectionTitle style, zero divider margins and a divider on every row, including
     * the last.
     */
    private boolean isHeadlineCollectionList;

    public CollectionListAdapter(List<Gallery.GallerySectionWrapper> mCollections, boolean isHeadlineCollectionList, OnItemClickListener listener) {
        this.mCollections = mCollections;
        this.listener = listener;
        this.isHeadlineCollectionList = isHeadlineCollectionList;
    }

    /**
     * Callers implement both callbacks, one for a whole section and one for a single item inside a
     * section's nested list.
     */
    public interface OnItemClickListener {
        void onCollectionClick(Gallery.GallerySectionWrapper collection);
        void onItemClick(GalleryItem item);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.collection, viewGroup, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final Gallery.GallerySectionWrapper collection = mCollections.get(position);

        // Set item views based on your views and data model
        TextView nameTextView = viewHolder.nameTextView;
        nameTextView.setText(collection.section.label);
        if(isHeadlineCollectionList){
            // setTextAppearance(int) exists only from API 23, so older devices use the overload
            // that takes a Context.
            if (Build.VERSION.SDK_INT >= 23) {
                nameTextView.setTextAppearance(R.style.HeadlineCollectionTitle);
            } else {
                nameTextView.setTextAppearance(nameTextView.getContext(), R.style.HeadlineCollectionTitle);
            }
            // The cast assumes the divider's parent is a LinearLayout. Any other parent would make
            // this throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.bottomDiv.getLayoutParams();
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            params.setMargins(left, top, right, bottom);
            viewHolder.bottomDiv.setLayoutParams(params);
        }
        Button button = viewHolder.buttonViewAll;
        // The click listener is set again on every bind, because holders are recycled and must
        // report the section now shown, not the one first bound.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollectionClick(collection);
            }
        });

        // In a normal list the last row hides its divider; for example, with three sections,
        // position 2 hides it. The else branch is needed because a recycled holder may arrive with
        // its divider already hidden.
        if(position == mCollections.size()-1 && !isHeadlineCollectionList){
            viewHolder.bottomDiv.setVisibility(View.GONE);
        } else {
            viewHolder.bottomDiv.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = viewHolder.collectionRecyclerView;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ResourcesCompat.getDrawable(recyclerView.getContext().getResources(), R.drawable.gap, null));
        // Rebinding a recycled holder would otherwise stack another gap decoration on each bind
        // and widen the spacing every time, so the old decorations are cleared first.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Each bind builds a fresh adapter over the section's items. Its clicks go to this
        // adapter's listener, so the caller gets item taps from every row in one place.
        CollectionAdapter collectionAdapter = new CollectionAdapter(collection.sectionItems,

                new CollectionAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(GalleryItem item) {
                        listener.onItemClick(item);
                    }
                }

        );
        recyclerView.setAdapter(collectionAdapter);
    }

    @Override
    public int getItemCount() {
        return mCollections.size();
    }

    /**
     * Looks up each row's child views once, so that binding does not have to search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView nameTextView;
        public Button buttonViewAll;
        public RecyclerView collectionRecyclerView;
        public View bottomDiv;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            nameTextView = (TextView) itemView.findViewById(R.id.collection_title);
            buttonViewAll = (Button) itemView.findViewById(R.id.button_view_all_collection);
            collectionRecyclerView = (RecyclerView) itemView.findViewById(R.id.collection_recycler);
            bottomDiv = (View) itemView.findViewById(R.id.collection_div);

        }
        public void bind(final GalleryItem item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
