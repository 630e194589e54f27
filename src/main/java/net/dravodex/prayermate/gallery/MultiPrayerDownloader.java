/*
 * Copies gallery prayers into the user's subjects as cards, first creating the PrayerPack record
 * when a whole pack is given. A run starts at downloadIntoSubjects, which fills a queue;
 * downloadNextFile then handles one item at a time, storing inline prayers at once and fetching
 * external ones through FetchContentUseCase, whose delegate callbacks resume the loop. Run state
 * (queue, current prayer, target subjects, stack group and per-subject stack order) lives in
 * fields and is cleared at the end, so one instance can run only one download at a time. The
 * outcome reaches the listener directly or through a dialog, depending on whether a spinner was
 * shown.
 */
package net.dravodex.prayermate.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.PrayerPack;
import net.dravodex.prayermate.orm.Subject;

public class MultiPrayerDownloader implements GalleryFetcherDelegate {

    public interface OnDownloadListener {
        void onItemsDownloaded();
        void onItemsDownloadedFailure(Exception e);
    }

    private Context mContext;
    private OnDownloadListener mListener;
    private GalleryPrayer mDownloadingPrayer;
    private Queue<GalleryItem> mDownloadFetchQueue;
    private List<Subject> mDownloadToSubjects;
    private String mPrayerPackStackGroup;

    // Stack order assigned to each subject during the current download run.
    private Map<Long, Integer> mStackOrderingForSubjectIds;

    private ProgressDialog mProgressDlg;

    DownloadImageForPrayerPackUseCase mDownloadImageForPrayerPack;

    private int mDownloadCount = 0;
    private int mDownloadFailCount = 0;

    private final static String TAG = "Download";

    private boolean runningForFlutter = false;

    public MultiPrayerDownloader(Context context, DownloadImageForPrayerPackUseCase downloadImageForPrayerPack, OnDownloadListener listener) {
        mContext = context;
        mListener = listener;
        mDownloadImageForPrayerPack = downloadImageForPrayerPack;
    }

    /**
     * Same as the other constructor, but when the flag is true no spinner or dialogs are shown and
     * results go only to the listener.
     */
    public MultiPrayerDownloader(Context context, DownloadImageForPrayerPackUseCase downloadImageForPrayerPack, OnDownloadListener listener, boolean _runningForFlutter) {
        mContext = context;
        mListener = listener;
        mDownloadImageForPrayerPack = downloadImageForPrayerPack;
        runningForFlutter = _runningForFlutter;
    }

    /**
     * The pack record is created, or reused by slug, before its prayers are queued, so the cards
     * can reference its slug.
     */
    public void downloadIntoSubjects (final GalleryPrayerPack prayerPack, final long[] sids ) {
        this.createPrayerPack(prayerPack);
        this.downloadIntoSubjects(prayerPack.prayers, sids);
    }

    public void downloadIntoSubjects(final List<? extends GalleryItem> prayers, final long[] sids) {
        if(!runningForFlutter) this.showSpinner();
        mDownloadFailCount = 0;
        // This counts every queued item, including items of types that are skipped, and the number
        // appears in the success message.
        mDownloadCount = prayers.size();
        Log.v(TAG,"downloadIntoSubjects " + mDownloadCount);

        // Ids with no matching subject are dropped; if sids is null, mDownloadToSubjects keeps its
        // current value, which is null outside a run, and no cards are then created.
        if(sids != null) {
            mDownloadToSubjects = new ArrayList<Subject>(sids.length);
            for(int i = 0; i< sids.length; i++) {
                long sid = sids[i];
                Subject s = Subject.getSubject(mContext, sid);
                if (s != null)
                    mDownloadToSubjects.add(s);
            }
        }

        mDownloadFetchQueue = new LinkedBlockingQueue<>();
        mDownloadFetchQueue.addAll(prayers);

        downloadNextFile();
    }

    public void showSpinner() {
        if(!runningForFlutter) {
            mProgressDlg = new ProgressDialog(mContext);
            mProgressDlg.setTitle(mContext.getString(R.string.downloading));
            mProgressDlg.setMessage(mContext.getString(R.string.feed_gallery_downloading_in_progress));
            mProgressDlg.show();
        }
    }
    public void hideSpinner() {
        if(!runningForFlutter) {
            if (mProgressDlg != null) {
                try {
                    mProgressDlg.dismiss();
                } catch (IllegalArgumentException e) {
                    // Spinner is already dead
                }

                mProgressDlg = null;
            }
        }
    }

    private void downloadNextFile() {
        GalleryItem g = null;

        if(!mDownloadFetchQueue.isEmpty())
            g = mDownloadFetchQueue.remove();

        // Exact class comparison means subclasses of either prayer type fall through to the skip
        // branch.
        if(g != null && g.getClass() == GalleryInlinePrayer.class ) {
            GalleryInlinePrayer p = (GalleryInlinePrayer) g;
            this.createDownloadedPrayer(p, p.getPrayerContents());
            // Inline prayers continue the loop synchronously, so consecutive inline items recurse
            // through afterDownloadNextFile.
            this.afterDownloadNextFile();
        }
        else if(g != null && g.getClass() == GalleryExternalPrayer.class ) {
            mDownloadingPrayer = (GalleryExternalPrayer) g;
            GalleryExternalPrayer prayer = (GalleryExternalPrayer) g;
            // The loop pauses here until galleryFetchSuccessful or galleryFetchFailed calls back
            // and continues with the next item.
            FetchContentUseCase.getInstance().executeDelegated(this, 0, prayer.url);
        }
        else {
            this.afterDownloadNextFile();
        }
    }

    private void afterDownloadNextFile() {
        if(mDownloadFetchQueue.size() > 0) {
            this.downloadNextFile();
        }
        else {
            MainActivity.invalidateMainSession();
            // This is captured before hideSpinner clears the field, because it decides whether the
            // result goes straight to the listener or through a dialog.
            boolean spinnerExists = mProgressDlg != null;
            this.hideSpinner();

            // Reset states
            mDownloadingPrayer = null;
            mDownloadToSubjects = null;
            mPrayerPackStackGroup = null;
            mStackOrderingForSubjectIds = null;

            // Without the dialog flow the listener alone learns the outcome, and it receives a
            // generic exception when any fetch failed.
            if(runningForFlutter || !spinnerExists) {
                if(mDownloadFailCount > 0) {
                    mListener.onItemsDownloadedFailure(new Exception("Download fail count > 0"));
                } else {
                    mListener.onItemsDownloaded();
                }
                return;
            }

            // With a spinner shown, failures are reported to the user by an error dialog and the
            // listener is not called.
            if(mDownloadFailCount > 0) {
                String body = mContext.getString(R.string.Feed_gallery_Download_prayer_error_body);
                MainActivity.showHelpMessage(mContext, mContext.getString(R.string.Feed_gallery_Download_prayer_error_title), body);
            } else{

                mListener.onItemsDownloaded();

                // For example, three queued items make mDownloadCount 3, which fills the count in
                // the success text.
                String message = String.format(mContext.getString(R.string.Feed_gallery_Download_prayer_success_body), mDownloadCount);

                MainActivity.showHelpMessage(mContext,
                        mContext.getString(R.string.Feed_gallery_Download_prayer_success_title),
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(mListener != null)
                                    mListener.onItemsDownloaded();
                            }
                        });
            }
        }
    }

    @Override
    public void galleryFetchDidFinish(Integer index) {
    }

    @Override
    public void galleryFetchSuccessful(Integer index, String content) {
        // downloadNextFile set mDownloadingPrayer just before the fetch, so it identifies which
        // prayer the fetched content belongs to.
        this.createDownloadedPrayer(mDownloadingPrayer, content);
        mDownloadingPrayer = null;
        this.afterDownloadNextFile();
    }

    @Override
    public void galleryFetchFailed(Integer index) {
        // A failed fetch counts against the run but does not stop it, and the remaining items are
        // still processed.
        mDownloadFailCount++;
        this.afterDownloadNextFile();
    }

    private void createPrayerPack(GalleryPrayerPack galleryPrayerPack) {
        // An existing record with the same slug is left untouched, including its icon.
        PrayerPack prayerPack = PrayerPack.getPrayerPackBySlug(mContext, galleryPrayerPack.getSlug());

        if(prayerPack == null) {
            prayerPack = PrayerPack.createPrayerPack(mContext);
            prayerPack.setSlug(galleryPrayerPack.getSlug());
            prayerPack.setName(galleryPrayerPack.getName());
            prayerPack.setExternalSourceUrl(galleryPrayerPack.getExternalSourceUrl());
            prayerPack.setIntroductoryText(galleryPrayerPack.getIntroductoryText());
            prayerPack.update();

            // A remote icon is fetched by the use case; otherwise a non-empty bundled icon name is
            // attached directly.
            if(galleryPrayerPack.iconUri != null) {
                mDownloadImageForPrayerPack.executeDelegated(prayerPack, galleryPrayerPack.iconUri);
            }
            else if(galleryPrayerPack.iconName != null && galleryPrayerPack.iconName.length() > 0) {
                prayerPack.addIconAttachment(mContext, galleryPrayerPack.iconName);
            }
        }
    }

    private void createDownloadedPrayer(GalleryPrayer prayer, String prayerContents) {
        GalleryPrayerPack pack = prayer.getPrayerPack();

        // The stack group is fixed by the first stored prayer of a run: the pack's slug, or one
        // random UUID shared by all loose prayers in that run.
        if(mPrayerPackStackGroup == null) {
            if(pack == null)
                mPrayerPackStackGroup = UUID.randomUUID().toString();
            else {
                mPrayerPackStackGroup = pack.getStackGroup();
            }
        }

        if(mStackOrderingForSubjectIds == null) {
            int count = 1;
            if(mDownloadToSubjects != null)
                count = mDownloadToSubjects.size();
            mStackOrderingForSubjectIds = new HashMap<>(count);
        }

        if(mDownloadToSubjects != null) {
            for (Subject subject : mDownloadToSubjects) {
                Log.v(TAG, "Attaching card to " + subject.getName());

                Card card = Card.createCard(mContext);
                card.setSubject(subject);
                card.setText(prayerContents);

                if(pack == null) {
                    card.setStackGroup(mPrayerPackStackGroup);
                }
                else {
                    card.setStackGroup(pack.getStackGroup());
                    card.setPrayerPackSlug(pack.getSlug());
                }
                Integer stackOrder;

                // Each subject's next stack order is looked up once per run and reused, so with
                // two subjects and three prayers six cards are created but getNextStackOrder runs
                // only twice, and all cards in one subject share one order.
                if(mStackOrderingForSubjectIds.containsKey(subject.getId())) {
                    stackOrder = mStackOrderingForSubjectIds.get(subject.getId());
                }
                else {
                    stackOrder = subject.getNextStackOrder(mContext);
                    mStackOrderingForSubjectIds.put(subject.getId(), stackOrder);
                }

                card.setStackOrder(stackOrder);
                card.setMarkdown(prayer.isMarkdown());

                // Ordering is copied only when the gallery supplied one; otherwise setOrdering is
                // not called.
                if(prayer.ordering != null) {
                    card.setOrdering(prayer.ordering);
                }

                card.update();
            }
        }
    }
}
