/*
 * Fetches gallery content for NewGalleryActivity and publishes it through LiveData. Each fetch
 * builds a new Gallery for the URL, hands it to FetchGalleryUseCase with this object as delegate,
 * and counts it as in progress. The delegate callbacks then lower the count, post the finished
 * Gallery, or post a failure event. Every value is set with postValue, so the callbacks may arrive
 * on any thread.
 */
package net.dravodex.prayermate.gallery;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import net.dravodex.prayermate.add.Event;
import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;

public class NewGalleryViewModel extends AndroidViewModel implements GalleryFetcherDelegate {

    /**
     * The Gallery built by the latest fetch; a success callback posts whatever this holds at that
     * moment.
     */
    Gallery cachedRootGallery;
    /**
     * The same AtomicInteger object is posted after each change: it is raised once per fetch and
     * lowered once per finish callback.
     */
    MutableLiveData<AtomicInteger> fetchesInProgress;
    AtomicInteger fetches;
    private MutableLiveData<Gallery> gallery;
    /**
     * The tag sent with every fetch; a success carrying any other tag posts no gallery.
     */
    private static int GALLERY_FETCH = 0;


    private final FetchGalleryUseCase fetchGallery;
    private MutableLiveData<Event<Boolean>> fetchFailed = new MutableLiveData<>();

    @Inject
    public NewGalleryViewModel(Application application, FetchGalleryUseCase fguc, GetContactsUseCase gcuc) {
        super(application);
        this.fetchGallery = fguc;
        if(gallery == null) {
            gallery = new MutableLiveData<Gallery>();
        }
        if(this.fetchesInProgress == null) {
            this.fetchesInProgress = new MutableLiveData<>();
        }
        fetches = new AtomicInteger(0);
    }

    /**
     * Starts a fetch and returns the single shared LiveData, so every caller observes the results
     * of all fetches.
     */
    public LiveData<Gallery> getGallery(String url) {
        this.fetchGallery(url);
        return gallery;
    }

    public void fetchGallery(String url) {
        this.cachedRootGallery = new Gallery(getApplication(), url, "");
        this.cachedRootGallery.needsQROption = false;
        fetchGallery.executeDelegated(this.cachedRootGallery, this, GALLERY_FETCH, 0, null, this.cachedRootGallery.staticUrl);
        // Counted after the use case is started, so a finish callback that comes back first may
        // briefly post a count one lower.
        this.fetches.addAndGet(1);
        this.fetchesInProgress.postValue(this.fetches);
    }

    @Override
    public void galleryFetchDidFinish(Integer fetchTag) {
        this.fetches.decrementAndGet();
        this.fetchesInProgress.postValue(this.fetches);
    }

    @Override
    public void galleryFetchSuccessful(Integer fetchTag, String contentString) {
        // Each success first posts Event(false) to clear any earlier failure, even when the tag
        // does not match.
        this.fetchFailed.postValue(new Event<>(false));
        if(fetchTag == GALLERY_FETCH) {
            if(this.cachedRootGallery != null) {
                this.gallery.postValue(this.cachedRootGallery);
            }
        }
    }

    @Override
    public void galleryFetchFailed(Integer fetchTag) {
        this.fetchFailed.postValue(new Event<>(true));
    }


}
