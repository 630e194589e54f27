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

import net.dravodex.prayermate.R;

/**
 * Binding for R.layout.gallery_grid_item: a LinearLayout root holding one image and one title,
 * both required.
 */
public final class GalleryGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView galleryItemImage;

  @NonNull
  public final TextView galleryItemTitle;

  private GalleryGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView galleryItemImage, @NonNull TextView galleryItemTitle) {
    this.rootView = rootView;
    this.galleryItemImage = galleryItemImage;
    this.galleryItemTitle = galleryItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params. The manual addView below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.gallery_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryGridItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids keep the layout's mixed-case spelling (galleryItem_image), while the fields are
      // camel-cased. Renaming the id in the layout must be mirrored here.
      id = R.id.galleryItem_image;
      ImageView galleryItemImage = ViewBindings.findChildViewById(rootView, id);
      if (galleryItemImage == null) {
        break missingId;
      }

      id = R.id.galleryItem_title;
      TextView galleryItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryItemTitle == null) {
        break missingId;
      }

      return new GalleryGridItemBinding((LinearLayout) rootView, galleryItemImage, galleryItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
