package net.dravodex.prayermate.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.slides.SubjectContainer;

/**
 * The actions offered for one subject wherever it is shown: its settings, praying for it now,
 * a plan feed's past entries, archiving (or unsubscribing a feed) and deleting. They are offered
 * either as a dialog or as items of a context menu. The subject settings screen is started from
 * the fragment, so its result reaches the fragment that showed the subject.
 */
public class SubjectActionController {

    public interface OnExtraClickListener {
        /**
         * Returns true when the extra option was handled.
         */
        boolean onClick(int selectedItem);
    }

    static final String TAG = "SubjectActions";

    /**
     * Menu item ids. They start at 101 so they stay clear of the small ids callers use for their
     * own extra options and menus.
     */
    static final int kSubjectSettings = 101;
    static final int kPrayNow = 102;
    static final int kArchive = 103;
    static final int kDelete = 104;
    static final int kPastEntries = 105;

    private final Activity mActivity;
    private final Fragment mFragment;
    private final Subject mSubject;

    public SubjectActionController(Activity activity, Fragment fragment, Subject subject) {
        mActivity = activity;
        mFragment = fragment;
        mSubject = subject;
    }

    /**
     * Shows the subject's actions in a dialog. The extra options, each a label and an id, are
     * listed after the settings entries and are passed to the listener instead of being handled
     * here. Either argument may be null.
     */
    public void showSettingsDialogMenu(List<Pair<String, Integer>> extraOptions, final OnExtraClickListener listener) {
        if (mActivity == null || mSubject == null) {
            return;
        }

        final List<Pair<String, Integer>> options = new ArrayList<>();
        final List<Integer> extraIds = new ArrayList<>();
        List<Pair<String, Integer>> actions = getActions();

        // Settings and "pray now" come first, then the caller's extras, then the removal actions.
        for (Pair<String, Integer> action : actions) {
            if (action.second == kSubjectSettings || action.second == kPrayNow) {
                options.add(action);
            }
        }
        if (extraOptions != null) {
            for (Pair<String, Integer> extra : extraOptions) {
                options.add(extra);
                extraIds.add(extra.second);
            }
        }
        for (Pair<String, Integer> action : actions) {
            if (action.second != kSubjectSettings && action.second != kPrayNow) {
                options.add(action);
            }
        }

        String[] labels = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            labels[i] = options.get(i).first;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mSubject.getName())
                .setCancelable(true)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        int selectedId = options.get(which).second;
                        if (extraIds.contains(selectedId)) {
                            if (listener == null || !listener.onClick(selectedId)) {
                                Log.v(TAG, "Extra option " + selectedId + " not handled");
                            }
                        } else {
                            performAction(selectedId);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Adds the subject's actions to a context menu. The group id lets the caller recognise its own
     * items in onContextItemSelected.
     */
    public void onCreateContextMenu(ContextMenu menu, int groupId) {
        if (mSubject == null) {
            return;
        }
        menu.setHeaderTitle(mSubject.getName());
        for (Pair<String, Integer> action : getActions()) {
            menu.add(groupId, action.second, menu.size(), action.first);
        }
    }

    /**
     * Returns true when the item was one of this controller's actions.
     */
    public boolean onContextItemSelected(MenuItem item) {
        return performAction(item.getItemId());
    }

    /**
     * "Pray now" is left out inside a prayer session, where it would replace the session. The
     * archive entry follows SubjectSettingsActivity: it is shown only while the subject's list is
     * visible or the subject has none, and reads "unsubscribe" for a feed. Feeds cannot be
     * deleted, only unsubscribed.
     */
    private List<Pair<String, Integer>> getActions() {
        List<Pair<String, Integer>> actions = new ArrayList<>();
        Feed feed = mSubject.getFeed();

        actions.add(new Pair<>(mActivity.getString(R.string.Subj_settings_Settings), kSubjectSettings));

        if (!(mActivity instanceof MainActivity)) {
            actions.add(new Pair<>(mActivity.getString(R.string.Pray_now), kPrayNow));
        }

        if (feed != null && feed.allowPastEntries()) {
            actions.add(new Pair<>(mActivity.getString(R.string.Subj_settings_Past_entries), kPastEntries));
        }

        Category category = mSubject.getCategory();
        if (category == null || !Boolean.FALSE.equals(category.getVisible())) {
            String archiveLabel = (feed != null) ?
                    mActivity.getString(R.string.Subj_settings_Unsubscribe) :
                    mActivity.getString(R.string.Subj_settings_Archive);
            actions.add(new Pair<>(archiveLabel, kArchive));
        }

        if (feed == null) {
            actions.add(new Pair<>(mActivity.getString(R.string.Settings_Delete_category_action), kDelete));
        }

        return actions;
    }

    private boolean performAction(int actionId) {
        switch (actionId) {
            case kSubjectSettings:
                showSubjectSettings();
                return true;
            case kPrayNow:
                prayNow();
                return true;
            case kArchive:
                confirmArchive();
                return true;
            case kDelete:
                confirmDelete();
                return true;
            case kPastEntries:
                mActivity.startActivity(new Intent(mActivity, ViewPastEntriesActivity.class).putExtra("fid", mSubject.getFeed().getId()));
                return true;
            default:
                return false;
        }
    }

    /**
     * Started from the fragment when there is one, so the EDIT_SUBJECT_SETTINGS result (markdown
     * enabled, paragraphs split) reaches the slide showing the subject.
     */
    private void showSubjectSettings() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("sid", mSubject.getId());
        intent.setClass(mActivity, SubjectSettingsActivity.class);
        intent.putExtras(bundle);
        if (mFragment != null && mFragment.isAdded()) {
            mFragment.startActivityForResult(intent, Constants.EDIT_SUBJECT_SETTINGS);
        } else {
            mActivity.startActivityForResult(intent, Constants.EDIT_SUBJECT_SETTINGS);
        }
    }

    /**
     * Opens a prayer session holding just this subject, the same way the subject settings screen
     * does.
     */
    private void prayNow() {
        Bundle b = new Bundle();
        b.putLongArray("subject_ids", new long[]{mSubject.getId()});
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtras(b);
        mActivity.startActivity(intent);
    }

    private void confirmArchive() {
        String title = mActivity.getString(R.string.Subject_archive_title);
        String body = mActivity.getString(R.string.Subject_archive_body);
        String action = mActivity.getString(R.string.Subject_archive_action);

        if (mSubject.getFeed() != null) {
            title = mActivity.getString(R.string.Subject_feed_unsubscribe_title);
            body = mActivity.getString(R.string.Subject_feed_unsubscribe_body);
            action = mActivity.getString(R.string.Subject_feed_unsubscribe_action);
        }

        showConfirmation(title, body, action, new Runnable() {
            @Override
            public void run() {
                archiveSubject();
            }
        });
    }

    private void confirmDelete() {
        showConfirmation(mActivity.getString(R.string.Delete_subject_confirm_title),
                mActivity.getString(R.string.Delete_subject_confirm_body),
                mActivity.getString(R.string.Settings_Delete_category_action),
                new Runnable() {
                    @Override
                    public void run() {
                        deleteSubject();
                    }
                });
    }

    /**
     * The dialog can only be left through its buttons.
     */
    private void showConfirmation(String title, String body, String action, final Runnable onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onConfirm.run();
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * A feed subject is unsubscribed, which leaves the subject row to the feed code; any other
     * subject is archived in place.
     */
    private void archiveSubject() {
        Feed feed = mSubject.getFeed();
        if (feed != null) {
            Bundle b = feed.getAnalyticsParams();
            b.putString("Method", "Subject menu");
            getPrayerMateApplication().analyticsEvent("Unsubscribe_from_feed", feed.getName(), b);
            feed.unsubscribe();
        } else {
            getPrayerMateApplication().analyticsEvent("Archive_Subject");
            mSubject.archive(mActivity);
        }
        subjectRemoved(mSubject.getId());
    }

    private void deleteSubject() {
        long subjectId = mSubject.getId();
        Subject.deleteSubject(mActivity, mSubject);
        subjectRemoved(subjectId);
    }

    /**
     * The subject has left its list. The hosting screen is told directly, and the invalidate
     * broadcast refreshes any list or card screen showing it.
     */
    private void subjectRemoved(long subjectId) {
        MainActivity.invalidateMainSession();

        if (mActivity instanceof SubjectContainer) {
            ((SubjectContainer) mActivity).notifySubjectDeleted(subjectId);
        }

        Intent intent = new Intent(Constants.INVALIDATE_SESSION_INTENT);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    private PrayerMateApplication getPrayerMateApplication() {
        return (PrayerMateApplication) mActivity.getApplication();
    }
}
