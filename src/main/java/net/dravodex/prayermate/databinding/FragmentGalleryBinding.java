/*
 * Gives typed access to the gallery screen: a CoordinatorLayout root holding a collapsing toolbar,
 * a toolbar, a text view, a recycler and a linear progress indicator. Callers inflate the layout
 * or pass an existing root to bind. bind checks the five children in a fixed order, returns an
 * immutable holder when all are present and otherwise throws a NullPointerException naming the
 * first missing ID.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.dravodex.prayermate.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final TextView dummyToolbarActionbarText;

  @NonNull
  public final RecyclerView galleryRecycler;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialToolbar toolbarActionbar;

  /**
   * Private and reached only from bind, so every argument has already been checked against null.
   */
  private FragmentGalleryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull TextView dummyToolbarActionbarText, @NonNull RecyclerView galleryRecycler,
      @NonNull LinearProgressIndicator progressBar, @NonNull MaterialToolbar toolbarActionbar) {
    this.rootView = rootView;
    this.collapsingToolbar = collapsingToolbar;
    this.dummyToolbarActionbarText = dummyToolbarActionbarText;
    this.galleryRecycler = galleryRecycler;
    this.progressBar = progressBar;
    this.toolbarActionbar = toolbarActionbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated CoordinatorLayout, not the parent, comes back for bind
    // to cast.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block to the error below.
    int id;
    missingId: {
      // Lookup order fixes which ID is reported: if the toolbar and the recycler were both absent,
      // the message would name gallery_recycler, because it is checked before toolbar_actionbar.
      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.dummy_toolbar_actionbar_text;
      TextView dummyToolbarActionbarText = ViewBindings.findChildViewById(rootView, id);
      if (dummyToolbarActionbarText == null) {
        break missingId;
      }

      id = R.id.gallery_recycler;
      RecyclerView galleryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (galleryRecycler == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // Assigning to LinearProgressIndicator casts the found view, so a progress_bar of another
      // widget class throws ClassCastException here instead of the missing-view error.
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_actionbar;
      MaterialToolbar toolbarActionbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbarActionbar == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a CoordinatorLayout is detected only once
      // all five children have been found.
      return new FragmentGalleryBinding((CoordinatorLayout) rootView, collapsingToolbar,
          dummyToolbarActionbarText, galleryRecycler, progressBar, toolbarActionbar);
    }
    // getResourceName expands the failing int ID back to its full package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
