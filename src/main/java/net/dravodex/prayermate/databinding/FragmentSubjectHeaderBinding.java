package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

/**
 * Binding for R.layout.fragment_subject_header. All nineteen references are resolved eagerly in
 * bind: eighteen by lookup plus the root itself. A layout variant lacking any one of them cannot
 * be bound at all.
 */
public final class FragmentSubjectHeaderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView addCardButton;

  @NonNull
  public final Barrier barrierContentLeft;

  @NonNull
  public final Barrier barrierContentRight;

  @NonNull
  public final ImageView emptyImageAddOverlay;

  @NonNull
  public final Guideline guidelineContentLeft;

  @NonNull
  public final Guideline guidelineContentRight;

  @NonNull
  public final ImageView imageAddOverlay;

  @NonNull
  public final TextView introductoryText;

  @NonNull
  public final TextView sectionLabel;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView solidOutline;

  /**
   * Same object as rootView, exposed a second time under the root card's own id.
   */
  @NonNull
  public final CardView subjectHeader;

  @NonNull
  public final RoundedImageView subjectImage;

  @NonNull
  public final FrameLayout subjectImageContainer;

  @NonNull
  public final TextView subjectTitle;

  /**
   * A ConstraintLayout Group is a helper view, not a ViewGroup. It has an id and must be present
   * like any other view, but its member views are not reachable through it.
   */
  @NonNull
  public final Group visitWebsite;

  @NonNull
  public final AppCompatImageView visitWebsiteImage;

  @NonNull
  public final TextView visitWebsiteUrl;

  /**
   * Argument order must match the field list exactly. Several parameters share a type (six
   * ImageView, four TextView), so a swapped pair still compiles and silently wires views to the
   * wrong fields.
   */
  private FragmentSubjectHeaderBinding(@NonNull CardView rootView,
      @NonNull ImageView addCardButton, @NonNull Barrier barrierContentLeft,
      @NonNull Barrier barrierContentRight, @NonNull ImageView emptyImageAddOverlay,
      @NonNull Guideline guidelineContentLeft, @NonNull Guideline guidelineContentRight,
      @NonNull ImageView imageAddOverlay, @NonNull TextView introductoryText,
      @NonNull TextView sectionLabel, @NonNull ImageView settingsButton,
      @NonNull ImageView shareButton, @NonNull ImageView solidOutline,
      @NonNull CardView subjectHeader, @NonNull RoundedImageView subjectImage,
      @NonNull FrameLayout subjectImageContainer, @NonNull TextView subjectTitle,
      @NonNull Group visitWebsite, @NonNull AppCompatImageView visitWebsiteImage,
      @NonNull TextView visitWebsiteUrl) {
    this.rootView = rootView;
    this.addCardButton = addCardButton;
    this.barrierContentLeft = barrierContentLeft;
    this.barrierContentRight = barrierContentRight;
    this.emptyImageAddOverlay = emptyImageAddOverlay;
    this.guidelineContentLeft = guidelineContentLeft;
    this.guidelineContentRight = guidelineContentRight;
    this.imageAddOverlay = imageAddOverlay;
    this.introductoryText = introductoryText;
    this.sectionLabel = sectionLabel;
    this.settingsButton = settingsButton;
    this.shareButton = shareButton;
    this.solidOutline = solidOutline;
    this.subjectHeader = subjectHeader;
    this.subjectImage = subjectImage;
    this.subjectImageContainer = subjectImageContainer;
    this.subjectTitle = subjectTitle;
    this.visitWebsite = visitWebsite;
    this.visitWebsiteImage = visitWebsiteImage;
    this.visitWebsiteUrl = visitWebsiteUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubjectHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubjectHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params. The manual addView below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_subject_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubjectHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_card_button;
      ImageView addCardButton = ViewBindings.findChildViewById(rootView, id);
      if (addCardButton == null) {
        break missingId;
      }

      // Barriers and guidelines draw nothing but are still required here. Removing one from the
      // layout makes bind throw even though nothing visible changes.
      id = R.id.barrier_content_left;
      Barrier barrierContentLeft = ViewBindings.findChildViewById(rootView, id);
      if (barrierContentLeft == null) {
        break missingId;
      }

      id = R.id.barrier_content_right;
      Barrier barrierContentRight = ViewBindings.findChildViewById(rootView, id);
      if (barrierContentRight == null) {
        break missingId;
      }

      id = R.id.empty_image_add_overlay;
      ImageView emptyImageAddOverlay = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageAddOverlay == null) {
        break missingId;
      }

      id = R.id.guideline_content_left;
      Guideline guidelineContentLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineContentLeft == null) {
        break missingId;
      }

      id = R.id.guideline_content_right;
      Guideline guidelineContentRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineContentRight == null) {
        break missingId;
      }

      id = R.id.image_add_overlay;
      ImageView imageAddOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageAddOverlay == null) {
        break missingId;
      }

      id = R.id.introductory_text;
      TextView introductoryText = ViewBindings.findChildViewById(rootView, id);
      if (introductoryText == null) {
        break missingId;
      }

      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      id = R.id.settings_button;
      ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

      // No lookup for subjectHeader: it is the root cast again, so id keeps its previous value. A
      // root that is not a CardView fails here with ClassCastException instead of the missing-view
      // message.
      CardView subjectHeader = (CardView) rootView;

      id = R.id.subject_image;
      RoundedImageView subjectImage = ViewBindings.findChildViewById(rootView, id);
      if (subjectImage == null) {
        break missingId;
      }

      id = R.id.subject_image_container;
      FrameLayout subjectImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (subjectImageContainer == null) {
        break missingId;
      }

      id = R.id.subject_title;
      TextView subjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (subjectTitle == null) {
        break missingId;
      }

      id = R.id.visit_website;
      Group visitWebsite = ViewBindings.findChildViewById(rootView, id);
      if (visitWebsite == null) {
        break missingId;
      }

      id = R.id.visit_website_image;
      AppCompatImageView visitWebsiteImage = ViewBindings.findChildViewById(rootView, id);
      if (visitWebsiteImage == null) {
        break missingId;
      }

      id = R.id.visit_website_url;
      TextView visitWebsiteUrl = ViewBindings.findChildViewById(rootView, id);
      if (visitWebsiteUrl == null) {
        break missingId;
      }

      return new FragmentSubjectHeaderBinding((CardView) rootView, addCardButton, barrierContentLeft,
          barrierContentRight, emptyImageAddOverlay, guidelineContentLeft, guidelineContentRight,
          imageAddOverlay, introductoryText, sectionLabel, settingsButton, shareButton,
          solidOutline, subjectHeader, subjectImage, subjectImageContainer, subjectTitle,
          visitWebsite, visitWebsiteImage, visitWebsiteUrl);
    }
    // The message is built from the id left by the failed lookup. getResourceName returns the
    // "package:id/name" form, for example ending in id/subject_title when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
