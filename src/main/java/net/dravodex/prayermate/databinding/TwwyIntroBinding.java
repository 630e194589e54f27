/*
 * Binds the views of the twwy_intro layout, whose root is a ScrollView, to typed fields. An
 * inflate overload creates the layout and passes the root to bind. bind checks seven required
 * children by id in turn, throws on the first missing one, and otherwise builds an immutable
 * holder. The scrollView field and getRoot both return that same root.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class TwwyIntroBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView overviewHelpButton;

  /**
   * Refers to the root view itself, the same object held in rootView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView twwyBlurbLabel;

  @NonNull
  public final TextView twwyBylineLabel;

  @NonNull
  public final TextView twwyEsvCopyrightLabel;

  @NonNull
  public final Button twwyGetStartedButton;

  @NonNull
  public final ImageView twwyLogoImage;

  @NonNull
  public final TextView twwyTitleLabel;

  private TwwyIntroBinding(@NonNull ScrollView rootView, @NonNull ImageView overviewHelpButton,
      @NonNull ScrollView scrollView, @NonNull TextView twwyBlurbLabel,
      @NonNull TextView twwyBylineLabel, @NonNull TextView twwyEsvCopyrightLabel,
      @NonNull Button twwyGetStartedButton, @NonNull ImageView twwyLogoImage,
      @NonNull TextView twwyTitleLabel) {
    this.rootView = rootView;
    this.overviewHelpButton = overviewHelpButton;
    this.scrollView = scrollView;
    this.twwyBlurbLabel = twwyBlurbLabel;
    this.twwyBylineLabel = twwyBylineLabel;
    this.twwyEsvCopyrightLabel = twwyEsvCopyrightLabel;
    this.twwyGetStartedButton = twwyGetStartedButton;
    this.twwyLogoImage = twwyLogoImage;
    this.twwyTitleLabel = twwyTitleLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TwwyIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwwyIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added to parent only when attachToParent is true; that case needs
    // a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.twwy_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwwyIntroBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup id is set to the view being sought, so a break leaves id naming the first
    // missing view and skips the rest.
    missingId: {
      id = R.id.overview_help_button;
      ImageView overviewHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (overviewHelpButton == null) {
        break missingId;
      }

      // The scroll view is the root cast rather than a lookup, so id is not changed here; a root
      // that is not a ScrollView throws ClassCastException, not the missing-view error.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.twwy_blurb_label;
      TextView twwyBlurbLabel = ViewBindings.findChildViewById(rootView, id);
      if (twwyBlurbLabel == null) {
        break missingId;
      }

      id = R.id.twwy_byline_label;
      TextView twwyBylineLabel = ViewBindings.findChildViewById(rootView, id);
      if (twwyBylineLabel == null) {
        break missingId;
      }

      id = R.id.twwy_esv_copyright_label;
      TextView twwyEsvCopyrightLabel = ViewBindings.findChildViewById(rootView, id);
      if (twwyEsvCopyrightLabel == null) {
        break missingId;
      }

      // Typed as Button, so a view with this id must be a Button or a subclass, or the assignment
      // fails with ClassCastException.
      id = R.id.twwy_get_started_button;
      Button twwyGetStartedButton = ViewBindings.findChildViewById(rootView, id);
      if (twwyGetStartedButton == null) {
        break missingId;
      }

      id = R.id.twwy_logo_image;
      ImageView twwyLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (twwyLogoImage == null) {
        break missingId;
      }

      id = R.id.twwy_title_label;
      TextView twwyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (twwyTitleLabel == null) {
        break missingId;
      }

      return new TwwyIntroBinding((ScrollView) rootView, overviewHelpButton, scrollView,
          twwyBlurbLabel, twwyBylineLabel, twwyEsvCopyrightLabel, twwyGetStartedButton,
          twwyLogoImage, twwyTitleLabel);
    }
    // The missing id becomes its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
