/*
 * Shows one gallery section as a two-column grid of its items, with the section title in the
 * toolbar. The items come from the activity-scoped AddPageViewModel, while the fragment arguments
 * only supply the title. onCreate reads the arguments and onCreateView inflates the layout.
 * onActivityCreated runs after both and wires the grid and toolbar, which it finds through the
 * host activity. The host must be an AddActivity, because it is cast to get the GalleryActivity
 * that each tapped item receives.
 */
package net.dravodex.prayermate.add;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryItem;

public class CollectionFragment extends Fragment {

    private TextView collectionTitleText;
    /**
     * Filled from ARG_PARAM1 in onCreate and later used as the toolbar title, so it stays null
     * when no arguments were set.
     */
    private String collectionTitle;
    private String mParam2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private AddPageViewModel mViewModel;
    private CollectionAdapter collectionAdapter;
    private List<GalleryItem> collection;

    /**
     * Use this factory rather than the constructor, so that both values survive re-creation of the
     * fragment through its argument Bundle.
     */
    public static CollectionFragment newInstance(String param1, String param2) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            collectionTitle = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to the activity rather than to this fragment, so this reads the
        // same instance, and the same viewing collection, as anything else that gets
        // AddPageViewModel from this activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(AddPageViewModel.class);
        final GalleryActivity mGalleryActivity = ((AddActivity) getActivity()).getGalleryActivity();
        Gallery.GallerySectionWrapper viewingCollection = mViewModel.getViewingCollection();
        // This keeps a reference to the section's own item list, so the grid shows that list
        // rather than a snapshot of it.
        collection = viewingCollection.sectionItems;
        // On the first call the adapter is still null, so this refresh only matters when the
        // method runs again on a retained instance.
        if(collectionAdapter!=null){
            collectionAdapter.notifyDataSetChanged();
        }
        if(collectionTitleText != null) {
            collectionTitleText.setText(viewingCollection.section.label);
        }

        // The lookup goes through the activity rather than this fragment's view, which works
        // because the fragment's layout is already attached when onActivityCreated runs.
        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.full_collection_recycler);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        collectionAdapter = new CollectionAdapter(collection,

                new CollectionAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(GalleryItem item) {
                            // Each tap passes the host activity, the GalleryActivity fetched above
                            // and the fixed value 0 to the item's own action.
                            item.performAction(getActivity(), mGalleryActivity, 0);
                    }
                }

        );
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_actionbar);

        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(collectionTitle);
        recyclerView.setAdapter(collectionAdapter);
        Log.d("pm", collection.size()+" ");

        // The adapter was just built from the current list, so this asks the grid to draw it in
        // full.
        collectionAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_collection, container, false);

        return view;
    }

}
