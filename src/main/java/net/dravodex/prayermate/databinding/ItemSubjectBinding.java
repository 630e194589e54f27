/*
 * Wraps the item_subject layout: a CardView root with one title TextView bound by id. Both inflate
 * overloads inflate without attaching, optionally add the root to the parent, and hand it to bind.
 * bind returns the holder or throws with the resource name of the missing title.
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
public final class ItemSubjectBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemSubjectBinding(@NonNull final CardView rootView,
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
  public static ItemSubjectBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubjectBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with the parent but not attaching keeps its layout params. A true attachToParent
    // with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.item_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubjectBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final TextView listItemEntryTitle;
    int id;
    missingId: {
      id = R.id.list_item_entry_title;
      listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }
      // The root view has to be a CardView; any other type throws ClassCastException on this cast.
      return new ItemSubjectBinding((CardView) rootView, listItemEntryTitle);
    }
    // id can only be list_item_entry_title here, since that is the sole lookup able to break out
    // of the block.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
