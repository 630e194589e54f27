/*
 * Holds typed references to the gallery_row layout's header TextView, the LinearLayout that holds
 * the row's items and a separator view, all under a LinearLayout root. Both inflate overloads end
 * in bind, which finds the three children or throws, so every field of a returned instance is
 * non-null.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class GalleryRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView galleryRowHeader;

  @NonNull
  public final LinearLayout galleryRowItemHolder;

  @NonNull
  public final View rowSeparator;

  private GalleryRowBinding(@NonNull LinearLayout rootView, @NonNull TextView galleryRowHeader,
      @NonNull LinearLayout galleryRowItemHolder, @NonNull View rowSeparator) {
    this.rootView = rootView;
    this.galleryRowHeader = galleryRowHeader;
    this.galleryRowItemHolder = galleryRowItemHolder;
    this.rowSeparator = rowSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is added to it below when
    // attachToParent is true, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.gallery_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks run header, item holder, separator; with only the separator absent, id is
    // R.id.row_separator at the break.
    missingId: {
      id = R.id.galleryRow_header;
      TextView galleryRowHeader = ViewBindings.findChildViewById(rootView, id);
      if (galleryRowHeader == null) {
        break missingId;
      }

      id = R.id.galleryRow_itemHolder;
      LinearLayout galleryRowItemHolder = ViewBindings.findChildViewById(rootView, id);
      if (galleryRowItemHolder == null) {
        break missingId;
      }

      id = R.id.row_separator;
      // Typed as plain View, so any view class with this id is accepted.
      View rowSeparator = ViewBindings.findChildViewById(rootView, id);
      if (rowSeparator == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new GalleryRowBinding((LinearLayout) rootView, galleryRowHeader, galleryRowItemHolder,
          rowSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
