/*
 * Gives typed, non-null references to the views of the card stack layout, so callers need no
 * findViewById calls or casts of their own. Callers either inflate the layout through one of the
 * two inflate methods or pass an already inflated root to bind. Both routes end in bind, which
 * looks up each required child, stops at the first one that is absent and otherwise builds one
 * immutable holder. The outer RelativeLayout is returned by getRoot and is also exposed as
 * cardStack. No partly filled instance can exist, because a missing view aborts with a
 * NullPointerException that names its ID.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

/**
 * Every field is final and set once by the private constructor, so an instance stays tied to the
 * single view tree it was built from; binding another tree needs a fresh call to bind.
 */
public final class FragmentCardStackBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; it is the same object as cardStack.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView archiveContainer;

  @NonNull
  public final RelativeLayout cardStack;

  @NonNull
  public final CardView cardStacked1;

  @NonNull
  public final CardView cardStacked2;

  @NonNull
  public final LinearLayout layoutStacked1;

  @NonNull
  public final LinearLayout layoutStacked2;

  @NonNull
  public final ImageView leftArrow;

  @NonNull
  public final ImageView pdfButtonImage;

  @NonNull
  public final TextView pdfButtonLabel;

  @NonNull
  public final LinearLayout pdfContainer;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final ImageView solidOutline;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleHolder;

  @NonNull
  public final RoundedImageView titleImage;

  @NonNull
  public final FrameLayout titleImageContainer;

  @NonNull
  public final RelativeLayout titleRow;

  @NonNull
  public final CardView topCard;

  @NonNull
  public final WebView videoPlayer;

  /**
   * Private, so instances come only from bind, which has already checked every child argument
   * against null.
   */
  private FragmentCardStackBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView archiveContainer, @NonNull RelativeLayout cardStack,
      @NonNull CardView cardStacked1, @NonNull CardView cardStacked2,
      @NonNull LinearLayout layoutStacked1, @NonNull LinearLayout layoutStacked2,
      @NonNull ImageView leftArrow, @NonNull ImageView pdfButtonImage,
      @NonNull TextView pdfButtonLabel, @NonNull LinearLayout pdfContainer,
      @NonNull ImageView rightArrow, @NonNull ImageView solidOutline, @NonNull TextView text,
      @NonNull TextView title, @NonNull LinearLayout titleHolder,
      @NonNull RoundedImageView titleImage, @NonNull FrameLayout titleImageContainer,
      @NonNull RelativeLayout titleRow, @NonNull CardView topCard, @NonNull WebView videoPlayer) {
    this.rootView = rootView;
    this.archiveContainer = archiveContainer;
    this.cardStack = cardStack;
    this.cardStacked1 = cardStacked1;
    this.cardStacked2 = cardStacked2;
    this.layoutStacked1 = layoutStacked1;
    this.layoutStacked2 = layoutStacked2;
    this.leftArrow = leftArrow;
    this.pdfButtonImage = pdfButtonImage;
    this.pdfButtonLabel = pdfButtonLabel;
    this.pdfContainer = pdfContainer;
    this.rightArrow = rightArrow;
    this.solidOutline = solidOutline;
    this.text = text;
    this.title = title;
    this.titleHolder = titleHolder;
    this.titleImage = titleImage;
    this.titleImageContainer = titleImageContainer;
    this.titleRow = titleRow;
    this.topCard = topCard;
    this.videoPlayer = videoPlayer;
  }

  /**
   * Narrows the return type to RelativeLayout, so callers can use layout-specific methods without
   * a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached to anything.
   */
  @NonNull
  public static FragmentCardStackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardStackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout root itself, which bind
    // needs, rather than the parent; a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_card_stack, parent, false);
    if (attachToParent) {
      // The view is added before bind runs, so if bind throws, parent already holds the new view.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardStackBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block to the error below.
    int id;
    // id holds the ID of the latest lookup, so after a break it is exactly the ID that was not
    // found.
    missingId: {
      // Lookups run in a fixed order and stop at the first gap: with both text and title absent,
      // the error names text, since text is checked first.
      id = R.id.archive_container;
      TextView archiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (archiveContainer == null) {
        break missingId;
      }

      // The stack container is the root itself rather than a looked-up child, so it needs no null
      // check; this cast throws ClassCastException when the root is not a RelativeLayout, even
      // after archive_container has been found.
      RelativeLayout cardStack = (RelativeLayout) rootView;

      id = R.id.card_stacked_1;
      CardView cardStacked1 = ViewBindings.findChildViewById(rootView, id);
      if (cardStacked1 == null) {
        break missingId;
      }

      id = R.id.card_stacked_2;
      CardView cardStacked2 = ViewBindings.findChildViewById(rootView, id);
      if (cardStacked2 == null) {
        break missingId;
      }

      id = R.id.layout_stacked_1;
      LinearLayout layoutStacked1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStacked1 == null) {
        break missingId;
      }

      id = R.id.layout_stacked_2;
      LinearLayout layoutStacked2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutStacked2 == null) {
        break missingId;
      }

      id = R.id.left_arrow;
      ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
      if (leftArrow == null) {
        break missingId;
      }

      id = R.id.pdf_button_image;
      ImageView pdfButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfButtonImage == null) {
        break missingId;
      }

      id = R.id.pdf_button_label;
      TextView pdfButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (pdfButtonLabel == null) {
        break missingId;
      }

      id = R.id.pdf_container;
      LinearLayout pdfContainer = ViewBindings.findChildViewById(rootView, id);
      if (pdfContainer == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_holder;
      LinearLayout titleHolder = ViewBindings.findChildViewById(rootView, id);
      if (titleHolder == null) {
        break missingId;
      }

      id = R.id.title_image;
      // findChildViewById is generic, so the cast to RoundedImageView happens at this assignment;
      // a view of another class under title_image throws ClassCastException here rather than being
      // reported as missing.
      RoundedImageView titleImage = ViewBindings.findChildViewById(rootView, id);
      if (titleImage == null) {
        break missingId;
      }

      id = R.id.title_image_container;
      FrameLayout titleImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleImageContainer == null) {
        break missingId;
      }

      id = R.id.title_row;
      RelativeLayout titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      id = R.id.top_card;
      CardView topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = R.id.video_player;
      WebView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order exactly; many share a type, so swapping
      // cardStacked1 and cardStacked2 would still compile but point each field at the other card.
      // The root is passed twice, once as rootView and once as cardStack.
      return new FragmentCardStackBinding((RelativeLayout) rootView, archiveContainer, cardStack,
          cardStacked1, cardStacked2, layoutStacked1, layoutStacked2, leftArrow, pdfButtonImage,
          pdfButtonLabel, pdfContainer, rightArrow, solidOutline, text, title, titleHolder,
          titleImage, titleImageContainer, titleRow, topCard, videoPlayer);
    }
    // getResourceName gives "package:type/name", e.g. "net.dravodex.prayermate:id/title" when the
    // title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so code that wants to handle a layout
    // lacking a view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
