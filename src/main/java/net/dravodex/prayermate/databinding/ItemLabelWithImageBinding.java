/*
 * Binds the item_label_with_image layout: an image, a title and a progress bar under a
 * LinearLayout root. inflate builds the tree and delegates to bind, which finds the three children
 * in a fixed order. bind stops at the first missing child and reports its resource name in a
 * NullPointerException. The ids imageView and list_item_entry_title are shared with other bindings
 * here, so each binding only searches beneath the root it is given.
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

public final class ItemLabelWithImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView listItemEntryTitle;

  @NonNull
  public final ProgressBar progressBar;

  private ItemLabelWithImageBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView listItemEntryTitle, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.listItemEntryTitle = listItemEntryTitle;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelWithImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated root, even when a parent is given for layout
    // params.
    View root = inflater.inflate(R.layout.item_label_with_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelWithImageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only when imageView exists, so a message naming list_item_entry_title means the
      // image was found and the title was not.
      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the lookups, so a wrong root type shows up only once
      // every child is present.
      return new ItemLabelWithImageBinding((LinearLayout) rootView, imageView, listItemEntryTitle,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
