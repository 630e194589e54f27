/*
 * Schedules and runs a WorkManager worker that syncs feeds through SyncAdapter. scheduleJob(true)
 * enqueues a unique periodic request every 60 minutes with a 15-minute flex window.
 * scheduleJob(false) enqueues a unique one-off request. Both require a connected network and use
 * KEEP, so a request already queued under the same tag is left in place. doWork reads its own tags
 * to tell a manual run from a scheduled one, and passes that to SyncAdapter.syncFeeds along with
 * whether the Firebase user is missing or anonymous.
 */
package net.dravodex.prayermate.jobs;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.TimeUnit;

import net.dravodex.prayermate.feeds.SyncAdapter;

/**
 * Runs job to sync data locally
 *
 */
public class SyncFeedsJob extends Worker {

    public static final String TAG = "ENSyncFeedsJob";
    public static final String TAG_MANUAL = "ENSyncFeedsJob.OneOff";

    public static void scheduleJob(boolean completeJob) {
        String tag;
        // The tag is both the unique work name and the marker doWork reads back, so the two
        // constants must stay distinct.
        if (!completeJob) tag = TAG_MANUAL; else tag = TAG;


        if (completeJob) {
            PeriodicWorkRequest workRequest =
                    new PeriodicWorkRequest.Builder(SyncFeedsJob.class, 60, TimeUnit.MINUTES, 15, TimeUnit.MINUTES)
                            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                            .addTag(tag)
                            .build();
            // With KEEP, calling this again while the periodic work exists leaves its existing
            // schedule untouched instead of restarting it.
            WorkManager.getInstance().enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, workRequest);
        } else {
            Log.v(TAG, "Not completeJob but asking for manual run");
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(SyncFeedsJob.class)
                            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                            .addTag(tag)
                            .build();
            // With KEEP, a further manual request is dropped while an earlier one is still pending
            // or running.
            WorkManager.getInstance().enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, workRequest);
        }
    }

    public SyncFeedsJob(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);


    }

    @Override
    public Result doWork() {

        // This static flag on SyncAdapter is set before the sync starts.
        SyncAdapter.mHasStartedSyncJob = true;
        Log.d(TAG, "completeJob: jobStarted");
        boolean noUserAccount;
        FirebaseUser user;
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            user = mAuth.getCurrentUser();
        } catch (IllegalStateException e) {
            user = null;
        }
        // An anonymous Firebase user counts the same as no user at all.
        noUserAccount = user == null || user.isAnonymous();

        // Only requests built by scheduleJob(false) carry TAG_MANUAL, so periodic runs report
        // false here.
        boolean manual = getTags().contains(TAG_MANUAL);
        SyncAdapter.syncFeeds(getApplicationContext(),manual, noUserAccount);
        Log.d(TAG, "completeJob: jobFinished "+(manual?"(Manual)":"(Scheduled)"));
        // Success is reported whatever syncFeeds did, so WorkManager never retries this run.
        return Result.success();
    }

}
