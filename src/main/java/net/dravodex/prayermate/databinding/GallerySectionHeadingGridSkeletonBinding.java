/*
 * Gives typed access to the gallery_section_heading_grid_skeleton layout: a LinearLayout root with
 * one heading TextView. Both inflate overloads feed the new root to bind, which can also be called
 * on a root inflated elsewhere. bind returns a holder only when heading_text is found beneath that
 * root.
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

public final class GallerySectionHeadingGridSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headingText;

  private GallerySectionHeadingGridSkeletonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headingText) {
    this.rootView = rootView;
    this.headingText = headingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GallerySectionHeadingGridSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no parent, the root gets no parent layout
    // params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GallerySectionHeadingGridSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gallery_section_heading_grid_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GallerySectionHeadingGridSkeletonBinding bind(@NonNull View rootView) {
    // On failure this id, which can only be heading_text here, is resolved to its resource name
    // for the exception message.
    int id;
    missingId: {
      id = R.id.heading_text;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new GallerySectionHeadingGridSkeletonBinding((LinearLayout) rootView, headingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
