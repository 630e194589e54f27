/*
 * Binds an onboarding page made of a FrameLayout root with one image and one label. bind finds the
 * image, then the label, and returns the holder only if both exist. Otherwise it throws a
 * NullPointerException naming the first ID not found, so sectionImg and sectionLabel are never
 * null on a returned instance.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class FragmentOnboarding1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView sectionImg;

  @NonNull
  public final TextView sectionLabel;

  private FragmentOnboarding1Binding(@NonNull FrameLayout rootView, @NonNull ImageView sectionImg,
      @NonNull TextView sectionLabel) {
    this.rootView = rootView;
    this.sectionImg = sectionImg;
    this.sectionLabel = sectionLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboarding1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboarding1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Each call inflates a new view tree, so the returned binding refers to fresh views, never to
    // ones from an earlier inflate.
    View root = inflater.inflate(R.layout.fragment_onboarding1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboarding1Binding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.section_img;
      ImageView sectionImg = ViewBindings.findChildViewById(rootView, id);
      if (sectionImg == null) {
        break missingId;
      }

      // section_label is also looked up by FragmentOnboarding2Binding; each binding searches only
      // its own root, so the shared ID does not clash.
      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      // The FrameLayout cast runs after both lookups, so a root of another type with both children
      // present fails here with ClassCastException.
      return new FragmentOnboarding1Binding((FrameLayout) rootView, sectionImg, sectionLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
