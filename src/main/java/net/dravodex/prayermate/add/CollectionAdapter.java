/*
 * Shows a list of GalleryItem objects in a RecyclerView, one collection_item row each, with a
 * title and an image. onCreateViewHolder inflates a row and keeps its two views in a ViewHolder.
 * onBindViewHolder fills those views for a position, hands image loading to ImageConfig and
 * attaches a click handler that passes the bound item to the listener. The list passed in is
 * stored by reference, so later edits to it show up only after the adapter is notified.
 */
package net.dravodex.prayermate.add;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.BaseViewHolder;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.util.ImageConfig;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    private List<GalleryItem> collectionItems;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(GalleryItem item);
    }

    public CollectionAdapter(List<GalleryItem> collectionItems, OnItemClickListener listener) {
        this.collectionItems = collectionItems;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is always below getItemCount, which reads the same list's size.
        GalleryItem item = collectionItems.get(position);
        holder.nameTextView.setText(item.getLabel());
        ImageView imageView = holder.imageView;
        // The counter rises on every bind of this holder, so a recycled row passes a different
        // value to ImageConfig each time it is rebound.
        holder.imageLoadCount++;
        // The no-argument Handler attaches to the looper of the thread doing the bind.
        ImageConfig.configureImageView(imageView.getContext(), imageView, item, new Handler(), holder, holder.imageLoadCount);
        holder.bind(collectionItems.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return collectionItems.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public TextView nameTextView;
        public ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.collection_title);
            imageView = itemView.findViewById(R.id.collection_card_view_image);
        }

        /**
         * setOnClickListener replaces any handler from an earlier bind, so a recycled row reports
         * only the item it currently shows.
         */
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
