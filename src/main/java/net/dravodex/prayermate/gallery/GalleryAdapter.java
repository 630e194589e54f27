/*
 * Turns a flat list of gallery items into RecyclerView rows. A GallerySection becomes a heading
 * and every other item becomes a card, each inflated from one of eight layouts chosen by the
 * grid/list and skeleton flags. getItemViewType folds both flags into the view type. So after
 * switchGridList or hideSkeleton, which both reload the list through updateGallery and
 * notifyDataSetChanged, new holders with the right layout are created. galleryList is what is
 * shown, and masterGalleryList keeps the last non-null list so the same items can be submitted
 * again. The grid choice is persisted in the default shared preferences.
 */
package net.dravodex.prayermate.gallery;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.util.ImageConfig;

/**
 * Shows gallery items as cards in a grid or list layout, with section headings between them.
 * Placeholder "skeleton" layouts are used until hideSkeleton is called. An even view type is a
 * heading and an odd one is a card; the other bits record the grid and skeleton modes.
 */
public class GalleryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The constructor overwrites this default with the stored preference, which falls back to list
     * mode (false).
     */
    private boolean gridMode = true;
    /**
     * Starts true, so rows show placeholder layouts and are bound to no data until hideSkeleton is
     * called.
     */
    private boolean skeletonMode = true;

    /**
     * The rows currently displayed, indexed by adapter position in getItemViewType and
     * onBindViewHolder.
     */
    private List<GalleryItem> galleryList = new ArrayList<>();
    /**
     * Copy of the last non-null list given to updateGallery, submitted again when the grid or
     * skeleton mode changes.
     */
    private List<GalleryItem> masterGalleryList = new ArrayList<>();
    /**
     * Handed to each card holder's bind and invoked when that card is tapped.
     */
    private OnItemClickListener listener;
    private SharedPreferences sharedPrefs;

    public interface OnItemClickListener {
        void onItemClick(GalleryItem item);
    }

    public GalleryAdapter(List<GalleryItem> pGalleryItems, OnItemClickListener listener) {
        // Runs before sharedPrefs is assigned, which works because updateGallery does not read
        // preferences; no observer is attached yet to receive notifyDataSetChanged.
        updateGallery(pGalleryItems);
        this.listener = listener;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance
                .getApplicationContext());
        // Same key that switchGridList writes; with no stored value the adapter starts in list
        // mode.
        gridMode = sharedPrefs.getBoolean("galleryGridPreferred",false);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder viewHolder = null;
        View v = null;
        // Only the low bit decides heading versus card; the layout variant comes from the current
        // mode fields rather than from bits 2 and 4.
        switch (viewType & 1) {
            case 0:
                // section heading
                if (gridMode) {
                    if (skeletonMode) {
                        v = inflater.inflate(R.layout.gallery_section_heading_grid_skeleton, parent, false);
                    } else {
                        v = inflater.inflate(R.layout.gallery_section_heading_grid, parent, false);
                    }
                    viewHolder = new HeadingViewHolder(v);
                } else {
                    if (skeletonMode) {
                        v = inflater.inflate(R.layout.gallery_section_heading_skeleton, parent, false);
                    } else {
                        v = inflater.inflate(R.layout.gallery_section_heading, parent, false);
                    }
                    viewHolder = new HeadingViewHolder(v);
                }
                break;
            default:
                // card item
                if (gridMode) {
                    if (skeletonMode) {
                        v = inflater.inflate(R.layout.new_gallery_grid_item_skeleton, parent, false);
                    } else {
                        v = inflater.inflate(R.layout.new_gallery_grid_item, parent, false);
                    }
                } else {
                    if (skeletonMode) {
                        v = inflater.inflate(R.layout.gallery_list_item_skeleton, parent, false);
                    } else {
                        v = inflater.inflate(R.layout.gallery_list_item, parent, false);
                    }
                }
                // Skeleton card layouts also get an ItemViewHolder, but its views are only touched
                // in onBindViewHolder once skeleton mode has ended.
                ItemViewHolder itemViewHolder = new ItemViewHolder(v);
                viewHolder = itemViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The item is fetched before the skeleton check, so position must be in range even for
        // placeholder rows.
        GalleryItem item = galleryList.get(position);
        // Placeholder rows stay as inflated, with no label, image or click handler.
        if (skeletonMode) {
            return;
        }
        // Heading rows only receive their label text; click handling is wired for cards alone.
        switch (holder.getItemViewType() & 1) {
            case 0:
                // section heading
                HeadingViewHolder sectionViewHolder = (HeadingViewHolder) holder;
                sectionViewHolder.headingTextView.setText(item.getLabel());
                break;
            default:
                if (holder instanceof ItemViewHolder) {
                    // Raised on every bind of this holder and passed along with the holder to
                    // configureImageView, so each rebind of a recycled card carries a new count.
                    holder.imageLoadCount += 1;
                }
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.nameTextView.setText(item.getLabel());
                ImageView targetView = itemViewHolder.imageView;
                ImageConfig.configureImageView(targetView.getContext(),
                        targetView,
                        item,
                        new Handler(),
                        holder,
                        itemViewHolder.imageLoadCount);
                // Replaces any listener from an earlier bind, so a recycled view reports the item
                // at its current position.
                itemViewHolder.bind(galleryList.get(position), listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every GallerySection becomes a heading (even) and everything else a card (odd).
        // The grid and skeleton modes are part of the type so holders of another layout are
        // not reused.
        int modeBits = (gridMode ? 2 : 0) | (skeletonMode ? 4 : 0);
        // Example: a card in grid mode with skeletons still on gives 2 | 4 | 1 = 7, and a heading
        // in list mode after hideSkeleton gives 0.
        GalleryItem item = galleryList.get(position);
        if (item instanceof GallerySection) {
            return modeBits;
        } else {
            return modeBits | 1;
        }
    }

    public void updateGallery(List<GalleryItem> pGalleryItems) {
        // Cleared even when the argument is null, which empties the display while
        // masterGalleryList keeps its previous contents.
        galleryList.clear();
        if (pGalleryItems != null) {
            // Copying into galleryList first matters when the argument is masterGalleryList
            // itself, as in switchGridList and hideSkeleton: its items survive the clear below
            // because they are re-added from galleryList.
            galleryList.addAll(pGalleryItems);
            masterGalleryList.clear();
            masterGalleryList.addAll(galleryList);
            Log.d("pm", "Received " + pGalleryItems.size());
        }
        // Full refresh: view types are recomputed, so a changed mode yields newly inflated
        // holders.
        notifyDataSetChanged();
    }
    
    public boolean switchGridList() {
        gridMode = ! gridMode;
        // apply writes asynchronously; the constructor reads this key the next time an adapter is
        // created.
        sharedPrefs.edit().putBoolean("galleryGridPreferred",gridMode).apply();
        // Submits the same items again so every row is rebuilt with the new layout.
        updateGallery(masterGalleryList);
        return gridMode;
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public void showSkeleton () {
    }

    public void hideSkeleton () {
        // One-way switch: rows rebuilt after this use the real layouts and are bound to data.
        skeletonMode = false;
        updateGallery(masterGalleryList);
    }

    public class HeadingViewHolder extends BaseViewHolder {
        public TextView headingTextView;

        public HeadingViewHolder(View itemView) {
            super(itemView);
            // Both heading layouts, grid and list, must provide heading_text, or headingTextView
            // is null when a label is set.
            headingTextView = (TextView) itemView.findViewById(R.id.heading_text);
        }

        public void bind(final GalleryItem item, final OnItemClickListener listener) {
            // The listener must be non-null by the time the heading is clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public class ItemViewHolder extends BaseViewHolder {
        public TextView nameTextView;
        public ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.collection_title);
            imageView = (ImageView) itemView.findViewById(R.id.collection_card_view_image);
        }

        public void bind(final GalleryItem item, final  OnItemClickListener listener) {
            // Called from onBindViewHolder on every bind; the listener must be non-null when the
            // card is clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
