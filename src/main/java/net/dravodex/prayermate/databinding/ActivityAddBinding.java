/*
 * Binds the activity_add layout to a typed object with one public field per view the screen uses.
 * inflate() builds the view tree and passes its root to bind(). bind() looks the views up in a
 * fixed order and either returns a complete binding or throws NullPointerException naming the
 * first id it could not find. A binding is only ever built with every field set, so callers can
 * use the fields without null checks.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.util.FixedKeyboardEditText;

public final class ActivityAddBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout addFrame;

  /**
   * Holds the root view itself, so it is the same object that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout addPage;

  /**
   * The view with this id must be of this class, or the assignment in bind() throws
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final FixedKeyboardEditText addPageSearch;

  @NonNull
  public final RelativeLayout addPageSearchBackground;

  @NonNull
  public final ShimmerFrameLayout addPageSearchShimmer;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView txtAddPageTitle;

  private ActivityAddBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout addFrame,
      @NonNull RelativeLayout addPage, @NonNull FixedKeyboardEditText addPageSearch,
      @NonNull RelativeLayout addPageSearchBackground,
      @NonNull ShimmerFrameLayout addPageSearchShimmer, @NonNull ImageView buttonBack,
      @NonNull FrameLayout overlay, @NonNull LinearLayout topBar,
      @NonNull TextView txtAddPageTitle) {
    this.rootView = rootView;
    this.addFrame = addFrame;
    this.addPage = addPage;
    this.addPageSearch = addPageSearch;
    this.addPageSearchBackground = addPageSearchBackground;
    this.addPageSearchShimmer = addPageSearchShimmer;
    this.buttonBack = buttonBack;
    this.overlay = overlay;
    this.topBar = topBar;
    this.txtAddPageTitle = txtAddPageTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the activity_add root rather than the parent, so
    // bind() always receives that root. Attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.activity_add, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_frame;
      RelativeLayout addFrame = ViewBindings.findChildViewById(rootView, id);
      if (addFrame == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it can never be the missing view. The cast
      // requires the layout root to be a RelativeLayout.
      RelativeLayout addPage = (RelativeLayout) rootView;

      id = R.id.add_page_search;
      FixedKeyboardEditText addPageSearch = ViewBindings.findChildViewById(rootView, id);
      if (addPageSearch == null) {
        break missingId;
      }

      id = R.id.add_page_search_background;
      RelativeLayout addPageSearchBackground = ViewBindings.findChildViewById(rootView, id);
      if (addPageSearchBackground == null) {
        break missingId;
      }

      id = R.id.add_page_search_shimmer;
      ShimmerFrameLayout addPageSearchShimmer = ViewBindings.findChildViewById(rootView, id);
      if (addPageSearchShimmer == null) {
        break missingId;
      }

      // Checks run in field order. If both button_back and overlay were absent, the exception
      // would name button_back, and overlay would never be searched.
      id = R.id.button_back;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txt_add_page_title;
      TextView txtAddPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAddPageTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view.
      return new ActivityAddBinding((RelativeLayout) rootView, addFrame, addPage, addPageSearch,
          addPageSearchBackground, addPageSearchShimmer, buttonBack, overlay, topBar,
          txtAddPageTitle);
    }
    // getResourceName gives the id in package:type/entry form, which becomes the tail of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
