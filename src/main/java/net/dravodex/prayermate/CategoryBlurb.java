/*
 * Parses a JSON object describing a list into a CategoryBlurb. Only the name key is required.
 * Every other field is copied only when its key is present and not JSON null, so absent fields
 * stay null.
 */
package net.dravodex.prayermate;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBlurb {
    public String listName;
    public String defaultImageURL;
    public String moreDetailsLink;
    public String blurb;
    public String moreDetailsCaption;
    public String moreDetailsLongCaption;

    public String defaultPrayerText;
    public String analyticsEvent;
    /**
     * Integer rather than int, so a missing item_count stays null instead of becoming 0.
     */
    public Integer itemCount;

    /**
     * Returns null when data is not a JSON object, has no name key, or any read fails, such as an
     * item_count that is not a number. The JSONException is caught and only logged.
     */
    public static CategoryBlurb parseListDetails(final String data) {
        try {
            JSONObject root = new JSONObject(data);
            if (root.has("name")) {
                CategoryBlurb blurb = new CategoryBlurb();


                blurb.listName = root.getString("name");
                if (root.has("image_url") && !root.isNull("image_url")) {
                    blurb.defaultImageURL = root.getString("image_url");
                }
                if (root.has("intro_text") && !root.isNull("intro_text")) {
                    blurb.blurb = root.getString("intro_text");
                }
                if (root.has("read_more_url") && !root.isNull("read_more_url")) {
                    blurb.moreDetailsLink = root.getString("read_more_url");
                }
                if (root.has("read_more_text") && !root.isNull("read_more_text")) {
                    blurb.moreDetailsCaption = root.getString("read_more_text");
                    // The long caption starts as a copy of read_more_text; nothing in this parser
                    // gives it a separate value.
                    blurb.moreDetailsLongCaption = blurb.moreDetailsCaption;
                }

                if (root.has("default_text") && !root.isNull("default_text")) {
                    blurb.defaultPrayerText = root.getString("default_text");
                }

                if (root.has("analytics_event") && !root.isNull("analytics_event")) {
                    blurb.analyticsEvent = root.getString("analytics_event");
                }
                if (root.has("item_count") && !root.isNull("item_count")) {
                    blurb.itemCount = root.getInt("item_count");
                }

                return blurb;
            }
        } catch (JSONException e) {
            Log.v ("pm", "Error parsing feed " + e);
        }

        return null;
    }
}
