/*
 * Binds the activity_church_search layout, whose root is a ScrollView, to a typed object with one
 * public field per view. inflate() builds the tree and hands its root to bind(). bind() finds each
 * view in a fixed order and either returns a fully populated binding or throws
 * NullPointerException naming the first id that is missing.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ActivityChurchSearchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ProgressBar activityIndicator;

  @NonNull
  public final Button churchNotFoundButton;

  @NonNull
  public final RecyclerView churchResults;

  @NonNull
  public final EditText churchSearchBox;

  @NonNull
  public final Button createPersonalGroupButton;

  @NonNull
  public final Button joinByQrButton;

  @NonNull
  public final TextView searchResultsHeader;

  private ActivityChurchSearchBinding(@NonNull ScrollView rootView,
      @NonNull ProgressBar activityIndicator, @NonNull Button churchNotFoundButton,
      @NonNull RecyclerView churchResults, @NonNull EditText churchSearchBox,
      @NonNull Button createPersonalGroupButton, @NonNull Button joinByQrButton,
      @NonNull TextView searchResultsHeader) {
    this.rootView = rootView;
    this.activityIndicator = activityIndicator;
    this.churchNotFoundButton = churchNotFoundButton;
    this.churchResults = churchResults;
    this.churchSearchBox = churchSearchBox;
    this.createPersonalGroupButton = createPersonalGroupButton;
    this.joinByQrButton = joinByQrButton;
    this.searchResultsHeader = searchResultsHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root, which holds every looked-up view somewhere below it.
    return rootView;
  }

  @NonNull
  public static ActivityChurchSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChurchSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the returned view is its own root, which bind() needs.
    // Attaching happens afterwards.
    View root = inflater.inflate(R.layout.activity_church_search, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChurchSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.activity_indicator;
      ProgressBar activityIndicator = ViewBindings.findChildViewById(rootView, id);
      if (activityIndicator == null) {
        break missingId;
      }

      id = R.id.church_not_found_button;
      Button churchNotFoundButton = ViewBindings.findChildViewById(rootView, id);
      if (churchNotFoundButton == null) {
        break missingId;
      }

      // Lookups stop at the first failure. If church_results were absent, church_search_box and
      // the views after it would not be searched, and the exception would name church_results.
      id = R.id.church_results;
      RecyclerView churchResults = ViewBindings.findChildViewById(rootView, id);
      if (churchResults == null) {
        break missingId;
      }

      id = R.id.church_search_box;
      // If a view with this id exists but is not an EditText, the assignment throws
      // ClassCastException instead of the missing-view error.
      EditText churchSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (churchSearchBox == null) {
        break missingId;
      }

      id = R.id.create_personal_group_button;
      Button createPersonalGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (createPersonalGroupButton == null) {
        break missingId;
      }

      id = R.id.join_by_qr_button;
      Button joinByQrButton = ViewBindings.findChildViewById(rootView, id);
      if (joinByQrButton == null) {
        break missingId;
      }

      id = R.id.search_results_header;
      TextView searchResultsHeader = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsHeader == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a ScrollView. Every child reference passed
      // here is non-null.
      return new ActivityChurchSearchBinding((ScrollView) rootView, activityIndicator,
          churchNotFoundButton, churchResults, churchSearchBox, createPersonalGroupButton,
          joinByQrButton, searchResultsHeader);
    }
    // getResourceName yields the id in package:type/entry form, so the message identifies the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
