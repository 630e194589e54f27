/*
 * Wraps an organisation search result as an AddSuggestion. The label, icon and image all come from
 * that result, and the paired GalleryItem is kept for the caller to read through getItem.
 */
package net.dravodex.prayermate.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.gallery.OrganisationSearcher;

public class ContentSuggestion extends AddSuggestion {
    OrganisationSearcher.OrganisationSearchResult content;
    GalleryItem item;
    boolean isPaid;

    public ContentSuggestion(OrganisationSearcher.OrganisationSearchResult content, GalleryItem item, boolean isPaid){
        this.content = content;
        this.item = item;
        this.isPaid = isPaid;
    }

    @Override
    String getTextToDisplay(Context context){
        // Paid content puts the localized Paid_content string before the name, joined by ": ",
        // while free content shows the bare name.
        if(isPaid){
                return context.getString(R.string.Paid_content) + ": " + content.name;
        } else {
                return content.name;
        }
    }

    @Override
    Drawable getIcon(Context context){
        Log.d("pm", content.name+" content type is " + content.organisationType);
        // The icon depends on organisationType: "prayer_pack" gets the books icon, "prayer_plan"
        // gets the calendar icon and any other value gets the feed icon. A null organisationType
        // would throw here, because equals is called on it.
        if(content.organisationType.equals("prayer_pack")){
            return ContextCompat.getDrawable(context, R.drawable.baseline_library_books_black_24dp);

        } else if (content.organisationType.equals("prayer_plan")){
            return ContextCompat.getDrawable(context, R.drawable.baseline_date_range_black_24dp);

        } else {
            return ContextCompat.getDrawable(context, R.drawable.baseline_rss_feed_black_24dp);

        }
    }

    @Override
    Uri getImageUri(Context c){
        // Returns the search result's logo URI unchanged.
        return  content.logoUrl;
    }

    OrganisationSearcher.OrganisationSearchResult getContent(){
        return content;
    }

    public GalleryItem getItem(){
        return item;
    }
}
