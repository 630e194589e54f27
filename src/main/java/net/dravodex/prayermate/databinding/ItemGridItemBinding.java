/*
 * Binds the item_grid_item layout: a title TextView, an ImageView and a ProgressBar inside a
 * LinearLayout root. Both inflate overloads end in bind, which looks up the three children in turn
 * and returns the holder only when all are present. Otherwise it throws NullPointerException with
 * the resource name of the first missing id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ItemGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gridItemEntryTitle;

  @NonNull
  public final ImageView gridItemImage;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Only bind calls this, after each view has been found.
   */
  private ItemGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView gridItemEntryTitle, @NonNull ImageView gridItemImage,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.gridItemEntryTitle = gridItemEntryTitle;
    this.gridItemImage = gridItemImage;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because with attachToRoot true it would return parent rather
    // than the new view. The view is added below only on request, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGridItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The order is title, image, progress bar; with the image missing, id is R.id.grid_item_image
    // at the break whether or not the progress bar exists.
    missingId: {
      id = R.id.grid_item_entry_title;
      TextView gridItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (gridItemEntryTitle == null) {
        break missingId;
      }

      id = R.id.grid_item_image;
      ImageView gridItemImage = ViewBindings.findChildViewById(rootView, id);
      if (gridItemImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemGridItemBinding((LinearLayout) rootView, gridItemEntryTitle, gridItemImage,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
