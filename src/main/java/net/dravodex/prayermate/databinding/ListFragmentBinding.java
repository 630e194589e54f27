/*
 * Gives typed, non-null references to the twenty named views of the list_fragment layout, so
 * callers can use them without their own id lookups. Callers get an instance in one of two ways:
 * inflate, which builds the layout and can add it to a parent, or bind, which wraps a view tree
 * that is already inflated. Both ways end in bind. bind looks up every required view in a fixed
 * order. It either builds the binding with all references set or throws, naming the first id it
 * cannot find. getRoot returns the outer ConstraintLayout that holds the rest.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

/**
 * Every field is final and set once by the private constructor, so an instance always points into
 * one inflated view tree.
 */
public final class ListFragmentBinding implements ViewBinding {
  /**
   * The outermost view, taken from the view passed to bind and cast to ConstraintLayout; it is
   * reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below comes from a lookup in bind that returned non-null, so none is null
   * once a binding exists.
   */
  @NonNull
  public final ExtendedFloatingActionButton addSubjectToList;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RoundedImageView listBackgroundImage;

  @NonNull
  public final CardView listCard;

  @NonNull
  public final CardView listCta;

  @NonNull
  public final TextView listCtaLabel;

  @NonNull
  public final ConstraintLayout listFrame;

  @NonNull
  public final CardView listGroupNotice;

  @NonNull
  public final MaterialButton listGroupNoticeButton;

  @NonNull
  public final ProgressBar listGroupNoticeProgress;

  @NonNull
  public final TextView listGroupNoticeText;

  @NonNull
  public final RoundedImageView listImage;

  @NonNull
  public final ImageView listSettingsButton;

  @NonNull
  public final ImageView listShareButton;

  @NonNull
  public final LinearLayout listSubjectsFragment;

  @NonNull
  public final TextView listTitleText;

  @NonNull
  public final CardView onboardingNotice;

  @NonNull
  public final TextView onboardingNoticeText;

  @NonNull
  public final FrameLayout onboardingOverlay;

  @NonNull
  public final MaterialButton startAddingButton;

  /**
   * Private, so that bind, which has already checked every lookup, is the only way to create an
   * instance.
   */
  private ListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton addSubjectToList, @NonNull LinearLayout headerLayout,
      @NonNull RoundedImageView listBackgroundImage, @NonNull CardView listCard,
      @NonNull CardView listCta, @NonNull TextView listCtaLabel,
      @NonNull ConstraintLayout listFrame, @NonNull CardView listGroupNotice,
      @NonNull MaterialButton listGroupNoticeButton, @NonNull ProgressBar listGroupNoticeProgress,
      @NonNull TextView listGroupNoticeText, @NonNull RoundedImageView listImage,
      @NonNull ImageView listSettingsButton, @NonNull ImageView listShareButton,
      @NonNull LinearLayout listSubjectsFragment, @NonNull TextView listTitleText,
      @NonNull CardView onboardingNotice, @NonNull TextView onboardingNoticeText,
      @NonNull FrameLayout onboardingOverlay, @NonNull MaterialButton startAddingButton) {
    this.rootView = rootView;
    this.addSubjectToList = addSubjectToList;
    this.headerLayout = headerLayout;
    this.listBackgroundImage = listBackgroundImage;
    this.listCard = listCard;
    this.listCta = listCta;
    this.listCtaLabel = listCtaLabel;
    this.listFrame = listFrame;
    this.listGroupNotice = listGroupNotice;
    this.listGroupNoticeButton = listGroupNoticeButton;
    this.listGroupNoticeProgress = listGroupNoticeProgress;
    this.listGroupNoticeText = listGroupNoticeText;
    this.listImage = listImage;
    this.listSettingsButton = listSettingsButton;
    this.listShareButton = listShareButton;
    this.listSubjectsFragment = listSubjectsFragment;
    this.listTitleText = listTitleText;
    this.onboardingNotice = onboardingNotice;
    this.onboardingNoticeText = onboardingNoticeText;
    this.onboardingOverlay = onboardingOverlay;
    this.startAddingButton = startAddingButton;
  }

  /**
   * Returns the same root for the life of the binding; it is the view to display or attach.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root gets no layout parameters from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout parameters for the root. The root is added to the parent
   * only when attachToParent is true, and that case needs a non-null parent because parent.addView
   * is called on it.
   */
  @NonNull
  public static ListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, LayoutInflater returns the layout root itself and not the parent, so bind below
    // always receives the ConstraintLayout root.
    View root = inflater.inflate(R.layout.list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both the fresh-inflate path and the existing-view path go through the same checks in bind.
    return bind(root);
  }

  /**
   * Uses ViewBindings.findChildViewById, which searches beneath rootView. rootView must be the
   * root of a list_fragment layout: the cast in the return throws ClassCastException for any other
   * root type.
   */
  @NonNull
  public static ListFragmentBinding bind(@NonNull View rootView) {
    // Assigned just before each lookup, so that after an early exit it still holds the id of the
    // view that was not found.
    int id;
    // Any null lookup breaks out of this labeled block. Only a full pass reaches the return inside
    // it, so reaching the code after the block always means a view is missing.
    missingId: {
      id = R.id.add_subject_to_list;
      ExtendedFloatingActionButton addSubjectToList = ViewBindings.findChildViewById(rootView, id);
      if (addSubjectToList == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.list_background_image;
      RoundedImageView listBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (listBackgroundImage == null) {
        break missingId;
      }

      id = R.id.list_card;
      CardView listCard = ViewBindings.findChildViewById(rootView, id);
      if (listCard == null) {
        break missingId;
      }

      id = R.id.list_cta;
      CardView listCta = ViewBindings.findChildViewById(rootView, id);
      if (listCta == null) {
        break missingId;
      }

      id = R.id.list_cta_label;
      TextView listCtaLabel = ViewBindings.findChildViewById(rootView, id);
      if (listCtaLabel == null) {
        break missingId;
      }

      id = R.id.list_frame;
      ConstraintLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.list_group_notice;
      CardView listGroupNotice = ViewBindings.findChildViewById(rootView, id);
      if (listGroupNotice == null) {
        break missingId;
      }

      id = R.id.list_group_notice_button;
      MaterialButton listGroupNoticeButton = ViewBindings.findChildViewById(rootView, id);
      if (listGroupNoticeButton == null) {
        break missingId;
      }

      id = R.id.list_group_notice_progress;
      ProgressBar listGroupNoticeProgress = ViewBindings.findChildViewById(rootView, id);
      if (listGroupNoticeProgress == null) {
        break missingId;
      }

      id = R.id.list_group_notice_text;
      TextView listGroupNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (listGroupNoticeText == null) {
        break missingId;
      }

      id = R.id.list_image;
      RoundedImageView listImage = ViewBindings.findChildViewById(rootView, id);
      if (listImage == null) {
        break missingId;
      }

      id = R.id.list_settings_button;
      ImageView listSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (listSettingsButton == null) {
        break missingId;
      }

      id = R.id.list_share_button;
      ImageView listShareButton = ViewBindings.findChildViewById(rootView, id);
      if (listShareButton == null) {
        break missingId;
      }

      id = R.id.list_subjects_fragment;
      LinearLayout listSubjectsFragment = ViewBindings.findChildViewById(rootView, id);
      if (listSubjectsFragment == null) {
        break missingId;
      }

      id = R.id.list_title_text;
      TextView listTitleText = ViewBindings.findChildViewById(rootView, id);
      if (listTitleText == null) {
        break missingId;
      }

      id = R.id.onboarding_notice;
      CardView onboardingNotice = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNotice == null) {
        break missingId;
      }

      id = R.id.onboarding_notice_text;
      TextView onboardingNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNoticeText == null) {
        break missingId;
      }

      id = R.id.onboarding_overlay;
      FrameLayout onboardingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (onboardingOverlay == null) {
        break missingId;
      }

      id = R.id.start_adding_button;
      MaterialButton startAddingButton = ViewBindings.findChildViewById(rootView, id);
      if (startAddingButton == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share a type (four
      // CardViews and four TextViews), so swapping two of them would still compile and silently
      // bind the wrong views.
      return new ListFragmentBinding((ConstraintLayout) rootView, addSubjectToList, headerLayout,
          listBackgroundImage, listCard, listCta, listCtaLabel, listFrame, listGroupNotice,
          listGroupNoticeButton, listGroupNoticeProgress, listGroupNoticeText, listImage,
          listSettingsButton, listShareButton, listSubjectsFragment, listTitleText,
          onboardingNotice, onboardingNoticeText, onboardingOverlay, startAddingButton);
    }
    // Example: if list_cta_label is absent, the first five lookups succeed and the sixth returns
    // null. The block is left with id equal to R.id.list_cta_label, and getResourceName turns that
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time, naming the missing view, instead of returning a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
