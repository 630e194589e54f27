/*
 * Gives typed access to the views of the gallery_list_item_skeleton layout: a LinearLayout root
 * holding a CardView, an image, a title TextView and two icon ImageViews. Callers either use an
 * inflate overload, which always ends in bind, or pass an already inflated root straight to bind.
 * bind looks up every required child by id and either builds the holder or throws, so a returned
 * instance has all five fields set.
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

public final class GalleryListItemSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView collectionCardView;

  @NonNull
  public final ImageView collectionCardViewImage;

  @NonNull
  public final TextView collectionTitle;

  @NonNull
  public final ImageView suggestionDetailIcon;

  @NonNull
  public final ImageView suggestionIcon;

  private GalleryListItemSkeletonBinding(@NonNull LinearLayout rootView,
      @NonNull CardView collectionCardView, @NonNull ImageView collectionCardViewImage,
      @NonNull TextView collectionTitle, @NonNull ImageView suggestionDetailIcon,
      @NonNull ImageView suggestionIcon) {
    this.rootView = rootView;
    this.collectionCardView = collectionCardView;
    this.collectionCardViewImage = collectionCardViewImage;
    this.collectionTitle = collectionTitle;
    this.suggestionDetailIcon = suggestionDetailIcon;
    this.suggestionIcon = suggestionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryListItemSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryListItemSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attachToRoot true it would return
    // parent rather than the new view. Attaching is done by hand below, so bind always gets the
    // inflated root, and attachToParent true with a null parent throws NullPointerException from
    // addView.
    View root = inflater.inflate(R.layout.gallery_list_item_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryListItemSkeletonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in field order. For example, if the card view and its image are found but
    // collection_title is not, id still holds R.id.collection_title when the break lands below,
    // and that name goes into the message.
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

      id = R.id.suggestion_detail_icon;
      ImageView suggestionDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionDetailIcon == null) {
        break missingId;
      }

      id = R.id.suggestion_icon;
      ImageView suggestionIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionIcon == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new GalleryListItemSkeletonBinding((LinearLayout) rootView, collectionCardView,
          collectionCardViewImage, collectionTitle, suggestionDetailIcon, suggestionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
