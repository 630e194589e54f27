/*
 * Shows a placeholder slide for a prayer subject that has no cards. It loads the subject named by
 * the subject_id argument. It then picks a message based on whether the subject has a feed,
 * whether that feed is secure and whether a non-anonymous Firebase user is signed in. If the feed
 * looks pending or stale, it starts an immediate sync and shows a spinner that a timer hides ten
 * seconds later. Finally it asks the sync manager for cards matching the subject and offers the
 * subject's settings actions through a context menu.
 */
package net.dravodex.prayermate.slides;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Timer;
import java.util.TimerTask;

import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectActionController;

public class EmptySubjectFragment extends PrayerSlideFragment {

    static final String TAG = "EmptySubjectFragment";

    /**
     * Stays null when there is no subject_id argument or the lookup finds nothing;
     * searchForFirebaseCard and the context menu both check for that.
     */
    Subject mSubject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.empty_subject_fragment, container, false);
        // The host activity must implement SubjectContainer, which supplies the font sizes used
        // below; any other host makes this cast throw.
        SubjectContainer subjectContainer = (SubjectContainer) getActivity();

        TextView subjectCategory = (TextView)rootView.findViewById(R.id.section_label);
        subjectCategory.setTypeface(PrayerMateApplication.titleTypeface);
        TextView subjectText = (TextView) rootView.findViewById(R.id.subject_text);
        View imgView = rootView.findViewById(R.id.share_button);
        // A placeholder has no card content, so the share button, dotted underline, image row and
        // subtitle are all hidden.
        imgView.setVisibility(View.GONE);
        View dottedLine = rootView.findViewById(R.id.dotted_underline);
        View imageLayout = rootView.findViewById(R.id.imageRowLayoutContainer);
        subjectText.setEnabled(false);
        dottedLine.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);

        ImageView settingsButton = rootView.findViewById(R.id.settings_button);
        // Tints the settings icon with the subject text colour so that both match whatever text
        // colour the layout applies.
        settingsButton.getDrawable().setColorFilter(subjectText.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
        // Registering the button lets a long press reach onCreateContextMenu, which replaces the
        // menu with the subject's settings dialog.
        registerForContextMenu(settingsButton);

        TextView subjectTitle = (TextView) rootView.findViewById(R.id.subject_title);
        subjectTitle.setTypeface(PrayerMateApplication.titleTypeface);
        subjectTitle.setTextSize(subjectContainer.getTitleFontSize());

        TextView itemSubtitle = (TextView) rootView.findViewById(R.id.feed_item_subtitle);
        itemSubtitle.setVisibility(View.GONE);

        Bundle args = getArguments();
        // Without a subject_id, control jumps to the fixed deleted message and the title and
        // category keep their layout defaults.
        if (args.containsKey("subject_id")) {
            Long subjectId = args.getLong("subject_id");
            mSubject = Subject.getSubject(getActivity(), subjectId);
            if (mSubject != null &&
                    mSubject.getFeed() != null) {
                Feed feed = mSubject.getFeed();
                if (feed.isSecureFeed()) {
                    boolean bFirebaseAuth = false;
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser user = auth.getCurrentUser();
                    // An anonymous Firebase user counts as signed out, so only a real account gets
                    // the message that says the secure feed simply has no cards.
                    bFirebaseAuth = user != null && !user.isAnonymous();
                    if (bFirebaseAuth) {
                        subjectText.setText(getString(R.string.No_cards_for_secure_feed));
                    } else {
                        subjectText.setText(getString(R.string.Secure_feed_Signed_out_Android));
                    }
                } else {
                    subjectText.setText(getString(R.string.No_cards_for_feed));
                }

                // Syncs when the feed awaits approval or was last synced more than three minutes
                // ago. For example, a feed synced five minutes ago passes the before() test and is
                // refetched. A feed synced one minute ago is left alone. A null last-synced date
                // only triggers a sync if approval is pending.
                if (feed.getPendingApproval() ||
                        (feed.getLastSynced() != null && feed.getLastSynced().before(PMDateHelper.minutesAgo(3)))) {
                    Log.v(TAG, "Initiating immediate feed fetch");
                    // Clearing the last-synced date and saving it with update() records that the
                    // feed needs fetching before the manual sync request goes out.
                    feed.setLastSynced(null);
                    feed.update();
                    PrayerMateApplication app = (PrayerMateApplication) getActivity().getApplication();
                    SyncAdapter.requestManualSync(getActivity().getApplicationContext(), app.getSyncAccount());
                    // Show a spinner while the feed is being fetched

                    final ProgressBar spinner = (ProgressBar)rootView.findViewById(R.id.sync_spinner);
                    spinner.setVisibility(View.VISIBLE);
                    // The spinner only covers a fixed ten seconds; it is not tied to the sync
                    // actually finishing.
                    hideSpinnerAfterDelay(spinner, 10);
                }
            } else {
                // Reached when the subject is missing or has no feed, so no sync is attempted.
                subjectText.setText(getString(R.string.No_cards_for_subject));
            }
            if (mSubject != null &&
                    mSubject.getName() != null) {
                subjectTitle.setText(mSubject.getName().toUpperCase());
            }
            if (mSubject != null &&
                    mSubject.getCategory() != null &&
                    mSubject.getCategory().getName() != null) {
                subjectCategory.setText(mSubject.getCategory().getName().toUpperCase());
            } else {
                // Also used when the subject or its category could not be loaded, so the label
                // never shows the layout's placeholder.
                subjectCategory.setText(getString(R.string.deleted));
            }
        } else {
            subjectText.setText("This subject has been deleted");
        }

        TextView categoryIntroText = rootView.findViewById(R.id.category_intro_text);
        categoryIntroText.setVisibility(View.GONE);
        subjectText.setTypeface(PrayerMateApplication.fancyTypeface);
        subjectText.setTextSize(subjectContainer.getFontSize());

        // Runs on every view creation, including the path with no subject, where the method
        // returns without doing anything.
        searchForFirebaseCard();

        return rootView;
    }

    /**
     * Shows nothing when spinner is null. Otherwise a one-shot Timer hides the spinner after the
     * given number of seconds.
     */
    private void hideSpinnerAfterDelay(final ProgressBar spinner, int seconds) {
        if (spinner != null) {
            // Set timer to dismiss spinner
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the timer ends its background thread once the single task has
                    // run.
                    timer.cancel();
                    final Activity activity = getActivity();
                    // The fragment may have left its activity during the delay. In that case
                    // getActivity() is null and the spinner is left as it is.
                    if (activity != null) {
                        // Timer tasks run on the timer's own thread, so the visibility change is
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
            // Converts seconds to milliseconds; the call above passes 10, which gives a 10000 ms
            // delay.
            timer.schedule(task, seconds * 1000);
        }
    }

    /**
     * Only subjects with a non-empty sync ID are searched. The search also needs an attached
     * activity and a sync manager on the application; if either is missing the method silently
     * does nothing.
     */
    void searchForFirebaseCard() {
        if (mSubject != null &&
                mSubject.getSyncID() != null &&
                mSubject.getSyncID().length() > 0) {
            if (getActivity() != null) {
                PrayerMateApplication application = (PrayerMateApplication)getActivity().getApplication();
                SyncManager syncManager = application.getSyncManager();
                if (syncManager != null) {
                    syncManager.findCardsMatchingSubject(mSubject);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId()) {
            case R.id.settings_button:
                // The menu is cleared instead of filled, so the settings dialog from
                // SubjectActionController appears in place of a standard context menu.
                menu.clear();
                if (mSubject != null) {
                    SubjectActionController actionController = new SubjectActionController(getActivity(), this, mSubject);
                    actionController.showSettingsDialogMenu(null, null);
                }
            break;
        }
    }
}
