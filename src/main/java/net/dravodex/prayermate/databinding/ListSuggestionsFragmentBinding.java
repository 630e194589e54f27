/*
 * Binds the list_suggestions_fragment layout, a ConstraintLayout holding three text views, a
 * LinearLayout container and an extended floating action button. inflate creates the layout,
 * optionally adds it to a parent, and hands the root to bind. bind looks up the five ids in a
 * fixed order and throws on the first one absent. Because of that, a binding that is returned
 * always has every field non-null and bound to that one view tree.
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

/**
 * Instances exist only through bind, directly or via inflate, since the constructor is private.
 */
public final class ListSuggestionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addListDetails;

  @NonNull
  public final TextView addListTitle;

  @NonNull
  public final ExtendedFloatingActionButton addOwnListButton;

  /**
   * Typed as a plain LinearLayout, so callers fill it with their own children.
   */
  @NonNull
  public final LinearLayout allListFragment;

  @NonNull
  public final TextView chooseSuggestions;

  /**
   * Four of the five view parameters have types that others share or are TextViews, so callers
   * must keep argument order in step with the field meanings.
   */
  private ListSuggestionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addListDetails, @NonNull TextView addListTitle,
      @NonNull ExtendedFloatingActionButton addOwnListButton,
      @NonNull LinearLayout allListFragment, @NonNull TextView chooseSuggestions) {
    this.rootView = rootView;
    this.addListDetails = addListDetails;
    this.addListTitle = addListTitle;
    this.addOwnListButton = addOwnListButton;
    this.allListFragment = allListFragment;
    this.chooseSuggestions = chooseSuggestions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSuggestionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSuggestionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true. A true flag with a null parent
    // fails at the addView call.
    View root = inflater.inflate(R.layout.list_suggestions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSuggestionsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block early means one lookup returned null, and id then holds that lookup's id.
    missingId: {
      id = R.id.add_list_details;
      TextView addListDetails = ViewBindings.findChildViewById(rootView, id);
      if (addListDetails == null) {
        break missingId;
      }

      id = R.id.add_list_title;
      TextView addListTitle = ViewBindings.findChildViewById(rootView, id);
      if (addListTitle == null) {
        break missingId;
      }

      id = R.id.add_own_list_button;
      // Example: if add_own_list_button is absent, the two text lookups succeed, this one returns
      // null, and the exception names add_own_list_button; later ids are never checked.
      ExtendedFloatingActionButton addOwnListButton = ViewBindings.findChildViewById(rootView, id);
      if (addOwnListButton == null) {
        break missingId;
      }

      id = R.id.all_list_fragment;
      LinearLayout allListFragment = ViewBindings.findChildViewById(rootView, id);
      if (allListFragment == null) {
        break missingId;
      }

      id = R.id.choose_suggestions;
      TextView chooseSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (chooseSuggestions == null) {
        break missingId;
      }

      // The three TextViews are passed in the constructor's order (details, title, then
      // chooseSuggestions last), so reordering them here would bind the wrong views without a
      // compile error.
      return new ListSuggestionsFragmentBinding((ConstraintLayout) rootView, addListDetails,
          addListTitle, addOwnListButton, allListFragment, chooseSuggestions);
    }
    // Turns the numeric id into its full resource name so the NullPointerException message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
