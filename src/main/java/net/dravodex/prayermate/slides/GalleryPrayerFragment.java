/*
 * Shows one card of a prayer gallery, with all content taken from the fragment's arguments. The
 * body text is rendered as Markdown or as plain text, the title is upper-cased, and an optional
 * intro blurb, image and list name are shown only when present. A source URL adds a tappable link
 * that logs an analytics event and opens the address, with tracking parameters added, in any app
 * that can handle it.
 */
package net.dravodex.prayermate.slides;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.uncod.android.bypass.Bypass;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.util.UriHelper;

public class GalleryPrayerFragment extends PrayerSlideFragment {

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. It is
     * passed to Item2.configureImageView for image loading.
     */
    Handler handler = new Handler();
    /**
     * Set only when an image URI is supplied; it bundles the image views and the intro text view
     * for Item2.configureImageView.
     */
    RowsAdapter2.ViewHolder viewHolder;
    /**
     * Assigned only when source_url is non-empty. visitExternalUrl relies on this, because the
     * click listener that calls it is attached only in that same branch.
     */
    Uri mExternalWebUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.prayer_slide_fragment, container, false);

        // The host must be a MulticardGalleryActivity, which supplies the body and title font
        // sizes; any other host makes this cast throw.
        MulticardGalleryActivity multicardActivity = (MulticardGalleryActivity) getActivity();

        TextView summaryText = (TextView) rootView.findViewById(R.id.summary_text);

        Bundle args = getArguments();
        // Markdown is used only when the markdown flag is present and true; otherwise contents is
        // shown as plain text.
        if (args.containsKey("markdown") && args.getBoolean("markdown")) {
            Bypass bypass = new Bypass(getActivity());
            String markdownText = args.getString("contents");

            CharSequence spanned = bypass.markdownToSpannable(markdownText, null);
            summaryText.setText(spanned);
            // Without LinkMovementMethod, links produced from the Markdown would display but not
            // respond to taps.
            summaryText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            summaryText.setText(args.getString("contents"));
        }
        summaryText.setTypeface(PrayerMateApplication.fancyTypeface);
        summaryText.setTextSize(multicardActivity.getFontSize());


        TextView comingText = (TextView) rootView.findViewById(R.id.coming_text);
        // Expects a non-null title argument, since it is upper-cased directly.
        comingText.setText(args.getString("title").toUpperCase());
        comingText.setTypeface(PrayerMateApplication.titleTypeface);
        comingText.setTextSize(multicardActivity.getTitleFontSize());

        CharSequence introBlurb = null;
        TextView categoryIntroText = rootView.findViewById(R.id.category_intro_text);

        if (args.containsKey("introblurb")) {
            introBlurb = args.getCharSequence("introblurb");
        }

        // A missing or empty blurb hides the intro view, so no blank gap is left.
        if (introBlurb != null && introBlurb.length() > 0) {
            categoryIntroText.setText(introBlurb, TextView.BufferType.SPANNABLE);
            categoryIntroText.setVisibility(View.VISIBLE);
        } else {
            categoryIntroText.setVisibility(View.GONE);
        }

        View externalWebLink = rootView.findViewById(R.id.visit_website_wrapper);

        // Expects source_url, when the key is present, to be non-null, since its length is read
        // directly; an empty value hides the link.
        if (args.containsKey("source_url") &&
                args.getString("source_url").length() > 0) {

            TextView visitWebsiteUrl = externalWebLink.findViewById(R.id.visit_website_url);

            mExternalWebUri = Uri.parse(args.getString("source_url"));
            visitWebsiteUrl.setText(UriHelper.formatWebUrl(mExternalWebUri));

            externalWebLink.setVisibility(View.VISIBLE);
            externalWebLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitExternalUrl();
                }
            });
            ImageView imgView = (ImageView) externalWebLink.findViewById(R.id.visit_website_image);
            (imgView.getDrawable()).setColorFilter(visitWebsiteUrl.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            externalWebLink.setVisibility(View.GONE);
        }

        String imageUri = args.getString("image_uri", null);

        if (imageUri != null && imageUri.length() > 0) {
            viewHolder = new RowsAdapter2.ViewHolder();
            viewHolder.iconImg = (ImageView)rootView.findViewById(R.id.subject_image);
            viewHolder.roundedImageContainer = rootView.findViewById(R.id.subject_image_container);
            viewHolder.textView = categoryIntroText;
            Uri actualImageUri = Uri.parse(imageUri);
            Item2.IconType actualType = Item2.IconType.RemoteUri;
            // URIs with the android.resource scheme point at resources inside the app and are
            // loaded as a local URI; every other value is treated as a remote address.
            if (imageUri.startsWith("android.resource://")) {
                actualType = Item2.IconType.URI;
            }
            Item2.configureImageView(getActivity(), viewHolder, viewHolder.iconImg, handler, actualType, null, actualImageUri, null);
        }

        String listName = args.getString("list_name", null);

        // The section label is shown only for a non-empty list name; otherwise it keeps the
        // layout's default visibility.
        if (listName != null && listName.length() > 0) {
            TextView sectionLabel = (TextView)rootView.findViewById(R.id.section_label);
            sectionLabel.setVisibility(View.VISIBLE);
            sectionLabel.setText(listName.toUpperCase());
            sectionLabel.setTypeface(PrayerMateApplication.titleTypeface);
        }


        return rootView;
    }

    protected void visitExternalUrl() {
        PrayerMateApplication application = (PrayerMateApplication)getActivity().getApplication();

        application.analyticsEvent("Gallery_click_external_url", mExternalWebUri.toString());

        // Analytics get the plain address above, while the opened link carries the extra tracking
        // parameters for the Prayer_gallery source.
        Uri linkUri = UriHelper.appendTrackingParameters(mExternalWebUri, "Prayer_gallery");
        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        // The link opens only if some installed activity can handle it; otherwise the tap silently
        // does nothing.
        int handlerCount = getContext().getPackageManager().queryIntentActivities(intent, 0).size();

        if (handlerCount > 0) {
            getContext().startActivity(intent);
        }
    }

}
