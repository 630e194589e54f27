/*
 * Gives typed access to the views of the overview_fragment layout, whose root is a MainScrollView.
 * The inflate overloads inflate R.layout.overview_fragment, optionally add it to a parent, and
 * pass the root to bind; bind can also be called on a view inflated elsewhere. bind looks up
 * eighteen child ids in a fixed order and stops at the first one that is absent, throwing with its
 * resource name. Otherwise it builds a binding whose final fields keep the views it found.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.dravodex.prayermate.MainScrollView;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.util.ComingUpListView;

public final class OverviewFragmentBinding implements ViewBinding {
  @NonNull
  private final MainScrollView rootView;

  @NonNull
  public final MaterialButton addMoreSubjectsButton;

  /**
   * Refers to the same object as rootView; bind fills it from the root itself, not from a child id
   * lookup.
   */
  @NonNull
  public final MainScrollView cardscroller;

  @NonNull
  public final TextView comingText;

  @NonNull
  public final TextView customSessionButton;

  @NonNull
  public final LinearLayout customSessionContainer;

  @NonNull
  public final TextView eligibleItemCountLabel;

  @NonNull
  public final CardView fewItemsNotice;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final LinearLayout itemCountButtons;

  @NonNull
  public final TextView itemCountLabel;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView onboardingNoticeText;

  @NonNull
  public final ImageView overviewHelpButton;

  @NonNull
  public final TextView prayedAlreadyText;

  @NonNull
  public final TextView remoteSessionLabel;

  @NonNull
  public final ImageView resetSession;

  @NonNull
  public final TextView sessionDateText;

  @NonNull
  public final TextView swipeText;

  @NonNull
  public final ComingUpListView upcomingItems;

  private OverviewFragmentBinding(@NonNull MainScrollView rootView,
      @NonNull MaterialButton addMoreSubjectsButton, @NonNull MainScrollView cardscroller,
      @NonNull TextView comingText, @NonNull TextView customSessionButton,
      @NonNull LinearLayout customSessionContainer, @NonNull TextView eligibleItemCountLabel,
      @NonNull CardView fewItemsNotice, @NonNull LinearLayout headerContainer,
      @NonNull LinearLayout itemCountButtons, @NonNull TextView itemCountLabel,
      @NonNull LinearLayout linearLayout1, @NonNull TextView onboardingNoticeText,
      @NonNull ImageView overviewHelpButton, @NonNull TextView prayedAlreadyText,
      @NonNull TextView remoteSessionLabel, @NonNull ImageView resetSession,
      @NonNull TextView sessionDateText, @NonNull TextView swipeText,
      @NonNull ComingUpListView upcomingItems) {
    this.rootView = rootView;
    this.addMoreSubjectsButton = addMoreSubjectsButton;
    this.cardscroller = cardscroller;
    this.comingText = comingText;
    this.customSessionButton = customSessionButton;
    this.customSessionContainer = customSessionContainer;
    this.eligibleItemCountLabel = eligibleItemCountLabel;
    this.fewItemsNotice = fewItemsNotice;
    this.headerContainer = headerContainer;
    this.itemCountButtons = itemCountButtons;
    this.itemCountLabel = itemCountLabel;
    this.linearLayout1 = linearLayout1;
    this.onboardingNoticeText = onboardingNoticeText;
    this.overviewHelpButton = overviewHelpButton;
    this.prayedAlreadyText = prayedAlreadyText;
    this.remoteSessionLabel = remoteSessionLabel;
    this.resetSession = resetSession;
    this.sessionDateText = sessionDateText;
    this.swipeText = swipeText;
    this.upcomingItems = upcomingItems;
  }

  @Override
  @NonNull
  public MainScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root, which bind must cast to
    // MainScrollView; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.overview_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still set to the missing view's id, so only
    // the first absent view in this order is reported.
    missingId: {
      id = R.id.add_more_subjects_button;
      MaterialButton addMoreSubjectsButton = ViewBindings.findChildViewById(rootView, id);
      if (addMoreSubjectsButton == null) {
        break missingId;
      }

      // No lookup is made here: the root itself serves as cardscroller. Because this cast runs
      // between lookups, a root that is not a MainScrollView throws ClassCastException right after
      // add_more_subjects_button is found, before any later id is checked.
      MainScrollView cardscroller = (MainScrollView) rootView;

      id = R.id.coming_text;
      TextView comingText = ViewBindings.findChildViewById(rootView, id);
      if (comingText == null) {
        break missingId;
      }

      id = R.id.custom_session_button;
      TextView customSessionButton = ViewBindings.findChildViewById(rootView, id);
      if (customSessionButton == null) {
        break missingId;
      }

      id = R.id.custom_session_container;
      LinearLayout customSessionContainer = ViewBindings.findChildViewById(rootView, id);
      if (customSessionContainer == null) {
        break missingId;
      }

      id = R.id.eligible_item_count_label;
      TextView eligibleItemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (eligibleItemCountLabel == null) {
        break missingId;
      }

      id = R.id.few_items_notice;
      CardView fewItemsNotice = ViewBindings.findChildViewById(rootView, id);
      if (fewItemsNotice == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.item_count_buttons;
      LinearLayout itemCountButtons = ViewBindings.findChildViewById(rootView, id);
      if (itemCountButtons == null) {
        break missingId;
      }

      id = R.id.item_count_label;
      TextView itemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemCountLabel == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.onboarding_notice_text;
      TextView onboardingNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (onboardingNoticeText == null) {
        break missingId;
      }

      id = R.id.overview_help_button;
      ImageView overviewHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (overviewHelpButton == null) {
        break missingId;
      }

      id = R.id.prayed_already_text;
      TextView prayedAlreadyText = ViewBindings.findChildViewById(rootView, id);
      if (prayedAlreadyText == null) {
        break missingId;
      }

      id = R.id.remote_session_label;
      TextView remoteSessionLabel = ViewBindings.findChildViewById(rootView, id);
      if (remoteSessionLabel == null) {
        break missingId;
      }

      id = R.id.reset_session;
      ImageView resetSession = ViewBindings.findChildViewById(rootView, id);
      if (resetSession == null) {
        break missingId;
      }

      id = R.id.session_date_text;
      TextView sessionDateText = ViewBindings.findChildViewById(rootView, id);
      if (sessionDateText == null) {
        break missingId;
      }

      id = R.id.swipe_text;
      TextView swipeText = ViewBindings.findChildViewById(rootView, id);
      if (swipeText == null) {
        break missingId;
      }

      id = R.id.upcoming_items;
      // The local type must match the view's class in the layout. A view of another class with
      // this id fails with ClassCastException on assignment rather than taking the missing-id
      // path.
      ComingUpListView upcomingItems = ViewBindings.findChildViewById(rootView, id);
      if (upcomingItems == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as cardscroller, so getRoot() and
      // cardscroller return the same view.
      return new OverviewFragmentBinding((MainScrollView) rootView, addMoreSubjectsButton,
          cardscroller, comingText, customSessionButton, customSessionContainer,
          eligibleItemCountLabel, fewItemsNotice, headerContainer, itemCountButtons, itemCountLabel,
          linearLayout1, onboardingNoticeText, overviewHelpButton, prayedAlreadyText,
          remoteSessionLabel, resetSession, sessionDateText, swipeText, upcomingItems);
    }
    // id still holds the last id tried, so, for example, a missing swipe_text yields a message
    // ending in the resource name of R.id.swipe_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
