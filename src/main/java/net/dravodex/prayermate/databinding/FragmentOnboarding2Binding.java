/*
 * Binds a second onboarding page: a FrameLayout root with a LinearLayout and a label. bind looks
 * up key_list_my_family and then section_label, returning an immutable holder when both exist and
 * otherwise throwing a NullPointerException with the first missing ID. inflate adds nothing beyond
 * inflating the layout and optionally attaching it to a parent.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class FragmentOnboarding2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout keyListMyFamily;

  @NonNull
  public final TextView sectionLabel;

  private FragmentOnboarding2Binding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout keyListMyFamily, @NonNull TextView sectionLabel) {
    this.rootView = rootView;
    this.keyListMyFamily = keyListMyFamily;
    this.sectionLabel = sectionLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboarding2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboarding2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even though attachToRoot is false; the returned view is the
    // page root, not parent.
    View root = inflater.inflate(R.layout.fragment_onboarding2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboarding2Binding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block to the error below.
    int id;
    missingId: {
      // Checked first, so a page missing both children reports key_list_my_family, not
      // section_label.
      id = R.id.key_list_my_family;
      LinearLayout keyListMyFamily = ViewBindings.findChildViewById(rootView, id);
      if (keyListMyFamily == null) {
        break missingId;
      }

      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      // The root must be a FrameLayout; the cast throws ClassCastException only after both
      // children were found.
      return new FragmentOnboarding2Binding((FrameLayout) rootView, keyListMyFamily, sectionLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
