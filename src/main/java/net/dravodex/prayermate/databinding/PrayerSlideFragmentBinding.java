/*
 * Gives typed access to the views of the prayer_slide_fragment layout, whose root is a
 * MainScrollView. Both inflate overloads build that view tree and hand it to bind. bind casts the
 * root, looks up eleven required children by ID in a fixed order and returns an instance holding
 * them. If any child is missing it throws NullPointerException naming the first ID it could not
 * find. Callers then use the public final fields for the children and getRoot for the root.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.MainScrollView;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

public final class PrayerSlideFragmentBinding implements ViewBinding {
  @NonNull
  private final MainScrollView rootView;

  @NonNull
  public final MainScrollView cardscroller;

  @NonNull
  public final TextView categoryIntroText;

  @NonNull
  public final TextView comingText;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView sectionLabel;

  @NonNull
  public final ImageView solidOutline;

  @NonNull
  public final RoundedImageView subjectImage;

  @NonNull
  public final FrameLayout subjectImageContainer;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final AppCompatImageView visitWebsiteImage;

  @NonNull
  public final TextView visitWebsiteUrl;

  @NonNull
  public final LinearLayout visitWebsiteWrapper;

  /**
   * Private, so instances come only from bind, which passes views it has already found. Arguments
   * are positional, so swapping two of the same type would still compile.
   */
  private PrayerSlideFragmentBinding(@NonNull MainScrollView rootView,
      @NonNull MainScrollView cardscroller, @NonNull TextView categoryIntroText,
      @NonNull TextView comingText, @NonNull LinearLayout linearLayout1,
      @NonNull TextView sectionLabel, @NonNull ImageView solidOutline,
      @NonNull RoundedImageView subjectImage, @NonNull FrameLayout subjectImageContainer,
      @NonNull TextView summaryText, @NonNull AppCompatImageView visitWebsiteImage,
      @NonNull TextView visitWebsiteUrl, @NonNull LinearLayout visitWebsiteWrapper) {
    this.rootView = rootView;
    this.cardscroller = cardscroller;
    this.categoryIntroText = categoryIntroText;
    this.comingText = comingText;
    this.linearLayout1 = linearLayout1;
    this.sectionLabel = sectionLabel;
    this.solidOutline = solidOutline;
    this.subjectImage = subjectImage;
    this.subjectImageContainer = subjectImageContainer;
    this.summaryText = summaryText;
    this.visitWebsiteImage = visitWebsiteImage;
    this.visitWebsiteUrl = visitWebsiteUrl;
    this.visitWebsiteWrapper = visitWebsiteWrapper;
  }

  @Override
  @NonNull
  public MainScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PrayerSlideFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root stays unattached, and LayoutInflater does not turn its own layout_
    // attributes into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrayerSlideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent only supplies layout parameters and addView
    // below does the attaching. attachToParent true with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.prayer_slide_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrayerSlideFragmentBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the ID that was not found. The
    // labeled block sends every failed check to the one error path after it.
    int id;
    missingId: {
      // Runs before any lookup, so a root that is not a MainScrollView fails here with
      // ClassCastException rather than with a missing-ID error.
      MainScrollView cardscroller = (MainScrollView) rootView;

      id = R.id.category_intro_text;
      // Searches the views below rootView. The result type comes from the variable, so a view with
      // this ID but a different class fails with ClassCastException instead of being skipped.
      TextView categoryIntroText = ViewBindings.findChildViewById(rootView, id);
      if (categoryIntroText == null) {
        break missingId;
      }

      id = R.id.coming_text;
      TextView comingText = ViewBindings.findChildViewById(rootView, id);
      if (comingText == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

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

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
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

      id = R.id.visit_website_wrapper;
      LinearLayout visitWebsiteWrapper = ViewBindings.findChildViewById(rootView, id);
      if (visitWebsiteWrapper == null) {
        break missingId;
      }

      return new PrayerSlideFragmentBinding((MainScrollView) rootView, cardscroller,
          categoryIntroText, comingText, linearLayout1, sectionLabel, solidOutline, subjectImage,
          subjectImageContainer, summaryText, visitWebsiteImage, visitWebsiteUrl,
          visitWebsiteWrapper);
    }
    // Example: if category_intro_text is found but coming_text is not, id is still
    // R.id.coming_text here, and getResourceName turns it into a package:type/entry name ending in
    // id/coming_text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
