/*
 * Binds the views of the slide_initial_menu layout to typed fields so callers can reach them
 * without their own lookups. Either inflate overload inflates the layout and hands the root to
 * bind. bind looks up each child by id, requires all but one of them to exist, and builds the
 * immutable holder. getRoot then returns the RelativeLayout that was bound. The praying_hands
 * image is the only lookup allowed to come back null.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import net.dravodex.prayermate.R;

/**
 * Instances come only from bind, so every non-null field refers to a view found under the same
 * root.
 */
public final class SlideInitialMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton addButtonImage;

  @NonNull
  public final ExtendedFloatingActionButton buttonStartPraying;

  @NonNull
  public final LinearLayout buttonWrapper;

  @NonNull
  public final AppCompatImageButton groupsButtonImage;

  @NonNull
  public final CoordinatorLayout homeCoordinatorLayout;

  @NonNull
  public final AppCompatImageButton listsButtonImage;

  /**
   * Null when the bound layout lacks a praying_hands view, so callers must check it before use.
   */
  @Nullable
  public final ImageView prayingHands;

  @NonNull
  public final ShimmerFrameLayout shimmerFrame;

  private SlideInitialMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton addButtonImage,
      @NonNull ExtendedFloatingActionButton buttonStartPraying,
      @NonNull LinearLayout buttonWrapper, @NonNull AppCompatImageButton groupsButtonImage,
      @NonNull CoordinatorLayout homeCoordinatorLayout,
      @NonNull AppCompatImageButton listsButtonImage, @Nullable ImageView prayingHands,
      @NonNull ShimmerFrameLayout shimmerFrame) {
    this.rootView = rootView;
    this.addButtonImage = addButtonImage;
    this.buttonStartPraying = buttonStartPraying;
    this.buttonWrapper = buttonWrapper;
    this.groupsButtonImage = groupsButtonImage;
    this.homeCoordinatorLayout = homeCoordinatorLayout;
    this.listsButtonImage = listsButtonImage;
    this.prayingHands = prayingHands;
    this.shimmerFrame = shimmerFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideInitialMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params that a parent would supply are not applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlideInitialMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand below, so bind receives this
    // layout's own root rather than the parent; passing attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.slide_initial_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlideInitialMenuBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup writes its id into id before searching, so breaking out of this block
    // leaves id naming the first view that was not found; views after it are not checked.
    missingId: {
      id = R.id.add_button_image;
      AppCompatImageButton addButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (addButtonImage == null) {
        break missingId;
      }

      id = R.id.button_start_praying;
      ExtendedFloatingActionButton buttonStartPraying = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartPraying == null) {
        break missingId;
      }

      id = R.id.button_wrapper;
      LinearLayout buttonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (buttonWrapper == null) {
        break missingId;
      }

      id = R.id.groups_button_image;
      AppCompatImageButton groupsButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (groupsButtonImage == null) {
        break missingId;
      }

      id = R.id.homeCoordinatorLayout;
      CoordinatorLayout homeCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.lists_button_image;
      AppCompatImageButton listsButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (listsButtonImage == null) {
        break missingId;
      }

      // Optional view: absent in some layout variants
      ImageView prayingHands = ViewBindings.findChildViewById(rootView, R.id.praying_hands);

      id = R.id.shimmer_frame;
      ShimmerFrameLayout shimmerFrame = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrame == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root raises
      // ClassCastException instead of the missing-view error.
      return new SlideInitialMenuBinding((RelativeLayout) rootView, addButtonImage,
          buttonStartPraying, buttonWrapper, groupsButtonImage, homeCoordinatorLayout,
          listsButtonImage, prayingHands, shimmerFrame);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message,
    // so a missing shimmer_frame is reported by name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
