/*
 * Collects "add" suggestions for the text typed into a search box and publishes them as one list
 * through LiveData. Each call to updateSearchResults bumps two search counters, rebuilds the
 * new-subject preset and starts an organisation search and, for longer text, a contact lookup. The
 * asynchronous callbacks refill the content or contacts list only if their search id is not older
 * than the current counter. Every change then goes through combineResults, which republishes
 * presets, contacts and content in that order. A chosen suggestion is handled by
 * suggestionSelected, which may post a subject id to openSubject.
 */
package net.dravodex.prayermate.add;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.addressbook.Contact;
import net.dravodex.prayermate.addressbook.ContactCreator;
import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.gallery.ContentSearcher;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryLink;
import net.dravodex.prayermate.gallery.OrganisationSearcher;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

public class SearchViewModel
        extends AndroidViewModel
        implements OrganisationSearcher.SearchResultsHandler, GetContactsUseCase.ContactsFetchListener {

    /**
     * Carries the id of a subject created from a contact, wrapped in an Event, so the observing
     * screen can open it.
     */
    private MutableLiveData<Event<Long>> openSubject = new MutableLiveData<>();

    /**
     * Raised by one on every query; organisation results tagged with a lower id belong to an
     * outdated query and are ignored.
     */
    AtomicInteger organisationSearchId;
    /**
     * Same role as organisationSearchId, but for contact lookups, checked in onContactsFetched.
     */
    AtomicInteger contactSearchId;
    MutableLiveData<List<AddSuggestion>> searchResults;
    /**
     * The three lists below hold the separate result groups that combineResults joins; presets
     * only ever holds the new-subject entry.
     */
    ArrayList<AddSuggestion> presets;
    ArrayList<AddSuggestion> content;
    ArrayList<AddSuggestion> contacts;
    GetContactsUseCase getContacts;

    @Inject
    public SearchViewModel(Application app, GetContactsUseCase getContacts) {
        super(app);
        this.organisationSearchId = new AtomicInteger(0);
        this.contactSearchId = new AtomicInteger(0);
        this.searchResults = new MutableLiveData<List<AddSuggestion>>();
        this.presets = new ArrayList<>();
        this.content = new ArrayList<>();
        this.contacts = new ArrayList<>();
        this.getContacts = getContacts;
    }

    public LiveData<List<AddSuggestion>> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<Event<Long>> getOpenSubject() { return openSubject; }

    /**
     * Example: typing "ab" then "abc" moves both counters to 1 and then 2, so a late callback
     * still tagged 1 is dropped. Text of one or two characters searches organisations but clears
     * contacts; empty text clears everything, so the published list is empty.
     */
    public void updateSearchResults(String text, Activity activity) {
        organisationSearchId.addAndGet(1);
        contactSearchId.addAndGet(1);
        presets.clear();
        if (text.length() > 0) {
            // Offers creating a new subject named after the text; it is always listed first.
            presets.add(new NewSubjectSuggestion(text));

            String filtered = ContentSearcher.tokeniseSearchTerms(text);
            OrganisationSearcher searcher = new OrganisationSearcher(activity, organisationSearchId.get(), this);
            searcher.searchForMatches(filtered, OrganisationSearcher.generateOrganisationFilter(null, false, true));

            if (text.length() > 2) {
                // The text is wrapped in % so the contact lookup matches it anywhere in the value;
                // lookups run only from three characters up.
                getContacts.executeDelegated("data1 LIKE ?", new String[]{"%" + text + "%"}, contactSearchId.get(), this);
            } else {
                contacts.clear();
            }
        } else {
            content.clear();
            contacts.clear();
        }
        combineResults();
    }

    /**
     * postValue may be called off the main thread, which the asynchronous callbacks rely on;
     * observers get the value on the main thread.
     */
    private void combineResults() {
        ArrayList<AddSuggestion> newSuggestions = new ArrayList<>();
        newSuggestions.addAll(presets);
        newSuggestions.addAll(contacts);
        newSuggestions.addAll(content);
        searchResults.postValue(newSuggestions);
    }

    @Override
    public void searchSucceeded(final String query, final List<OrganisationSearcher.OrganisationSearchResult> results, int searchId) {
        // Results for a query older than the latest one are skipped, though the list is still
        // republished.
        if (searchId >= organisationSearchId.get()) {
            content.clear();
            for (OrganisationSearcher.OrganisationSearchResult result : results) {
                // Results without a feed URL cannot become gallery links and are left out.
                if (result.feedUrl != null) {
                    // Use the organisation's logo, or a default image for its type.
                    String title = result.name;
                    GalleryLink galleryLink = new GalleryLink(result.feedUrl.toString(), title);
                    if (result.logoUrl != null) {
                        galleryLink.iconUri = result.logoUrl;
                        galleryLink.iconType = Item2.IconType.RemoteUri;
                    } else {

                        String catalogueImageName;
                        // Without a logo the icon is a bundled drawable chosen by organisation
                        // type, compared ignoring case; any type other than church or prayer_pack
                        // gets the world-mission image.
                        if (result.organisationType.equalsIgnoreCase("church")) {
                            catalogueImageName = "default_cat_image_my_church";
                        } else if (result.organisationType.equalsIgnoreCase("prayer_pack")) {
                            catalogueImageName = "default_cat_image_biblical_prayers";
                        } else {
                            catalogueImageName = "default_cat_image_world_mission";
                        }
                        galleryLink.iconName = catalogueImageName;
                        galleryLink.iconType = Item2.IconType.Drawable;

                        galleryLink.hasOriginalIconColours = true;
                    }
                    content.add(new ContentSuggestion(result, galleryLink, result.isPaidContent));
                }
            }
        }
        combineResults();
    }

    @Override
    public void searchDidFinish(int searchId) {
    }

    @Override
    public void searchFailed(String query, String error, int searchId) {
    }

    @Override
    public void onContactsFetched(GetContactsUseCase.Response response) {
        // Stale contact responses are ignored in the same way as in searchSucceeded.
        if (response.getSearchId() >= contactSearchId.get()) {
            contacts.clear();
            contacts = suggestionsFromContactSearchResults(response.getContacts());
        }
        combineResults();
    }

    /**
     * Sorts a copy of the contacts by score, highest first (scores 3, 7, 5 come out as 7, 5, 3),
     * then drops any contact with no display name.
     */
    protected ArrayList<AddSuggestion> suggestionsFromContactSearchResults(List<Contact> contacts) {
        ArrayList<Contact> filteredContacts = new ArrayList<>(contacts);
        Collections.sort(filteredContacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                Integer score1 = o1.score();
                Integer score2 = o2.score();
                return Integer.valueOf(score2).compareTo(score1);
            }
        });

        ArrayList<AddSuggestion> newSuggestions = new ArrayList<>(filteredContacts.size());
        for (Contact contact : filteredContacts) {
            if (contact.getDisplayName() != null) {
                newSuggestions.add(new FromContactSuggestion(contact));
            }
        }
        return newSuggestions;
    }

    /**
     * Content suggestions run their gallery item's action through a GalleryActivity that only
     * carries the category; contact suggestions become a new Subject in that category, whose id is
     * posted to openSubject.
     */
    protected void suggestionSelected(AddSuggestion sug, Activity activity, Category category) {
        if (sug instanceof ContentSuggestion) {
            GalleryActivity galleryActivity = new GalleryActivity();
            galleryActivity.setCurrentCategory(category);

            ((ContentSuggestion) sug).getItem().performAction(activity, galleryActivity, 0);
        } else if (sug instanceof FromContactSuggestion) {
            ContactCreator cCreator = new ContactCreator(activity);
            Subject newSubject = cCreator.createSubjectFromContact(((FromContactSuggestion) sug).getContact(), category);

            openSubject.postValue(new Event<>(newSubject.getId()));
        } else if (sug instanceof NewSubjectSuggestion) {

        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the contacts use case when the view model is destroyed, so its lookups stop
        // reporting to this object.
        getContacts.dispose();
    }
}
