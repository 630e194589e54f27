/*
 * Binds the new_gallery_grid_item_skeleton layout using the same three ids, field names and types
 * as the gallery grid item binding; only the inflated layout resource differs. inflate creates the
 * view and delegates to bind. bind requires collection_card_view, collection_card_view_image and
 * collection_title beneath a LinearLayout root, and throws naming the first one absent. Code
 * written against either binding can therefore read the same three fields.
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

public final class NewGalleryGridItemSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView collectionCardView;

  @NonNull
  public final ImageView collectionCardViewImage;

  @NonNull
  public final TextView collectionTitle;

  /**
   * Called only after bind has found all three views, so no field is null.
   */
  private NewGalleryGridItemSkeletonBinding(@NonNull LinearLayout rootView,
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
  public static NewGalleryGridItemSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewGalleryGridItemSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout parameters; the item is added to it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.new_gallery_grid_item_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewGalleryGridItemSkeletonBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is updated before every lookup, so when this block is left it identifies the
    // failed lookup.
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

      // Throws ClassCastException if the skeleton layout's root is not a LinearLayout.
      return new NewGalleryGridItemSkeletonBinding((LinearLayout) rootView, collectionCardView,
          collectionCardViewImage, collectionTitle);
    }
    // getResourceName converts the failing id into its full resource name, which is appended to
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
