/*
 * Wraps the item_search_result layout: a FrameLayout root holding one title TextView, looked up by
 * id and stored in a final field. The inflate overloads inflate without attaching, add the root to
 * the parent when asked, and then call bind. Code that already has the view calls bind directly.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class ItemSearchResultBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemSearchResultBinding(@NonNull final FrameLayout rootView,
      @NonNull final TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.listItemEntryTitle = listItemEntryTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attach is always false here, and the add below is done only on request. Because of that,
    // attachToParent true needs a non-null parent.
    final View root = inflater.inflate(R.layout.item_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final TextView listItemEntryTitle;
    int id;
    missingId: {
      id = R.id.list_item_entry_title;
      listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }
      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new ItemSearchResultBinding((FrameLayout) rootView, listItemEntryTitle);
    }
    // This line is reached only after the break, so id holds the failed lookup, which here can
    // only be list_item_entry_title. getResourceName turns it into a readable name for the
    // message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
