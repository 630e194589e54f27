/*
 * Gives typed access to the views of the separate_card_view layout, a LinearLayout root with
 * image, text, button, two EditText and progress-bar children. inflate builds the tree and passes
 * it to bind. bind looks up twenty-one required children by ID in a fixed order, then casts the
 * root and returns an instance. If a child is missing it throws NullPointerException naming the
 * first missing ID instead. Callers then reach every view through the public final fields and the
 * root through getRoot.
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

public final class SeparateCardViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryIntroText;

  @NonNull
  public final ImageView dottedUnderline;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final EditText editSubjectText;

  @NonNull
  public final EditText editSubjectTitle;

  @NonNull
  public final ImageView emptyImageAddOverlay;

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
  public final TextView subjectText;

  @NonNull
  public final TextView subjectTitle;

  @NonNull
  public final RelativeLayout subjectfrag;

  /**
   * Private, so bind is the only source of instances. The 22 parameters are positional and many
   * share a type: seven ImageViews and six TextViews. The call in bind must list them in this same
   * order, because swapping two of one type still compiles but wires the wrong views.
   */
  private SeparateCardViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryIntroText, @NonNull ImageView dottedUnderline,
      @NonNull ImageView editButton, @NonNull EditText editSubjectText,
      @NonNull EditText editSubjectTitle, @NonNull ImageView emptyImageAddOverlay,
      @NonNull ImageView imageAddOverlay, @NonNull RelativeLayout imageRowLayoutContainer,
      @NonNull LinearLayout linearLayout1, @NonNull TextView pdfButtonByImage,
      @NonNull TextView pdfButtonByTitle, @NonNull ProgressBar progressBar,
      @NonNull TextView sectionLabel, @NonNull ImageView settingsButton,
      @NonNull ImageView shareButton, @NonNull ImageView solidOutline,
      @NonNull RoundedImageView subjectImage, @NonNull FrameLayout subjectImageContainer,
      @NonNull TextView subjectText, @NonNull TextView subjectTitle,
      @NonNull RelativeLayout subjectfrag) {
    this.rootView = rootView;
    this.categoryIntroText = categoryIntroText;
    this.dottedUnderline = dottedUnderline;
    this.editButton = editButton;
    this.editSubjectText = editSubjectText;
    this.editSubjectTitle = editSubjectTitle;
    this.emptyImageAddOverlay = emptyImageAddOverlay;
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
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeparateCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without layout parameters from a container and
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeparateCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only shapes layout parameters and addView attaches
    // on request. attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.separate_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeparateCardViewBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when a check breaks out of the labeled block, id names the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.category_intro_text;
      // findChildViewById searches beneath rootView. The type is inferred from the variable, so a
      // view with the right ID but another class throws ClassCastException here.
      TextView categoryIntroText = ViewBindings.findChildViewById(rootView, id);
      if (categoryIntroText == null) {
        break missingId;
      }

      id = R.id.dotted_underline;
      ImageView dottedUnderline = ViewBindings.findChildViewById(rootView, id);
      if (dottedUnderline == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edit_subject_text;
      // Needs an EditText or subclass; a plain TextView carrying this ID fails the cast, as does
      // one for edit_subject_title.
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
      // Needs a RoundedImageView or subclass; an ordinary ImageView with this ID throws
      // ClassCastException.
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
      TextView subjectText = ViewBindings.findChildViewById(rootView, id);
      if (subjectText == null) {
        break missingId;
      }

      id = R.id.subject_title;
      TextView subjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (subjectTitle == null) {
        break missingId;
      }

      id = R.id.subjectfrag;
      // Last of the twenty-one lookups; control reaches the return below only when all of them
      // have produced a view.
      RelativeLayout subjectfrag = ViewBindings.findChildViewById(rootView, id);
      if (subjectfrag == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup. A missing child is therefore reported
      // first, and a root that is not a LinearLayout surfaces as ClassCastException only once all
      // children exist.
      return new SeparateCardViewBinding((LinearLayout) rootView, categoryIntroText, dottedUnderline,
          editButton, editSubjectText, editSubjectTitle, emptyImageAddOverlay, imageAddOverlay,
          imageRowLayoutContainer, linearLayout1, pdfButtonByImage, pdfButtonByTitle, progressBar,
          sectionLabel, settingsButton, shareButton, solidOutline, subjectImage, subjectImageContainer,
          subjectText, subjectTitle, subjectfrag);
    }
    // Example: with every view present except progress_bar, the first eleven checks pass and the
    // twelfth breaks with id equal to R.id.progress_bar. The message then ends in id/progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
