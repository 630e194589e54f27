/*
 * Shows one organisation's name, an optional logo and an optional feed link, all taken from the
 * intent extras, then checks a passcode against that organisation. The base class calls the
 * overridden checkPasscode, which shows a spinner and hands the slug and mPasscode to the injected
 * validateCreationCode use case. A success or pending outcome calls returnPasscode, and a failure
 * calls showPasscodeError. getResults adds the slug to the base results, and onDestroy disposes
 * the use case.
 */
package net.dravodex.prayermate.groups;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.usecases.ValidateCreationCodeUseCase;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;
import net.dravodex.prayermate.util.UriHelper;

@AndroidEntryPoint
public class ChurchGroupCreationCodeActivity extends Hilt_ChurchGroupCreationCodeActivity {

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the activity; the logo callback posts through it to get back onto that thread.
     */
    Handler handler = new Handler();
    String mOrganisationSlug;
    /**
     * Set only when the extras hold "org_feed_url"; otherwise it stays null and the feed link that
     * would call goToOrgFeed is hidden.
     */
    Uri mOrganisationFeedUrl;
    @Inject ValidateCreationCodeUseCase validateCreationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mOrganisationSlug = bundle.getString("org_slug");
            String name = bundle.getString("org_name");
            String logoUrl = bundle.getString("org_image_url");
            TextView orgFeedLink = (TextView)findViewById(R.id.org_feed_link);

            // The check is on the key's presence, not its value.
            if (bundle.containsKey("org_feed_url")) {
                mOrganisationFeedUrl = Uri.parse(bundle.getString("org_feed_url"));
                orgFeedLink.setText(getString(R.string.Org_feed_link_from_group, name));
            }
            else {
                orgFeedLink.setVisibility(View.GONE);
            }

            TextView orgNameLabel = findViewById(R.id.organisation_name_label);
            orgNameLabel.setText(name);

            // A null or empty logo URL skips loading entirely, so the image container keeps
            // whatever visibility the layout gives it.
            if (logoUrl != null && logoUrl.length() > 0) {
                final ImageView orgLogo = findViewById(R.id.organisation_logo);
                UriHelper.setImageFromUri(orgLogo, Uri.parse(logoUrl), 256, new UriHelper.OnImageLoadedHandler() {

                    @Override
                    public void onBitmapLoaded(final Bitmap bmp) {
                        // This code might be called on a background thread, so run on UI thread.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                orgLogo.setImageBitmap(bmp);
                                // The container is revealed only after a bitmap arrives, so a
                                // failed load leaves no empty frame on screen.
                                findViewById(R.id.org_image_container).setVisibility(View.VISIBLE);
                            }
                        };

                        handler.post(runnable);
                    }
                });
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_org_group_creation_code);
    }

    @Override
    protected void onDestroy() {
        // Disposes the use case before the base teardown runs.
        validateCreationCode.dispose();
        super.onDestroy();
    }

    public void goToOrgFeed(View v) {
        getPrayerMateApplication().analyticsEvent("Group_feed_redirect");
        PrayerMateURLHandler.createBuilder(this).handleUrl(mOrganisationFeedUrl);
    }

    @Override
    protected void checkPasscode() {
        showSpinner(getString(R.string.downloading), null);

        // The first argument is passed as null; the slug comes from the extras read in onCreate,
        // and mPasscode is inherited state.
        validateCreationCode.executeDelegated(null, mOrganisationSlug, mPasscode, new SharedListStatusListener() {
            @Override
            public void sharedListSuccess(Category category) {
                hideSpinner();

                returnPasscode();
            }

            @Override
            public void sharedListPending(Category category) {
                // A pending result is handled exactly like a success, so the passcode is returned
                // in both cases.
                this.sharedListSuccess(category);
            }

            @Override
            public void sharedListFailed(Category category, String message) {
                hideSpinner();

                showPasscodeError();
            }
        });
    }

    @Override
    protected Bundle getResults() {
        // The slug is added so the caller receiving the results knows which organisation the
        // passcode belongs to.
        Bundle results = super.getResults();
        results.putString("org_slug", mOrganisationSlug);
        return results;
    }
}
