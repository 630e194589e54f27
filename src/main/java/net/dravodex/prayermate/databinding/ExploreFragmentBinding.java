/*
 * Declares the data-binding class for the explore_fragment layout, with typed fields for its
 * recyclers, chip bar, panels and progress indicator, plus nested AddPageButtonBinding and
 * CollectionSkeletonBinding objects. It is abstract and has no lookup code of its own. Every
 * inflate and bind overload ends in a ViewDataBinding static method keyed by
 * R.layout.explore_fragment, which returns the instance. The overloads without a component
 * argument supply DataBindingUtil.getDefaultComponent().
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.dravodex.prayermate.R;

public abstract class ExploreFragmentBinding extends ViewDataBinding {
  /**
   * AddPageButtonBinding appears in five fields and CollectionSkeletonBinding in one. These fields
   * are bindings rather than views, so callers reach their inner views through the nested
   * binding's own fields.
   */
  @NonNull
  public final AddPageButtonBinding addContactButton;

  @NonNull
  public final AddPageButtonBinding addListButton;

  @NonNull
  public final AddPageButtonBinding addSubjectButton;

  @NonNull
  public final RecyclerView allCollectionsRecycler;

  @NonNull
  public final RecyclerView categoriesRecycler;

  @NonNull
  public final ChipGroup chipBar;

  @NonNull
  public final HorizontalScrollView chipScroll;

  @NonNull
  public final LinearLayout contentSection;

  @NonNull
  public final LinearLayout defaultActionsPanel;

  @NonNull
  public final CoordinatorLayout exploreCoordinator;

  @NonNull
  public final NestedScrollView exploreScroll;

  @NonNull
  public final LinearLayout groupActionsPanel;

  @NonNull
  public final AddPageButtonBinding groupMembersButton;

  @NonNull
  public final CollectionSkeletonBinding headlineCollectionSkeleton;

  @NonNull
  public final RecyclerView headlineCollectionsRecycler;

  @NonNull
  public final AddPageButtonBinding inviteMembersButton;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final LinearLayout qrCodeButton;

  @NonNull
  public final RelativeLayout quickAddPanel;

  @NonNull
  public final LinearLayout quickAddPanelFrame;

  @NonNull
  public final TextView suggestedContentHeader;

  @NonNull
  public final LinearLayout suggestedSkeleton;

  @NonNull
  public final TextView textConnectionError;

  /**
   * Being protected on an abstract class, this runs only while constructing a subclass.
   * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding, and the
   * remaining arguments are stored unchanged in the fields of the same names.
   */
  protected ExploreFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddPageButtonBinding addContactButton, AddPageButtonBinding addListButton,
      AddPageButtonBinding addSubjectButton, RecyclerView allCollectionsRecycler,
      RecyclerView categoriesRecycler, ChipGroup chipBar, HorizontalScrollView chipScroll,
      LinearLayout contentSection, LinearLayout defaultActionsPanel,
      CoordinatorLayout exploreCoordinator, NestedScrollView exploreScroll,
      LinearLayout groupActionsPanel, AddPageButtonBinding groupMembersButton,
      CollectionSkeletonBinding headlineCollectionSkeleton,
      RecyclerView headlineCollectionsRecycler, AddPageButtonBinding inviteMembersButton,
      LinearProgressIndicator progressBar, LinearLayout qrCodeButton,
      RelativeLayout quickAddPanel, LinearLayout quickAddPanelFrame,
      TextView suggestedContentHeader, LinearLayout suggestedSkeleton,
      TextView textConnectionError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addContactButton = addContactButton;
    this.addListButton = addListButton;
    this.addSubjectButton = addSubjectButton;
    this.allCollectionsRecycler = allCollectionsRecycler;
    this.categoriesRecycler = categoriesRecycler;
    this.chipBar = chipBar;
    this.chipScroll = chipScroll;
    this.contentSection = contentSection;
    this.defaultActionsPanel = defaultActionsPanel;
    this.exploreCoordinator = exploreCoordinator;
    this.exploreScroll = exploreScroll;
    this.groupActionsPanel = groupActionsPanel;
    this.groupMembersButton = groupMembersButton;
    this.headlineCollectionSkeleton = headlineCollectionSkeleton;
    this.headlineCollectionsRecycler = headlineCollectionsRecycler;
    this.inviteMembersButton = inviteMembersButton;
    this.progressBar = progressBar;
    this.qrCodeButton = qrCodeButton;
    this.quickAddPanel = quickAddPanel;
    this.quickAddPanelFrame = quickAddPanelFrame;
    this.suggestedContentHeader = suggestedContentHeader;
    this.suggestedSkeleton = suggestedSkeleton;
    this.textConnectionError = textConnectionError;
  }

  @NonNull
  public static ExploreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and defers to the four-argument overload, which is marked
    // deprecated; the attach choice passes through unchanged rather than being handled here.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExploreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.explore_fragment into root, attaching it when attachToRoot
    // is true, and returns the binding for that layout. The explicit type argument fixes the
    // result type.
    return ViewDataBinding.<ExploreFragmentBinding>inflateInternal(inflater, R.layout.explore_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ExploreFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent: delegates with the default component to the overload
    // below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExploreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false for attachment, so the root comes back unattached and without layout
    // parameters from a parent.
    return ViewDataBinding.<ExploreFragmentBinding>inflateInternal(inflater, R.layout.explore_fragment, null, false, component);
  }

  @NonNull
  public static ExploreFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ExploreFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind resolves the binding for view under
    // R.layout.explore_fragment. Its result is cast to this class, so view must have been inflated
    // from that layout.
    return (ExploreFragmentBinding)bind(component, view, R.layout.explore_fragment);
  }
}
