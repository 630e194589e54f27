package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

/**
 * Binding for R.layout.gallery_details. The ScrollView root is exposed both through getRoot and as
 * the scrollView field; they are the same object.
 */
public final class GalleryDetailsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView detailsLogoImage;

  @NonNull
  public final TextView detailsPageContent;

  @NonNull
  public final TextView detailsPageDisclaimer;

  @NonNull
  public final TextView detailsPageTitle;

  @NonNull
  public final ScrollView scrollView;

  private GalleryDetailsBinding(@NonNull ScrollView rootView, @NonNull ImageView detailsLogoImage,
      @NonNull TextView detailsPageContent, @NonNull TextView detailsPageDisclaimer,
      @NonNull TextView detailsPageTitle, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.detailsLogoImage = detailsLogoImage;
    this.detailsPageContent = detailsPageContent;
    this.detailsPageDisclaimer = detailsPageDisclaimer;
    this.detailsPageTitle = detailsPageTitle;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params. The manual addView below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.gallery_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The four text and image lookups run in order, and the first miss aborts bind with that
    // view's id.
    missingId: {
      id = R.id.details_logo_image;
      ImageView detailsLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (detailsLogoImage == null) {
        break missingId;
      }

      id = R.id.details_page_content;
      TextView detailsPageContent = ViewBindings.findChildViewById(rootView, id);
      if (detailsPageContent == null) {
        break missingId;
      }

      id = R.id.details_page_disclaimer;
      TextView detailsPageDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (detailsPageDisclaimer == null) {
        break missingId;
      }

      id = R.id.details_page_title;
      TextView detailsPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsPageTitle == null) {
        break missingId;
      }

      // No lookup for scrollView: it is the root cast again, so id still names details_page_title.
      // A root that is not a ScrollView fails with ClassCastException rather than the missing-view
      // message.
      ScrollView scrollView = (ScrollView) rootView;

      return new GalleryDetailsBinding((ScrollView) rootView, detailsLogoImage, detailsPageContent,
          detailsPageDisclaimer, detailsPageTitle, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
