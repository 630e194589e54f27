/*
 * Shows a gallery of items in a grid or list. On activity creation it shows a progress bar and
 * fills the adapter with one empty section header and fifty empty items. It sizes the grid by
 * dividing the display width by the card width plus padding. Real content replaces those rows
 * through either updateGallery overload, which also hides the skeleton and the progress bar.
 * Tapping an item either opens a nested Gallery in NewGalleryActivity or runs the item's
 * performAction with the selected subject and category. A toolbar menu item switches between grid
 * and list mode. updateGallery needs onActivityCreated to have run first, since the adapter,
 * recycler and progress bar are assigned there.
 */
package net.dravodex.prayermate.add;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryAdapter;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.gallery.GallerySection;
import net.dravodex.prayermate.gallery.NewGalleryActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

/**
 * This fragment represents a gallery of content.
 */
public class GalleryFragment extends Fragment {

    /**
     * Arguments key under which both factories store the gallery title; onCreate reads it back
     * into galleryTitle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set only by the two-argument factory and held in a field, not in the arguments Bundle; when
     * non-null at onActivityCreated its sectionItems are shown at once.
     */
    private Gallery.GallerySectionWrapper gallerySectionWrapper;

    private String galleryTitle;
    private String mParam2;
    private String galleryUrl;
    private GalleryAdapter galleryAdapter;
    private LinearProgressIndicator progressBar;
    RecyclerView galleryRecyclerView;
    private View fragmentView;
    /**
     * Selected subject and category, set from outside; they may stay null and are copied onto the
     * GalleryActivity object that is passed to performAction on tap.
     */
    Subject selectedSubject;
    Category selectedCategory;

    public GalleryFragment() {
    }

    /**
     * Builds a fragment with its title in the arguments and its content already attached, so the
     * skeleton is replaced as soon as the views exist.
     */
    public static GalleryFragment newInstance(String galleryTitle, Gallery.GallerySectionWrapper gallerySectionWrapper) {
        Log.d("pm", "Creating gallery fragment");
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, galleryTitle);
        fragment.setArguments(args);
        fragment.setGalleryWrapper(gallerySectionWrapper);
        return fragment;
    }

    /**
     * Title-only factory: the fragment keeps showing skeleton rows until a caller invokes
     * updateGallery.
     */
    public static GalleryFragment newInstance(String galleryTitle) {
        Log.d("pm", "Creating gallery fragment called "+galleryTitle);
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, galleryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    private void setGalleryWrapper(Gallery.GallerySectionWrapper gallerySectionWrapper) {
        this.gallerySectionWrapper = gallerySectionWrapper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The menu is also filled by hand on the fragment's own toolbar in onActivityCreated.
        setHasOptionsMenu(true);

        fragmentView = inflater.inflate(R.layout.fragment_gallery, container, false);
        return fragmentView;
    }

    public void setSelectedSubject(Subject subject) {
        selectedSubject = subject;
    }

    public void setSelectedCategory(Category category) {
        selectedCategory = category;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, leaving
        // galleryTitle null and the toolbar title unset.
        if (getArguments() != null) {
            galleryTitle = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Creates a GalleryActivity with new rather than launching it, carrying only the current
     * subject and category so performAction can read them.
     */
    private GalleryActivity getPlaceholderGalleryActivity() {
        GalleryActivity galleryActivity = new GalleryActivity();
        galleryActivity.setSelectedSubject(selectedSubject);
        galleryActivity.setCurrentCategory(selectedCategory);
        return galleryActivity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressBar = fragmentView.findViewById(R.id.progress_bar);
        // Stays visible until an updateGallery call hides it.
        progressBar.show();
        galleryRecyclerView = fragmentView.findViewById(R.id.gallery_recycler);
        // One empty section header plus fifty empty items give the adapter rows to draw while the
        // real data loads.
        ArrayList<GalleryItem> dummies = new ArrayList<>();
        dummies.add(new GallerySection(""));
        for (int i = 0; i < 50; i++) {
            dummies.add(new GalleryItem(""));
        }
        galleryAdapter = new GalleryAdapter(dummies, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryItem galleryItem) {
                // Gallery items open inside NewGalleryActivity when that is the host; under any
                // other host, and for every non-gallery item, performAction runs with the host
                // activity, the GalleryActivity object and 0.
                if (galleryItem instanceof Gallery) {
                    Activity activity = getActivity();
                    if (activity instanceof NewGalleryActivity) {
                        NewGalleryActivity parent = (NewGalleryActivity) getActivity();
                        parent.openGallery((Gallery) galleryItem);

                    } else {
                        galleryItem.performAction(getActivity(), getPlaceholderGalleryActivity(), 0);
                    }
                } else {
                    galleryItem.performAction(getActivity(), getPlaceholderGalleryActivity(), 0);
                }
            }
        });

        galleryRecyclerView.setAdapter(galleryAdapter);

        // Columns are display width divided by card width plus padding, with integer division;
        // e.g. a 160px card with 16px padding is 176px, and 1080 / 176 gives 6 columns.
        int cardWidthPX = getResources().getDimensionPixelSize(R.dimen.collection_width) + getResources().getDimensionPixelSize(R.dimen.collection_padding);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Final so the span lookup below can capture it.
        final int numColumns = display.getWidth() / cardWidthPX;

        Log.d("pm", "display width: " + display.getWidth() + " item width: " + cardWidthPX + " num columns: " + numColumns);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In list mode every position takes all numColumns spans, so each row holds one
                // item; in grid mode the view type decides.
                if (galleryAdapter.isGridMode()) {
                    // section headers (view type 0) span the full row
                    if (galleryAdapter.getItemViewType(position) != 0) {
                        Log.d("pm", "2");
                        return 1;
                    } else {
                        Log.d("pm", "1");
                        return numColumns;
                    }
                } else {
                    return numColumns;
                }

            }
        });
        galleryRecyclerView.setLayoutManager(layoutManager);

        MaterialToolbar actionBar = fragmentView.findViewById(R.id.toolbar_actionbar);
        // Fills the toolbar's menu directly with the activity's inflater. This must come after
        // galleryAdapter and galleryRecyclerView are assigned, because onCreateOptionsMenu reads
        // the grid mode and sets the recycler's margins.
        onCreateOptionsMenu(actionBar.getMenu(), getActivity().getMenuInflater());

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon acts like the system back button.
                GalleryFragment.this.getActivity().onBackPressed();
            }
        });


        // The title goes both on the toolbar and on the separate dummy_toolbar_actionbar_text
        // view.
        if (galleryTitle != null) {
            actionBar.setTitle(galleryTitle);
            TextView dummyTitle = fragmentView.findViewById(R.id.dummy_toolbar_actionbar_text);
            dummyTitle.setText(galleryTitle);
        }

        if(gallerySectionWrapper != null) {
            Log.d("pm", "not null");
            updateGallery(gallerySectionWrapper);
        }


    }

    /**
     * Shows a whole Gallery's items.
     */
    public void updateGallery(Gallery newGallery) {
        Log.d("pm", "Getting a new gallery.");
        galleryAdapter.updateGallery(newGallery.items);
        // Setting the same adapter again makes the RecyclerView drop its current views and rebuild
        // them from the new items.
        RecyclerView.Adapter adapter = galleryRecyclerView.getAdapter();
        galleryRecyclerView.setAdapter(adapter);
        galleryAdapter.hideSkeleton();
        progressBar.hide();
    }

    /**
     * Same steps as the Gallery overload, but using the wrapper's sectionItems.
     */
    public void updateGallery(Gallery.GallerySectionWrapper gallerySectionWrapper) {
        Log.d("pm", "Getting a new gallerywrapper.");
        galleryAdapter.updateGallery(gallerySectionWrapper.sectionItems);
        RecyclerView.Adapter adapter = galleryRecyclerView.getAdapter();
        galleryRecyclerView.setAdapter(adapter);
        galleryAdapter.hideSkeleton();
        Log.d("pm", "Hiding progress bar.");
        progressBar.hide();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("pm", "Creating options menu");
        inflater.inflate(R.menu.gallery_menu, menu);
        MenuItem item = menu.findItem(R.id.switch_view);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switchView(menuItem);
                // Returning true marks the click as handled.
                return true;
            }
        });
        setGridIcon(galleryAdapter.isGridMode(), item);
    }

    private void switchView(MenuItem item) {

        // switchGridList flips the adapter's mode and returns the new one, so the icon follows the
        // actual state.
        boolean isGrid = galleryAdapter.switchGridList();
        setGridIcon(isGrid, item);

        // Re-setting the adapter rebuilds every row, so the span lookup and item layouts apply the
        // new mode.
        RecyclerView.Adapter adapter = galleryRecyclerView.getAdapter();
        galleryRecyclerView.setAdapter(adapter);
    }

    /**
     * In grid mode the recycler gets 8dp side margins; in list mode it gets none. The cast
     * requires the recycler's parent to be a CoordinatorLayout.
     */
    private void setGridIcon(boolean grid, MenuItem item) {
        // E.g. at density 2.0 this is 16px; the cast truncates any fraction.
        int padding8dp = (int) convertDpToPx(getContext(), 8);
        if (grid) {
            ((CoordinatorLayout.LayoutParams) galleryRecyclerView.getLayoutParams()).setMargins(padding8dp, 0, padding8dp, 0);
            item.setIcon(R.drawable.baseline_grid_view_black_24dp);
        } else {
            ((CoordinatorLayout.LayoutParams) galleryRecyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
            item.setIcon(R.drawable.baseline_view_list_black_24dp);
        }
    }

    /**
     * Multiplies dp by the screen density; 8dp at density 2.625 gives 21.0px.
     */
    public float convertDpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return density * dp;
    }

}
