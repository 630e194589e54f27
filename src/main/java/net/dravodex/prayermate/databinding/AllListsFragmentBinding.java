/*
 * Gives typed access to the views of the all_lists_fragment layout, whose root is a
 * ConstraintLayout. inflate builds the layout detached from any parent, optionally adds it to one,
 * and passes it to bind. bind finds four children by id in order and throws on the first one that
 * is missing.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.util.FadingEdgeRecyclerView;

public final class AllListsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addListButton;

  /**
   * A LinearLayout found below the root by id, unlike layouts whose holder is the root itself.
   */
  @NonNull
  public final LinearLayout allListFragment;

  @NonNull
  public final TextView listsHint;

  /**
   * If the view with this id is of another class, assigning the lookup result throws
   * ClassCastException instead of reaching the missing-id message.
   */
  @NonNull
  public final FadingEdgeRecyclerView listsOverviewRecycler;

  private AllListsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton addListButton,
      @NonNull LinearLayout allListFragment, @NonNull TextView listsHint,
      @NonNull FadingEdgeRecyclerView listsOverviewRecycler) {
    this.rootView = rootView;
    this.addListButton = addListButton;
    this.allListFragment = allListFragment;
    this.listsHint = listsHint;
    this.listsOverviewRecycler = listsOverviewRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllListsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllListsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root rather than the parent, so bind
    // receives the view it expects.
    View root = inflater.inflate(R.layout.all_lists_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllListsFragmentBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.add_list_button;
      ExtendedFloatingActionButton addListButton = ViewBindings.findChildViewById(rootView, id);
      if (addListButton == null) {
        break missingId;
      }

      id = R.id.all_list_fragment;
      LinearLayout allListFragment = ViewBindings.findChildViewById(rootView, id);
      if (allListFragment == null) {
        break missingId;
      }

      id = R.id.lists_hint;
      TextView listsHint = ViewBindings.findChildViewById(rootView, id);
      if (listsHint == null) {
        break missingId;
      }

      id = R.id.lists_overview_recycler;
      FadingEdgeRecyclerView listsOverviewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (listsOverviewRecycler == null) {
        break missingId;
      }

      // This is reached only when all four lookups succeeded.
      return new AllListsFragmentBinding((ConstraintLayout) rootView, addListButton,
          allListFragment, listsHint, listsOverviewRecycler);
    }
    // id holds the id whose lookup failed, since each step assigns id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
