/*
 * Wraps the activity_join_church_group layout, whose root is a LinearLayout, in an object with
 * typed fields for a name label, a feed-link TextView and a logo ImageView. Both inflate methods
 * end in bind, which looks up the three ids in order. The first missing id raises a
 * NullPointerException naming it, so a constructed binding always holds all three views.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ActivityJoinChurchGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView churchNameLabel;

  @NonNull
  public final TextView orgFeedLink;

  @NonNull
  public final ImageView organisationLogo;

  private ActivityJoinChurchGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView churchNameLabel, @NonNull TextView orgFeedLink,
      @NonNull ImageView organisationLogo) {
    this.rootView = rootView;
    this.churchNameLabel = churchNameLabel;
    this.orgFeedLink = orgFeedLink;
    this.organisationLogo = organisationLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJoinChurchGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJoinChurchGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here and attaching is done by hand on the next lines, so bind sees the
    // LinearLayout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_join_church_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJoinChurchGroupBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // The order is church_name_label, org_feed_link, organisation_logo. If, for example, the first
    // two exist and the logo does not, id holds organisation_logo when the block is left.
    missingId: {
      id = R.id.church_name_label;
      TextView churchNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (churchNameLabel == null) {
        break missingId;
      }

      id = R.id.org_feed_link;
      TextView orgFeedLink = ViewBindings.findChildViewById(rootView, id);
      if (orgFeedLink == null) {
        break missingId;
      }

      id = R.id.organisation_logo;
      ImageView organisationLogo = ViewBindings.findChildViewById(rootView, id);
      if (organisationLogo == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if the layout's top view is of
      // another type.
      return new ActivityJoinChurchGroupBinding((LinearLayout) rootView, churchNameLabel,
          orgFeedLink, organisationLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
