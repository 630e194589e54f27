/*
 * Binds the views of the subject_fragment layout to typed fields. An inflate overload creates the
 * layout and passes its root to bind. bind looks up five required children by id, fails on the
 * first one that is missing, and stores them with the root in an immutable holder. Both rootView
 * and subjectfrag end up referring to the root layout itself.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.dravodex.prayermate.R;

public final class SubjectFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView cards;

  @NonNull
  public final MaterialButton dismissButton;

  @NonNull
  public final LinearLayout noticeHolder;

  @NonNull
  public final CardView onboardingNotice;

  @NonNull
  public final TextView onboardingNoticeText;

  /**
   * Same object as the root returned by getRoot; it is the root cast, not a looked-up child.
   */
  @NonNull
  public final RelativeLayout subjectfrag;

  private SubjectFragmentBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView cards,
      @NonNull MaterialButton dismissButton, @NonNull LinearLayout noticeHolder,
      @NonNull CardView onboardingNotice, @NonNull TextView onboardingNoticeText,
      @NonNull RelativeLayout subjectfrag) {
    this.rootView = rootView;
    this.cards = cards;
    this.dismissButton = dismissButton;
    this.noticeHolder = noticeHolder;
    this.onboardingNotice = onboardingNotice;
    this.onboardingNoticeText = onboardingNoticeText;
    this.subjectfrag = subjectfrag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubjectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubjectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and attached by hand, so bind always gets this layout's root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.subject_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubjectFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup so that after a break it holds the first missing view's id;
    // lookups after that one do not run.
    missingId: {
      id = R.id.cards;
      RecyclerView cards = ViewBindings.findChildViewById(rootView, id);
      if (cards == null) {
        break missingId;
      }

      id = R.id.dismiss_button;
      MaterialButton dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.notice_holder;
      LinearLayout noticeHolder = ViewBindings.findChildViewById(rootView, id);
      if (noticeHolder == null) {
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

      // The root itself serves as subjectfrag, so no lookup is needed; a root that is not a
      // RelativeLayout throws ClassCastException here rather than the missing-view error.
      RelativeLayout subjectfrag = (RelativeLayout) rootView;

      return new SubjectFragmentBinding((RelativeLayout) rootView, cards, dismissButton,
          noticeHolder, onboardingNotice, onboardingNoticeText, subjectfrag);
    }
    // Turns the id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
