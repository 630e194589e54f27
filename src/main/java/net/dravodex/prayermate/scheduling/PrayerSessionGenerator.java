/*
 * Produces the subject list for a prayer session and delivers it to MainActivity through a
 * Handler. run calls generateSession, which asks a SubjectScheduler for the scheduled subjects and
 * stores the scheduler's eligible item count. If the list is not null, a task posted to the
 * handler passes the list and the count to the activity, then marks the session as initialised.
 */
package net.dravodex.prayermate.scheduling;

import android.os.Handler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.orm.Subject;

public class PrayerSessionGenerator implements Runnable {

    /**
     * Written by generateSession and read by the posted task, so it holds the count from the most
     * recently generated session.
     */
    int mEligibleCardCount;
    Integer mGlobalLimit;
    MainActivity mMainActivity;
    HashSet<Long> mPrayedSubjects;
    Subject mCurrentSubject;
    Handler mUiHandler;
    Set<Long> mRestrictToCategoryIds;
    boolean mApplySchedulingRules;

    public PrayerSessionGenerator(MainActivity activity, Handler uiHandler, Integer globalLimit, HashSet<Long> prayedSubjects, Subject currentSubject, Set<Long> restrictToCategoryIds, boolean applySchedulingRules) {
        mGlobalLimit = globalLimit;
        mMainActivity = activity;
        mPrayedSubjects = prayedSubjects;
        mCurrentSubject = currentSubject;
        mUiHandler = uiHandler;
        mRestrictToCategoryIds = restrictToCategoryIds;
        mApplySchedulingRules = applySchedulingRules;
    }

    /**
     * A null list posts nothing, so the activity is neither updated nor marked initialised.
     */
    @Override
    public void run() {
        final List<Subject> subjectList = generateSession();
        if (subjectList!=null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // when session list ready, continue on UI thread
                    mMainActivity.setPrayerSubjects(subjectList, mEligibleCardCount);
                    mMainActivity.setSessionInitialised();
                }
            });
        }
    }

    /**
     * Can also be called directly without posting anything. The current subject is passed to the
     * scheduler as its id, or as null when there is none.
     */
    public List<Subject> generateSession() {
        Scheduler scheduler = new SubjectScheduler(mMainActivity, mGlobalLimit);
        List<Subject> subjectList = scheduler.loadScheduledSubjects(mPrayedSubjects, mCurrentSubject != null ? mCurrentSubject.getId() : null, mRestrictToCategoryIds, mApplySchedulingRules);
        mEligibleCardCount = scheduler.getEligibleItemCount();
        return subjectList;
    }

    public int getEligibleCardCount() {
        return mEligibleCardCount;
    }

}
