/*
 * Holds typed references to the views of the empty_subject_fragment layout. Its LinearLayout root
 * contains text and edit fields, images with overlays, buttons, progress indicators and
 * containers, including RoundedImageView and PrayerCardTextView instances. inflate builds the
 * tree, and bind resolves each view by id in a fixed order before the private constructor stores
 * them, so no field of a built instance is null. The root is held twice, as the private rootView
 * returned by getRoot and as the public subjectfrag field, and both are the same object.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;
import net.dravodex.prayermate.slides.PrayerCardTextView;

public final class EmptySubjectFragmentBinding implements ViewBinding {
  /**
   * Same object as subjectfrag; kept private and exposed through getRoot as ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryIntroText;

  @NonNull
  public final ImageView dottedUnderline;

  @NonNull
  public final EditText editSubjectText;

  @NonNull
  public final EditText editSubjectTitle;

  @NonNull
  public final ImageView emptyImageAddOverlay;

  @NonNull
  public final TextView feedItemSubtitle;

  @NonNull
  public final ImageView imageAddOverlay;

  @NonNull
  public final RelativeLayout imageRowLayoutContainer;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView pdfButtonByImage;

  @NonNull
  public final TextView pdfButtonByTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView sectionLabel;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView solidOutline;

  @NonNull
  public final RoundedImageView subjectImage;

  @NonNull
  public final FrameLayout subjectImageContainer;

  @NonNull
  public final PrayerCardTextView subjectText;

  @NonNull
  public final TextView subjectTitle;

  /**
   * The root LinearLayout itself rather than a child, taken from rootView in bind.
   */
  @NonNull
  public final LinearLayout subjectfrag;

  @NonNull
  public final ProgressBar syncSpinner;

  @NonNull
  public final LinearLayout videoContainer;

  /**
   * Only bind calls this, after every lookup succeeded, so each argument is already non-null.
   * Argument order must match the call in bind, because several neighbours share a type, such as
   * the two EditTexts or pdfButtonByImage and pdfButtonByTitle, and a swap would still compile.
   */
  private EmptySubjectFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryIntroText, @NonNull ImageView dottedUnderline,
      @NonNull EditText editSubjectText, @NonNull EditText editSubjectTitle,
      @NonNull ImageView emptyImageAddOverlay, @NonNull TextView feedItemSubtitle,
      @NonNull ImageView imageAddOverlay, @NonNull RelativeLayout imageRowLayoutContainer,
      @NonNull LinearLayout linearLayout1, @NonNull TextView pdfButtonByImage,
      @NonNull TextView pdfButtonByTitle, @NonNull ProgressBar progressBar,
      @NonNull TextView sectionLabel, @NonNull ImageView settingsButton,
      @NonNull ImageView shareButton, @NonNull ImageView solidOutline,
      @NonNull RoundedImageView subjectImage, @NonNull FrameLayout subjectImageContainer,
      @NonNull PrayerCardTextView subjectText, @NonNull TextView subjectTitle,
      @NonNull LinearLayout subjectfrag, @NonNull ProgressBar syncSpinner,
      @NonNull LinearLayout videoContainer) {
    this.rootView = rootView;
    this.categoryIntroText = categoryIntroText;
    this.dottedUnderline = dottedUnderline;
    this.editSubjectText = editSubjectText;
    this.editSubjectTitle = editSubjectTitle;
    this.emptyImageAddOverlay = emptyImageAddOverlay;
    this.feedItemSubtitle = feedItemSubtitle;
    this.imageAddOverlay = imageAddOverlay;
    this.imageRowLayoutContainer = imageRowLayoutContainer;
    this.linearLayout1 = linearLayout1;
    this.pdfButtonByImage = pdfButtonByImage;
    this.pdfButtonByTitle = pdfButtonByTitle;
    this.progressBar = progressBar;
    this.sectionLabel = sectionLabel;
    this.settingsButton = settingsButton;
    this.shareButton = shareButton;
    this.solidOutline = solidOutline;
    this.subjectImage = subjectImage;
    this.subjectImageContainer = subjectImageContainer;
    this.subjectText = subjectText;
    this.subjectTitle = subjectTitle;
    this.subjectfrag = subjectfrag;
    this.syncSpinner = syncSpinner;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptySubjectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither attached nor given layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptySubjectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind needs the inflated LinearLayout, which inflate returns only when not attaching. Passing
    // parent still lets the root's layout attributes be resolved against it before addView
    // attaches it.
    View root = inflater.inflate(R.layout.empty_subject_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptySubjectFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The twenty-two lookups run in field order, and each sets id first, so a break leaves id
    // pointing at the first missing view. For example, if share_button and video_container are
    // both absent, the exception names share_button.
    missingId: {
      id = R.id.category_intro_text;
      // Each found view is assigned to its declared type with no check here. If a view with this
      // id has a different class, the failure is a ClassCastException at this assignment, not the
      // missing-id error.
      TextView categoryIntroText = ViewBindings.findChildViewById(rootView, id);
      if (categoryIntroText == null) {
        break missingId;
      }

      id = R.id.dotted_underline;
      ImageView dottedUnderline = ViewBindings.findChildViewById(rootView, id);
      if (dottedUnderline == null) {
        break missingId;
      }

      id = R.id.edit_subject_text;
      EditText editSubjectText = ViewBindings.findChildViewById(rootView, id);
      if (editSubjectText == null) {
        break missingId;
      }

      id = R.id.edit_subject_title;
      EditText editSubjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (editSubjectTitle == null) {
        break missingId;
      }

      id = R.id.empty_image_add_overlay;
      ImageView emptyImageAddOverlay = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageAddOverlay == null) {
        break missingId;
      }

      id = R.id.feed_item_subtitle;
      TextView feedItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (feedItemSubtitle == null) {
        break missingId;
      }

      id = R.id.image_add_overlay;
      ImageView imageAddOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageAddOverlay == null) {
        break missingId;
      }

      id = R.id.imageRowLayoutContainer;
      RelativeLayout imageRowLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageRowLayoutContainer == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.pdf_button_by_image;
      TextView pdfButtonByImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfButtonByImage == null) {
        break missingId;
      }

      id = R.id.pdf_button_by_title;
      TextView pdfButtonByTitle = ViewBindings.findChildViewById(rootView, id);
      if (pdfButtonByTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = R.id.subject_image;
      // The view with id subject_image must be a RoundedImageView or a subclass, and likewise
      // subject_text must be a PrayerCardTextView, for these assignments to succeed.
      RoundedImageView subjectImage = ViewBindings.findChildViewById(rootView, id);
      if (subjectImage == null) {
        break missingId;
      }

      id = R.id.subject_image_container;
      FrameLayout subjectImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (subjectImageContainer == null) {
        break missingId;
      }

      id = R.id.subject_text;
      PrayerCardTextView subjectText = ViewBindings.findChildViewById(rootView, id);
      if (subjectText == null) {
        break missingId;
      }

      id = R.id.subject_title;
      TextView subjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (subjectTitle == null) {
        break missingId;
      }

      // subjectfrag is the root itself. findChildViewById only searches beneath rootView, so the
      // root is taken by cast instead of lookup and can never be the reported missing view.
      LinearLayout subjectfrag = (LinearLayout) rootView;

      id = R.id.sync_spinner;
      ProgressBar syncSpinner = ViewBindings.findChildViewById(rootView, id);
      if (syncSpinner == null) {
        break missingId;
      }

      id = R.id.video_container;
      LinearLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as subjectfrag. A root that is
      // not a LinearLayout would already have failed the cast above.
      return new EmptySubjectFragmentBinding((LinearLayout) rootView, categoryIntroText,
          dottedUnderline, editSubjectText, editSubjectTitle, emptyImageAddOverlay, feedItemSubtitle,
          imageAddOverlay, imageRowLayoutContainer, linearLayout1, pdfButtonByImage, pdfButtonByTitle,
          progressBar, sectionLabel, settingsButton, shareButton, solidOutline, subjectImage,
          subjectImageContainer, subjectText, subjectTitle, subjectfrag, syncSpinner, videoContainer);
    }
    // getResourceName turns the remembered int id into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
