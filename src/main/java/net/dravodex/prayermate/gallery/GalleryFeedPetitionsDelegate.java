package net.dravodex.prayermate.gallery;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives the petitions of a fetched feed, one JSONObject per item.
 */
public interface GalleryFeedPetitionsDelegate {

    /**
     * Returns a list of the items converted to JSONObjects
     */
    public void galleryFeedFetchedPetitions(List<JSONObject> feedItems);
}
