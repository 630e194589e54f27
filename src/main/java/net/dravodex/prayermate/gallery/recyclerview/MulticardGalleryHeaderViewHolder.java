/*
 * Binds the header row of a gallery list, adding an introductory text, a website link and button
 * hiding to the base HeaderViewHolder. The constructor looks up the extra views once, and each
 * later setter works on those stored references. Each setter changes a view only when it gets a
 * non-empty value, so the caller decides which parts become visible.
 */
package net.dravodex.prayermate.gallery.recyclerview;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.slides.subject.viewholders.HeaderViewHolder;
import net.dravodex.prayermate.util.UriHelper;

public class MulticardGalleryHeaderViewHolder extends HeaderViewHolder {

    private TextView mIntroductoryText;
    private TextView mVisitWebsiteUrl;
    private Group mVisitWebsiteGroup;

    public MulticardGalleryHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        setupPrayerPackDetails(itemView);
    }

    /**
     * Caches the three views so that the setters do not search the layout on every bind; the
     * constructor calls this before any setter can run.
     */
    private void setupPrayerPackDetails(View itemView) {
        mIntroductoryText = itemView.findViewById(R.id.introductory_text);
        mVisitWebsiteGroup = itemView.findViewById(R.id.visit_website);
        mVisitWebsiteUrl =  itemView.findViewById(R.id.visit_website_url);
    }

    /**
     * Null or empty text returns early and leaves the view's current text and visibility
     * unchanged.
     */
    public void setAttributionText(String text) {
        if (text == null || text.isEmpty())
            return;
        mIntroductoryText.setText(text);
        mIntroductoryText.setVisibility(View.VISIBLE);
    }

    /**
     * The URL is parsed and shown in the form UriHelper.formatWebUrl gives it. Visibility is set
     * on the whole group, so the label and its companions appear together.
     */
    public void setVisitWebsiteUrl(String url) {
        if (url == null || url.isEmpty())
            return;

        Uri uri = Uri.parse(url);

        mVisitWebsiteUrl.setText(UriHelper.formatWebUrl(uri));
        mVisitWebsiteGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Only the URL text view is clickable, not the whole group.
     */
    public void setOnClickListenerForVisitWebsiteUrl(View.OnClickListener listener) {
        mVisitWebsiteUrl.setOnClickListener(listener);
    }

    public void hideButtons() {
        mShareButton.setVisibility(View.GONE);
        mSettingsButton.setVisibility(View.GONE);
        mAddCardButton.setVisibility(View.GONE);
    }

    /**
     * Exposes the base class's image container so the adapter can hand it to the shared
     * image-loading code.
     */
    public View getSubjectImageContainer() {
        return mSubjectImageContainer;
    }
}
