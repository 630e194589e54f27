/*
 * Shows gallery sections as rows in a RecyclerView, each with a title, an icon and a bottom
 * divider. The icon is picked by taking the file name of the section's staticUrl, without folder
 * or extension, and looking it up in a fixed table of bundled drawables. Taps on a row go to the
 * OnItemClickListener given to the constructor. The list is held as passed in and never copied.
 */
package net.dravodex.prayermate.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryItem;

public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {
	private List<GalleryItem> mSections;
	private final OnItemClickListener listener;
	/**
	 * Keys are file-name stems from section static URLs; values are drawable resource ids.
	 */
	private final HashMap<String, Integer> iconMap;

	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView sectionTitle;
		public ImageView sectionIcon;
		public View divider;

		public ViewHolder(View view) {
			super(view);
			sectionTitle = (TextView) view.findViewById(R.id.section_title);
			sectionIcon = (ImageView) view.findViewById(R.id.section_icon);
			divider = (View) view.findViewById(R.id.section_bottom_divider);
		}

		/**
		 * Sets a fresh click handler on every bind, replacing the one left by the previous item
		 * when the holder is reused.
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

	public interface OnItemClickListener {
		void onItemClick(GalleryItem item);
	}

	// Pass in the section list into the constructor
	public SectionsAdapter(List<GalleryItem> sections, OnItemClickListener listener) {
		mSections = sections;
		this.listener = listener;

		iconMap = new HashMap<>();
		iconMap.put("gallery_cat_v2_9", R.drawable.biblical_prayers);
		iconMap.put("gallery_cat_v2_34", R.drawable.prayer_plans);
		iconMap.put("gallery_cat_v2_74", R.drawable.walk_with_god);
		iconMap.put("gallery_cat_v2_76", R.drawable.family_life);
		iconMap.put("friends_combined", R.drawable.friends);
		iconMap.put("gallery_cat_v2_1", R.drawable.church_life);
		iconMap.put("gallery_cat_v2_3", R.drawable.persecuted_church);
		iconMap.put("gallery_cat_v2_2", R.drawable.evangelism_youth_work);
		iconMap.put("gallery_cat_v2_12", R.drawable.camps_conferences);
		iconMap.put("gallery_cat_v2_4", R.drawable.mission_translation);
		iconMap.put("gallery_cat_v2_10", R.drawable.wider_society);
		iconMap.put("gallery_cat_v2_7", R.drawable.colleges_training);
		iconMap.put("gallery_cat_v2_recent", R.drawable.outline_new_releases_black_24dp);
	}

	// Usually involves inflating a layout from XML and returning the holder
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View contactView = inflater.inflate(R.layout.item_section, parent, false);

		ViewHolder viewHolder = new ViewHolder(contactView);
		return viewHolder;
	}

	// Involves populating data into the item through holder
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Only Gallery items are filled in and given a click handler.
		if (mSections.get(position) instanceof Gallery) {
			Gallery section = (Gallery) mSections.get(position);
			TextView textView = viewHolder.sectionTitle;
			ImageView imageView = viewHolder.sectionIcon;
			String iconUrl = section.staticUrl;
			// Keeps the text between the last "/" and the last ".", so a URL ending in
			// /gallery_cat_v2_9.png gives the key gallery_cat_v2_9.
			iconUrl = iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.lastIndexOf("."));
			if (iconMap.get(iconUrl) != null) {
				imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), iconMap.get(iconUrl)));
			} else {
				// Clears the image so a reused row does not keep the icon of the section it showed
				// before.
				imageView.setImageDrawable(null);
			}
			textView.setText(section.getLabel());

			// The last row hides its divider; every other row shows it, again because rows are
			// reused.
			if (position == getItemCount() - 1) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}

			viewHolder.bind(section, listener);
		}
	}

	// Returns the total count of items in the list
	@Override
	public int getItemCount() {
		return mSections.size();
	}
}
