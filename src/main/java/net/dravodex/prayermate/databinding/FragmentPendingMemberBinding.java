/*
 * Binds the pending member layout: a LinearLayout root with name, group and request labels, an
 * inner LinearLayout, an outline image, a FrameLayout and a rounded subject image. bind checks the
 * seven children in a fixed order and either returns an immutable holder or throws a
 * NullPointerException naming the first absent ID. inflate always goes through bind, so every
 * exposed field is non-null.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

public final class FragmentPendingMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView memberName;

  @NonNull
  public final TextView prayerRequest;

  @NonNull
  public final ImageView solidOutline;

  @NonNull
  public final RoundedImageView subjectImage;

  @NonNull
  public final FrameLayout subjectImageContainer;

  /**
   * Private; bind is the only caller and passes its arguments in the same order as the fields are
   * declared.
   */
  private FragmentPendingMemberBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupName, @NonNull LinearLayout linearLayout1,
      @NonNull TextView memberName, @NonNull TextView prayerRequest,
      @NonNull ImageView solidOutline, @NonNull RoundedImageView subjectImage,
      @NonNull FrameLayout subjectImageContainer) {
    this.rootView = rootView;
    this.groupName = groupName;
    this.linearLayout1 = linearLayout1;
    this.memberName = memberName;
    this.prayerRequest = prayerRequest;
    this.solidOutline = solidOutline;
    this.subjectImage = subjectImage;
    this.subjectImageContainer = subjectImageContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPendingMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPendingMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pending_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPendingMemberBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block to the error below.
    int id;
    missingId: {
      // The order of checks decides the reported ID: with member_name and prayer_request both
      // absent, the message names member_name, since it is looked up first.
      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.member_name;
      TextView memberName = ViewBindings.findChildViewById(rootView, id);
      if (memberName == null) {
        break missingId;
      }

      id = R.id.prayer_request;
      TextView prayerRequest = ViewBindings.findChildViewById(rootView, id);
      if (prayerRequest == null) {
        break missingId;
      }

      // solid_outline is an ID shared with the card stack layout; the lookup stays within this
      // rootView, so the two do not clash.
      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

      id = R.id.subject_image;
      // The result is cast to the app's RoundedImageView at assignment, so a subject_image of
      // another class throws ClassCastException instead of the missing-view error.
      RoundedImageView subjectImage = ViewBindings.findChildViewById(rootView, id);
      if (subjectImage == null) {
        break missingId;
      }

      id = R.id.subject_image_container;
      FrameLayout subjectImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (subjectImageContainer == null) {
        break missingId;
      }

      // Argument order must match the constructor; groupName, memberName and prayerRequest share a
      // type, so mixing them up would compile and bind the wrong labels.
      return new FragmentPendingMemberBinding((LinearLayout) rootView, groupName, linearLayout1,
          memberName, prayerRequest, solidOutline, subjectImage, subjectImageContainer);
    }
    // id still holds the last attempted lookup here; for example, it is subject_image_container
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
