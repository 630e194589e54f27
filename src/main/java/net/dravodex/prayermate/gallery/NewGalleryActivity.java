/*
 * Shows a drill-down gallery browser in which each opened gallery gets its own GalleryFragment,
 * added to R.id.gallery_space and tagged with its URL. galleryStack holds those URLs in the same
 * order, so the current fragment can be found again by tag after back navigation or recreation; it
 * is saved in onSaveInstanceState and read back in onCreate. Data comes from NewGalleryViewModel:
 * getGallery or fetchGallery starts a fetch, and the observer forwards the posted Gallery to
 * whichever fragment is current at that moment. The intent extras "url", "name", "cid" and "sid"
 * choose the first gallery and preselect a category or subject.
 */
package net.dravodex.prayermate.gallery;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.add.GalleryFragment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

public class NewGalleryActivity extends Hilt_NewGalleryActivity {

    RecyclerView galleryRecyclerView;
    private GalleryAdapter galleryAdapter;
    private String galleryUrl;
    private GalleryFragment currentGalleryFragment;
    private ArrayList<String> galleryStack;
    private LinearProgressIndicator progressBar;
    private NewGalleryViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(NewGalleryViewModel.class);

        setContentView(R.layout.activity_new_gallery);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A missing extras bundle is replaced by an empty one, so every containsKey check below
        // returns false instead of throwing.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        // A NullPointerException while reading the extras is reported to Crashlytics and resets
        // extras to empty, so "cid" and "sid" are then ignored.
        try {
            if (extras.containsKey("category_id")) {
                Integer categoryIdOption = extras.getInt("category_id");
            }
        } catch (NullPointerException e) {
            extras = new Bundle();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // On first creation the root fragment is added without a back-stack entry, so pressing
        // back never pops it.
        if (savedInstanceState == null) {
            this.galleryStack = new ArrayList<String>();

            if (extras.containsKey("url")) {
                galleryUrl = extras.getString("url");
                String name = (extras.containsKey("name")) ? extras.getString("name") : "";

                GalleryFragment galleryFragment = GalleryFragment.newInstance(name);

                this.getSupportFragmentManager().beginTransaction()
                        .setReorderingAllowed(false)
                        .setCustomAnimations(R.anim.fade_in, 0)
                        .add(R.id.gallery_space, galleryFragment, galleryUrl).commit();
                currentGalleryFragment = galleryFragment;
            }

            // The root URL becomes the stack's first entry. openGallery pushes more entries, and
            // onBackPressed never removes this one.
            galleryStack.add(galleryUrl);
            // The lambda reads the currentGalleryFragment field when the value arrives, so later
            // galleries fetched through openGallery reach the fragment that is current at that
            // time.
            mViewModel.getGallery(galleryUrl).observe(this, newGallery -> currentGalleryFragment.updateGallery(newGallery));
        } else {
            // After recreation the fragment manager has already restored the fragments, so the
            // current one is found by the tag of the top URL. For example, a stack of [root, a]
            // looks up tag a; the lookup can return null, hence the check in the observer.
            this.galleryStack = (ArrayList<String>) savedInstanceState.getSerializable("galleryStack");

            String topGalleryUrl = galleryStack.get(galleryStack.size() - 1);
            Log.d("pm", "topUrl is " + topGalleryUrl);
            this.currentGalleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(topGalleryUrl);

            mViewModel.getGallery(topGalleryUrl).observe(this, newGallery -> {
                if (currentGalleryFragment != null) {
                    currentGalleryFragment.updateGallery(newGallery);
                }
            });
        }

        // "cid" and "sid" are read as longs, loaded as a Category and a Subject, and passed to the
        // current fragment as its preselection; both are skipped when no fragment is current.
        if (extras.containsKey("cid")) {
            long categoryOption = extras.getLong("cid");
            Category category = Category.getCategory(categoryOption);
            if (currentGalleryFragment != null) {
                this.currentGalleryFragment.setSelectedCategory(category);
            }
        }

        if (extras.containsKey("sid")) {
            long subjectOption = extras.getLong("sid");
            Subject subject = Subject.getSubject(this, subjectOption);
            if (currentGalleryFragment != null) {
                this.currentGalleryFragment.setSelectedSubject(subject);
            }
        }
    }

    /**
     * Adds a fragment tagged with gallery.staticUrl with a back-stack entry, pushes the URL, and
     * calls fetchGallery rather than getGallery. The observer registered in onCreate already
     * watches the same LiveData, so no new observer is needed.
     */
    public void openGallery(Gallery gallery) {
        String name = gallery.label.toString();

        GalleryFragment galleryFragment = GalleryFragment.newInstance(name);

        this.getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(false)
                .setCustomAnimations(R.anim.fade_in, 0)
                .add(R.id.gallery_space, galleryFragment, gallery.staticUrl)
                .addToBackStack(null).commit();
        this.currentGalleryFragment = galleryFragment;
        this.galleryStack.add(gallery.staticUrl);
        Log.d("pm", this.galleryStack.toString());
        mViewModel.fetchGallery(gallery.staticUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("galleryStack", this.galleryStack);
    }

    @Override
    public void onBackPressed() {
        // super pops the fragment back stack before the URL stack is trimmed to match.
        super.onBackPressed();

        // The root entry is never removed. For example, [root, a, b] becomes [root, a], the
        // fragment tagged a becomes current, and a is fetched again and observed.
        if (this.galleryStack.size() > 1) {
            this.galleryStack.remove(this.galleryStack.size() - 1);
            String newTopUrl = this.galleryStack.get(this.galleryStack.size() - 1);
            this.currentGalleryFragment = (GalleryFragment) this.getSupportFragmentManager().findFragmentByTag(newTopUrl);
            mViewModel.getGallery(newTopUrl).observe(this, newGallery -> {
                if (currentGalleryFragment != null) {
                    currentGalleryFragment.updateGallery(newGallery);
                }
            });
        }
    }
}
