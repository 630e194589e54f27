/*
 * Shows the built-in category icons in a grid and returns the tapped icon's drawable name to the
 * caller under "icon_name" with RESULT_OK. The adapter presents a single section without a header,
 * one item per entry of iconNames. A tap calls selectIcon, which sets the result and finishes the
 * screen.
 */
package net.dravodex.prayermate.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMGridActivity;
import net.dravodex.prayermate.util.SectionableAdapter;

public class IconSelectorActivity extends PMGridActivity {

    /**
     * Drawable resource names in display order; the grid position of an item is its index into
     * this array.
     */
    protected static final String[] iconNames = new String[] {
        "default_cat_image_biblical_prayers",
        "default_cat_image_my_church",
        "default_cat_image_my_family",
        "default_cat_image_unbelievers",
        "default_cat_image_world_mission",
        "default_cat_image_personal_godliness",
        "default_cat_image_studies",
            "default_cat_image_daily_bread"
    };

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
        mAdapter = new IconSelectorAdapter();
        this.setGridAdapter(mAdapter);
    }

    /**
     * Returns the chosen name to the caller and closes the picker.
     */
    protected void selectIcon(String resourceName) {
        Bundle bundle = new Bundle();
        bundle.putString("icon_name", resourceName);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class IconSelectorAdapter extends SectionableAdapter {

        public IconSelectorAdapter() {
            super(IconSelectorActivity.this, IconSelectorActivity.this.getLayoutInflater(), R.layout.gallery_row, R.id.galleryRow_header,
                    R.id.galleryRow_itemHolder, 1);
        }

        @Override
        protected int getCountInSection(int section) {
            // With only one section, every section reports the full icon list.
            return iconNames.length;
        }

        @Override
        protected Item2 getItemInSection(int section, final int item) {

            // The label is empty because the item is shown only as its icon; the item index is
            // used as its position.
            final Item2 item2 = new Item2("", item, Item2.EditItemType.GridItem);
            item2.iconName = iconNames[item];
            item2.iconType = Item2.IconType.Drawable;
            // Tells the grid to keep the drawable's own colours.
            item2.hasOriginalIconColours = true;

            item2.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    Log.v("pm", "GalleryItem OnClick " + position + " / " + item2.label+ " pos "+ position);
                    // Looks the name up by the clicked position, which in this single section is
                    // the same as the item index.
                    selectIcon(iconNames[position]);
                }
            };
            return item2;
        }

        @Override
        protected String getHeaderForSection(int section) {
            // An empty header, since there is only one section.
            return "";
        }

        @Override
        protected int getSectionsCount() {
            return 1;
        }


        @Override
        public void onClick(View view) {

        }
    }
}
