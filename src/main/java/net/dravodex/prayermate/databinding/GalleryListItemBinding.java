package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.dravodex.prayermate.R;

/**
 * Binding for R.layout.gallery_list_item. collectionCardView and collectionCardViewImage are each
 * looked up from the root, not one inside the other. Moving the image out of the card therefore
 * does not break bind.
 */
public final class GalleryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView collectionCardView;

  @NonNull
  public final ImageView collectionCardViewImage;

  @NonNull
  public final TextView collectionTitle;

  @NonNull
  public final ImageView suggestionIcon;

  private GalleryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView collectionCardView, @NonNull ImageView collectionCardViewImage,
      @NonNull TextView collectionTitle, @NonNull ImageView suggestionIcon) {
    this.rootView = rootView;
    this.collectionCardView = collectionCardView;
    this.collectionCardViewImage = collectionCardViewImage;
    this.collectionTitle = collectionTitle;
    this.suggestionIcon = suggestionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params. The manual addView below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.gallery_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryListItemBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookups decides which missing view is reported: the card first, suggestion_icon
    // last.
    missingId: {
      id = R.id.collection_card_view;
      MaterialCardView collectionCardView = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.suggestion_icon;
      ImageView suggestionIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionIcon == null) {
        break missingId;
      }

      return new GalleryListItemBinding((LinearLayout) rootView, collectionCardView,
          collectionCardViewImage, collectionTitle, suggestionIcon);
    }
    // id holds whichever lookup failed last, so the message names that view in "package:id/name"
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
