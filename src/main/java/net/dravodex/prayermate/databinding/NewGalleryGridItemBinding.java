/*
 * Binds the new_gallery_grid_item layout: a LinearLayout root with a CardView, an image inside the
 * card and a title TextView. inflate builds the item and delegates to bind. bind checks
 * collection_card_view, then collection_card_view_image, then collection_title, and stops at the
 * first one missing. A returned binding therefore always has all three views set.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class NewGalleryGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView collectionCardView;

  @NonNull
  public final ImageView collectionCardViewImage;

  @NonNull
  public final TextView collectionTitle;

  /**
   * Private, so bind's null checks run before any instance is created.
   */
  private NewGalleryGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull CardView collectionCardView, @NonNull ImageView collectionCardViewImage,
      @NonNull TextView collectionTitle) {
    this.rootView = rootView;
    this.collectionCardView = collectionCardView;
    this.collectionCardViewImage = collectionCardViewImage;
    this.collectionTitle = collectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewGalleryGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewGalleryGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view the item's own root, whatever
    // parent is passed.
    View root = inflater.inflate(R.layout.new_gallery_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewGalleryGridItemBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out here; only when all three lookups succeed is the return inside
    // the block reached.
    missingId: {
      id = R.id.collection_card_view;
      CardView collectionCardView = ViewBindings.findChildViewById(rootView, id);
      if (collectionCardView == null) {
        break missingId;
      }

      id = R.id.collection_card_view_image;
      ImageView collectionCardViewImage = ViewBindings.findChildViewById(rootView, id);
      if (collectionCardViewImage == null) {
        break missingId;
      }

      id = R.id.collection_title;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout; a layout with a different root type fails here.
      return new NewGalleryGridItemBinding((LinearLayout) rootView, collectionCardView,
          collectionCardViewImage, collectionTitle);
    }
    // Example: with collection_title missing, the first two lookups succeed, id is left as
    // R.id.collection_title, and the message reports that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
