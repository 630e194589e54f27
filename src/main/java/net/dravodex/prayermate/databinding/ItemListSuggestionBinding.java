/*
 * Wraps the item_list_suggestion layout, whose root is a CardView holding one title TextView found
 * by id, and returns both in one immutable holder. Callers use either inflate overload, which
 * inflates and then calls bind, or call bind directly on a view they already have. Every path ends
 * in bind, so its id lookup and root cast apply to all of them.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class ItemListSuggestionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemListSuggestionBinding(@NonNull final CardView rootView,
      @NonNull final TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.listItemEntryTitle = listItemEntryTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListSuggestionBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListSuggestionBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The attach flag passed here is always false, so the parent only supplies layout params.
    // Adding the view is done by hand below, and a true attachToParent with a null parent fails at
    // addView.
    final View root = inflater.inflate(R.layout.item_list_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListSuggestionBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final TextView listItemEntryTitle;
    int id;
    missingId: {
      id = R.id.list_item_entry_title;
      listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }
      // The cast requires the layout's top view to be a CardView; any other root type throws
      // ClassCastException here.
      return new ItemListSuggestionBinding((CardView) rootView, listItemEntryTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
