/*
 * Drives the explore tab of the add screen: it inflates the layout, then wires views that it looks
 * up through the host AddActivity to a view model shared with that activity. Observers on that
 * view model refill lists the fragment owns in place (headline collections, suggested collections,
 * sections) and notify the adapters bound to those same lists. They also rebuild the chip bar and
 * switch between the content, a full-screen error or a retry snackbar. A null current category
 * means general explore mode with headline collections; a category reorders suggestions, picks a
 * default chip and, for shared lists, shows group actions. A scroll listener fades the quick-add
 * panel and keeps the progress bar just below it.
 */
package net.dravodex.prayermate.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.auth.presentation.SharedListShareActivity;
import net.dravodex.prayermate.databinding.ExploreFragmentBinding;
import net.dravodex.prayermate.feeds.FeedGallery;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;

@AndroidEntryPoint
public class ExploreFragment extends Fragment {

    /**
     * Full-screen error shown only when a fetch fails before any content has arrived; tapping it
     * retries every fetch.
     */
    TextView connectionErrorText;
    /**
     * Content section hidden while the full-screen error is shown and made visible again after a
     * successful fetch.
     */
    LinearLayout content;

    /**
     * Obtained with the activity as scope, so the activity and this fragment see the same instance
     * and its data.
     */
    private AddPageViewModel mViewModel;

    /**
     * Found in the activity, not this fragment's view; its top margin follows the quick-add
     * panel's bottom edge.
     */
    private LinearProgressIndicator progressBar;

    /**
     * Last known panel state, so the top bar elevation and the progress bar margin change only on
     * a transition, not on every scroll event.
     */
    private boolean quickAddPanelVisible = true;

    //RecyclerViews that contain gallery items
    RecyclerView suggestedCollectionsRecycler;
    /**
     * The suggested adapter holds this exact list, and the observer clears and refills it, so
     * replacing the reference would leave the adapter on a stale list.
     */
    List<Gallery.GallerySectionWrapper> collections;

    /**
     * Backing list for the headline adapter, filled the same way, and only in general mode.
     */
    List<Gallery.GallerySectionWrapper> headlineCollections;

    /**
     * Placeholder shown while a chip's collections load and hidden once the collections observer
     * delivers a list.
     */
    View suggestedSkeleton;

    /**
     * Read from AddActivity; null selects general mode, and non-null drives collection order, the
     * default chip and the group actions.
     */
    private Category currentCategory;
    /**
     * Starts at 1 and is overwritten with a measured height by the layout listener and by each
     * scroll event.
     */
    private int quickAddHeight=1;
    /**
     * Set once any headline or collection list arrives; after that a failed fetch shows a snackbar
     * instead of hiding the content.
     */
    private boolean hasContent=false;

    List<GalleryItem> sections;
    private SavedStateHandle savedState;

    /**
     * Kept so a later successful fetch can dismiss the indefinite snackbar.
     */
    Snackbar connectionFailedSnack;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    /**
     * Only inflates and sizes the progress bar; all other wiring happens in onActivityCreated,
     * which finds views through the activity.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ExploreFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.explore_fragment, container, false);
        View rootview = binding.getRoot();
        View quickAddPanelFrame = rootview.findViewById(R.id.quick_add_panel_frame);
        ViewTreeObserver vto = quickAddPanelFrame.getViewTreeObserver();
        // Height is only known after layout, so the margin waits for the first global layout pass.
        // It uses progressBar, which onActivityCreated assigns, so it relies on that method having
        // run first.
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        quickAddHeight = rootview.findViewById(R.id.quick_add_panel_frame).getHeight();
                        CoordinatorLayout.LayoutParams params =
                                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin=quickAddHeight;
                        progressBar.setLayoutParams(params);
                        // Removing the listener makes this run once, not on every later layout
                        // pass.
                        quickAddPanelFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        return rootview;
    }

    /**
     * Order matters: the lists and adapters are created before the observers that fill them are
     * registered, and every observer is tied to the view lifecycle.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is AddActivity; the cast fails under any other activity.
        currentCategory = ((AddActivity) getActivity()).getCurrentCategory();

        mViewModel = new ViewModelProvider(requireActivity()).get(AddPageViewModel.class);

        progressBar = getActivity().findViewById(R.id.progress_bar);
        // Shown at once; hidden when the in-progress fetch counter drops below 1 or when a fetch
        // result arrives.
        progressBar.show();
        suggestedSkeleton = getActivity().findViewById(R.id.suggested_skeleton);

        View headlineCollectionSkeleton = getActivity().findViewById(R.id.headline_collection_skeleton);

        // General mode shows the headline skeleton and the explore header text; category mode
        // hides the headline area.
        if(currentCategory == null) {
            headlineCollectionSkeleton.setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.suggested_content_header)).setText(getString(R.string.Explore_Content));
        } else {
            headlineCollectionSkeleton.setVisibility(View.GONE);
        }

        getActivity().findViewById(R.id.add_subject_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((AddActivity) getActivity()).showAddSubject();
            }
        });
        getActivity().findViewById(R.id.add_list_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((AddActivity) getActivity()).showAddList();
            }
        });
        getActivity().findViewById(R.id.add_contact_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((AddActivity) getActivity()).showAddContact();
            }
        });

        connectionErrorText=getActivity().findViewById(R.id.text_connection_error);
        content=getActivity().findViewById(R.id.content_section);
        // Retrying from the error text refetches everything through the view model.
        connectionErrorText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mViewModel.updateAll();
            }
        });

        NestedScrollView scrollView = getActivity().findViewById(R.id.explore_scroll);

        // View.setOnScrollChangeListener exists only from API 23, so older devices get no panel
        // fade or margin tracking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The measured height may still be 0 here; each scroll event measures it again.
            quickAddHeight = getActivity().findViewById(R.id.quick_add_panel).getMeasuredHeight();

            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                final RelativeLayout quickAddPanel = getActivity().findViewById(R.id.quick_add_panel);
                @SuppressLint("NewApi")
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Rect rect = new Rect();
                    scrollView.getHitRect(rect);
                    // True while any part of the quick-add panel is still on screen inside the
                    // scroll view.
                    if (quickAddPanel.getLocalVisibleRect(rect))
                    {
                        // Coming back into view clears the top bar elevation, once per transition.
                        if (!quickAddPanelVisible)
                        {
                            quickAddPanelVisible = true;
                            getActivity().findViewById(R.id.top_bar).setElevation(0);
                        }

                        quickAddHeight = getActivity().findViewById(R.id.quick_add_panel).getHeight();

                        // Fades out over the first half of the panel height; with a height of 200,
                        // scrollY 0 gives 1, 50 gives 0.5 and 100 gives 0.
                        float alpha = (quickAddHeight/2f - scrollY)/(quickAddHeight/2f);

                        // Skipped at height 0, where the division above gives infinity or NaN.
                        if (quickAddHeight>0)
                            quickAddPanel.setAlpha(alpha);

                        CoordinatorLayout.LayoutParams params =
                                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Keeps the bar under the panel's bottom edge as it scrolls up; with a
                        // height of 200 and scrollY 50 the margin is 150.
                        params.topMargin=quickAddHeight-scrollY;
                        progressBar.setLayoutParams(params);
                    }
                    else
                    {
                        // Once the panel is fully scrolled away, the top bar gets its elevation
                        // and the bar is pinned to the top, once per transition.
                        if (quickAddPanelVisible)
                        {
                            quickAddPanelVisible = false;
                            getActivity().findViewById(R.id.top_bar).setElevation(
                                    getResources().getDimension(R.dimen.quick_add_bar_elevation)
                            );

                            CoordinatorLayout.LayoutParams params =
                                    new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin=0;
                            progressBar.setLayoutParams(params);
                        }
                    }
                }
            });

        }
        // Passed to every item's performAction in the three adapters below.
        final GalleryActivity mGalleryActivity=((AddActivity)getActivity()).getGalleryActivity();

        savedState = new SavedStateHandle();

        collections=new ArrayList<>();

        headlineCollections=new ArrayList<>();
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        suggestedCollectionsRecycler = getActivity().findViewById(R.id.all_collections_recycler);
        suggestedCollectionsRecycler.setLayoutManager(mLayoutManager);
        // Item clicks run the item's own action; collection clicks open that collection through
        // AddActivity.
        final CollectionListAdapter collectionRecyclerAdapter = new CollectionListAdapter(collections, false, new CollectionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryItem item) {
                item.performAction(getActivity(), mGalleryActivity, 0);
            }
            @Override
            public void onCollectionClick(Gallery.GallerySectionWrapper sectionWrapper) {
                ((AddActivity)getActivity()).showCollection(sectionWrapper);
            }
        });
        suggestedCollectionsRecycler.setAdapter(collectionRecyclerAdapter);

        if(currentCategory == null) {
            headlineCollectionSkeleton.setVisibility(View.VISIBLE);
            LinearLayoutManager headlineLayoutManager =
                    new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            RecyclerView headlineCollectionsRecycler = getActivity().findViewById(R.id.headline_collections_recycler);
            headlineCollectionsRecycler.setLayoutManager(headlineLayoutManager);
            final CollectionListAdapter headlineCollectionRecyclerAdapter = new CollectionListAdapter(headlineCollections, true,
                    new CollectionListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(GalleryItem item) {
                            item.performAction(getActivity(), mGalleryActivity, 0);
                        }

                        @Override
                        public void onCollectionClick(Gallery.GallerySectionWrapper sectionWrapper) {
                            ((AddActivity)getActivity()).showCollection(sectionWrapper);
                        }
                    });
            headlineCollectionsRecycler.setAdapter(headlineCollectionRecyclerAdapter);

            // The lambda parameter shadows the field, hence this.; a null list is ignored and the
            // skeleton stays up.
            mViewModel.getHeadlineCollection().observe(getViewLifecycleOwner(), headlineCollections -> {
                if (headlineCollections!=null) {
                    if(!hasContent)
                        hasContent=true;
                    this.headlineCollections.clear();
                    this.headlineCollections.addAll(headlineCollections);
                    headlineCollectionRecyclerAdapter.notifyDataSetChanged();
                    headlineCollectionSkeleton.setVisibility(View.GONE);
                    headlineCollectionsRecycler.setVisibility(View.VISIBLE);
                }
            });
        } else {
            getActivity().findViewById(R.id.headline_collections_recycler).setVisibility(View.GONE);
        }

        sections=new ArrayList<>();
        LinearLayoutManager sectionManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView sectionRecycler = getActivity().findViewById(R.id.categories_recycler);
        sectionRecycler.setLayoutManager(sectionManager);
        // Bound to the sections field, which the sections observer refills in place.
        final SectionsAdapter sectionAdapter = new SectionsAdapter(sections,
                new SectionsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(GalleryItem item) {
                        item.performAction(getActivity(), mGalleryActivity, 0);
                    }
                });
        sectionRecycler.setAdapter(sectionAdapter);

        final ChipGroup chipBar = getActivity().findViewById(R.id.chip_bar);
        // Rebuilds the whole chip bar on every emission; the screen width, r and globalOffset are
        // captured once and shared by every chip's listener from that emission.
        mViewModel.getChips().observe(getViewLifecycleOwner(), chips -> {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;
            Rect r = new Rect();
            Point globalOffset = new Point();
            HorizontalScrollView chipScroll = getActivity().findViewById(R.id.chip_scroll);

            // The string "null" marks that there is no category, in which case the chip labelled
            // People is preselected.
            String defaultChipName = "null";
            if (currentCategory != null) {
                //Scroll to the current default chip depending on the default list
                defaultChipName = getDefaultChipName(currentCategory);
            }
            if (chips != null)
            {
                // Clearing first keeps a new emission from duplicating chips.
                chipBar.removeAllViews();
                for (GalleryItem section : chips) {
                    // Inflated with the bar for layout params but not attached until its listeners
                    // are set.
                    final Chip newChip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipBar,false);
                    newChip.setText(section.getLabel());

                    // add the chips
                    newChip.setClickable(true);
                    newChip.setFocusable(true);
                    // The click only logs analytics; selection work happens in the checked-change
                    // listener.
                    newChip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AddActivity)requireActivity()
                            ).getPrayerMateApplication().analyticsEvent("Add_Page_Chip_Clicked", section.getLabel());
                        }
                    });

                    newChip.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // On check, scrolls the chip toward screen centre. Off the left edge:
                            // scroll by left offset minus (half screen minus half chip); width
                            // 1080, chip 200, left -50 gives -490. Clipped at the right edge, the
                            // expression reduces to left + half chip − half screen. Otherwise
                            // scroll by the chip centre minus half the screen; centre 800 on 1080
                            // scrolls 260.
                            if (isChecked) {
                                newChip.getGlobalVisibleRect(r, globalOffset);
                                Rect viewLocalRect = new Rect();
                                newChip.getDrawingRect(viewLocalRect);
                                int centeredChipOffset =
                                        widthScreen / 2 - viewLocalRect.right / 2;

                                //if we center the last or the first chip, it gets "half filled" due to some issue with getGlobalVisibleRect and getDrawingRect
                                if (globalOffset.x < 0)
                                    chipScroll.smoothScrollBy(globalOffset.x - centeredChipOffset, 0);
                                else if (r.right == widthScreen)
                                    chipScroll.smoothScrollBy(
                                            viewLocalRect.right - (widthScreen - globalOffset.x)
                                                    - (widthScreen / 2 - (widthScreen - viewLocalRect.right / 2))
                                            , 0);
                                else {
                                    int scrollRelativeToCenter = displaymetrics.widthPixels / 2 - r.centerX();
                                    chipScroll.smoothScrollBy(-scrollRelativeToCenter, 0);
                                }
                                // Runs only on checking, after the scroll, so unchecking never
                                // reloads.
                                chipClicked(section);
                            }
                            // setTextAppearance(int) needs API 23; below that the selected style
                            // is not switched.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (isChecked) {
                                    newChip.setTextAppearance(R.style.ChipSelectedTextStyle);
                                } else {
                                    newChip.setTextAppearance(R.style.ChipTextStyle);
                                }
                            }
                        }
                    });
                    chipBar.addView(newChip);
                    // Checking after addView fires the listener above, so the preselected chip
                    // also scrolls into view and loads its section.
                    if (!defaultChipName.equals("null")) {
                        if (section.getLabel().equals(defaultChipName))
                            newChip.setChecked(true);
                    } else if (section.getLabel().equals("People")) {
                        newChip.setChecked(true);
                    }
                }
            }
        });


        //Set observer for all collections list
        mViewModel.getCollections().observe(getViewLifecycleOwner(), allCollections -> {
            // Also clears the skeleton state chipClicked set up, because it reveals the recycler
            // and hides the skeleton.
            if (allCollections!=null) {
                this.collections.clear();
                // Iterates a copy, leaving the emitted list unchanged.
                ArrayList<Gallery.GallerySectionWrapper> suggestedCollections = new ArrayList<>(allCollections);
                if (currentCategory != null) {
                    // Matches are inserted at index 0 one by one, so they end up first in reverse
                    // order: [A, B*, C*] becomes [C, B, A].
                    for (Gallery.GallerySectionWrapper wrapper : suggestedCollections) {
                        // Collections without a default list keep their relative order after the
                        // matches.
                        if (wrapper.section.defaultList != null) {
                            if (FeedGallery.translateDefaultListName(wrapper.section.defaultList).equals(currentCategory.getName())) {
                                this.collections.add(0, wrapper);
                            } else {
                                this.collections.add(wrapper);
                            }
                        } else {
                            this.collections.add(wrapper);
                        }
                    }
                } else
                    this.collections.addAll(allCollections);

                collectionRecyclerAdapter.notifyDataSetChanged();
                if(!hasContent)
                    hasContent=true;
                suggestedSkeleton.setVisibility(View.GONE);
                getActivity().findViewById(R.id.all_collections_recycler).setVisibility(View.VISIBLE);
            }
        });


        //Set observer for subject content
        mViewModel.getSections().observe(getViewLifecycleOwner(), sections -> {
            if (sections!=null) {
                this.sections.clear();
                this.sections.addAll(sections);
                sectionAdapter.notifyDataSetChanged();
            }
        });

        mViewModel.getFetchesInProgress().observe(getViewLifecycleOwner(), fetchesInProgress-> {
            // Below 1 means no fetch is running, so 0 hides the bar and any positive count shows
            // it.
            if (fetchesInProgress.get()<1) {
                progressBar.hide();
            } else {
                progressBar.show();
            }
        });

        // Observed with the view's lifecycle as owner. The handled flag on the event keeps one
        // result from being acted on twice.
        mViewModel.getFetchFailed().observe(getViewLifecycleOwner(), (event) -> {
            if (!event.getHasBeenHandled()) {
                // True content means a failure: with content already shown, only a snackbar
                // appears, otherwise the content is replaced by the error text.
                if (event.getContentIfNotHandled()) {
                    if (hasContent) {
                        makeConnectionErrorSnack();
                    } else {
                        connectionErrorText.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                } else {
                    // False content means success, which dismisses any snackbar and restores the
                    // content.
                    hideConnectionErrorSnack();
                    connectionErrorText.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
                // Hidden on either outcome, independent of the fetch counter.
                progressBar.hide();
            }
        });

        getActivity().findViewById(R.id.qr_code_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AddActivity)getActivity()).qrClicked(true);
            }
        });

        //Setting up action buttons for groups
        if (currentCategory!=null && currentCategory.isSharedList())
        {
            // Only shared-list categories get invite and member buttons, so the two methods below
            // always see a non-null category.
            getActivity().findViewById(R.id.group_actions_panel).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.invite_members_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    inviteMembers();
                }
            });
            getActivity().findViewById(R.id.group_members_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    manageMembers();
                }
            });
        }

    }

    /**
     * Logs analytics and opens SharedListShareActivity with the category id under the key
     * group_id.
     */
    void inviteMembers()
    {
        ((AddActivity)requireActivity()
        ).getPrayerMateApplication().analyticsEvent("Shared_list_Share");
        Intent myIntent = new Intent();
        Bundle myBundle = new Bundle();
        myBundle.putLong("group_id", currentCategory.getId());
        myIntent.putExtras(myBundle);
        myIntent.setClass(getContext(), SharedListShareActivity.class);
        startActivity(myIntent);
    }

    /**
     * Opens GroupMembersActivity with the same category id, but under the key cid rather than
     * group_id.
     */
    void manageMembers()
    {
        ((AddActivity)requireActivity()
        ).getPrayerMateApplication().analyticsEvent("Shared_list_view_members");
        Intent myIntent = new Intent();
        Bundle myBundle = new Bundle();
        myBundle.putLong("cid", currentCategory.getId());
        myIntent.setClass(getContext(), GroupMembersActivity.class);
        myIntent.putExtras(myBundle);
        startActivity(myIntent);
    }


    /**
     * Builds an indefinite snackbar whose Retry action refetches everything.
     */
    private void makeConnectionErrorSnack()
    {
        connectionFailedSnack = Snackbar.make(getActivity().findViewById(R.id.explore_coordinator),
                getString(R.string.Content_could_not_be_refreshed), Snackbar.LENGTH_INDEFINITE);
        connectionFailedSnack.setAction(R.string.Feed_gallery_Retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.updateAll();
            }
        }).getView().setBackground(getResources().getDrawable(R.drawable.snackbar_shape));

        // The no-argument Handler uses the calling thread's looper; a 0 ms delay still defers show
        // to a later pass of that loop.
        Handler handler = new Handler();
        Runnable delayrunnable = new Runnable() {
            @Override
            public void run() {
                connectionFailedSnack.show();
            }
        };
        handler.postDelayed(delayrunnable, 0);
    }

    /**
     * Only a snackbar that exists and is on screen gets dismissed.
     */
    private void hideConnectionErrorSnack()
    {
        if (connectionFailedSnack!=null && connectionFailedSnack.isShown())
            connectionFailedSnack.dismiss();
    }

    /**
     * Hands the chosen section to the view model, then shows the skeleton and hides the
     * collections until the collections observer delivers the new list.
     */
    private void chipClicked(GalleryItem section)
    {
        mViewModel.setChosenSection(section);
        suggestedSkeleton.setVisibility(View.VISIBLE);
        suggestedCollectionsRecycler.setVisibility(View.GONE);
        progressBar.show();
    }

    /**
     * For each built-in list, index 0 names a string resource, resolved through getIdentifier and
     * compared with the category name; a match returns index 3 as the chip label. When nothing
     * matches, People is the fallback.
     */
    private String getDefaultChipName(Category defaultList) {
        String listName = defaultList.getName();

        for (ArrayList<String> list : OnboardingUtils.getAllBuiltInLists(getContext())) {
            if (getContext().getString(getContext().getResources().
                    getIdentifier(list.get(0), "string", getContext().getPackageName()))
                    .equals(listName)) {
                return list.get(3);
            }
        }
        return "People";
    }
}
