/*
 * Tracks which onboarding steps still need coach marks, as a string set in the default
 * SharedPreferences under "onboardingStepsRequired", and shows a slide's coach marks as
 * ShowcaseView overlays. handleSlideOnboarding shows marks only for a step still in that set.
 * Before showing, it removes the step, logs analytics and tells the host activity onboarding
 * started. The host activity must implement OnboardingListener and its Application must be
 * PrayerMateApplication, since both are cast unconditionally. Each button tap or blocked touch
 * moves to the next mark. On the last mark the button reads done and touches pass through. A tap
 * past the end, or a touch outside once unblocked, ends the walkthrough in finishShowcase.
 */
package net.dravodex.prayermate.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.Target;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.slides.PrayerSlideFragment;

public class CoachMarksManager implements View.OnClickListener {

    /**
     * The host activity is cast to this type when onboarding starts and finishes, so it must
     * implement it.
     */
    public interface OnboardingListener {
        void onboardingStarted();
        void onboardingFinished();
    }

    /**
     * Holds one mark's title, text and target; each setter returns this so marks can be built in a
     * single chained expression.
     */
    public static class CoachMarks {
        public String title;
        public String description;
        public Target target;

        public CoachMarks setTitle(String val) {
            this.title = val;
            return this;
        }
        public CoachMarks setDescription(String val) {
            this.description = val;
            return this;
        }
        public CoachMarks setTarget(Target val) {
            this.target = val;
            return this;
        }
    }


    private ShowcaseView showcaseView;
    private int currentMark;
    private String currentStepName;
    private CoachMarks[] coachMarks;
    private Activity activity;

    /**
     * Returns an empty set when the key is absent; the set SharedPreferences returns must not be
     * modified, which is why callers copy it before editing.
     */
    private static Set<String> getOnboardingStepsRequired(Activity activity) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Set<String> stepsRequired = sharedPref.getStringSet("onboardingStepsRequired", new HashSet<String>());
        Log.v("pm", "onboarding steps required:");
        Iterator<String> iterator = stepsRequired.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            Log.v("pm", "Required onboarding step " + s);
        }
        return stepsRequired;
    }

    /**
     * Supplies the two step names that count as required by default, for callers that seed the
     * preference.
     */
    public static HashSet<String> getDefaultStepsRequired() {
        HashSet<String> stepsRequired = new HashSet<String>();
        stepsRequired.add("initialMenuSlide");
        stepsRequired.add("comingUpSlide");
        return stepsRequired;
    }

    /**
     * Clears every required step as well as firstRun, so handleSlideOnboarding returns early for
     * all slides afterwards.
     */
    public static void markAllStepsAsDone(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("firstRun", false);
        editor.putStringSet("onboardingStepsRequired", new HashSet<String>());
        editor.apply();
    };

    public static void addOnboardingStep(Activity activity, String onboardingStepName) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Set<String> requiredSteps = getOnboardingStepsRequired(activity);
        // The copy is edited and written back as a new instance; changing the stored set in place
        // is not allowed.
        HashSet<String> stepsRequired = new HashSet<String>(requiredSteps);
        stepsRequired.add(onboardingStepName);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("onboardingStepsRequired", stepsRequired);
        editor.apply();
    }

    /**
     * Runs before the overlay appears, so the step counts as done even if the user leaves partway
     * through the marks.
     */
    private static void markOnboardingStep(Activity activity, String onboardingStepName) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Set<String> requiredSteps = getOnboardingStepsRequired(activity);
        HashSet<String> stepsRequired = new HashSet<String>(requiredSteps);
        stepsRequired.remove(onboardingStepName);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("onboardingStepsRequired", stepsRequired);
        editor.apply();

        PrayerMateApplication app = (PrayerMateApplication) activity.getApplication();
        app.analyticsEvent("Onboarding_show_coach_marks", onboardingStepName);
    }

    public static void handleSlideOnboarding(Activity a, PrayerSlideFragment slide, boolean hasActionBar) {
        String onboardingStepName = slide.getOnboardingStepName();
        Log.v("Onboarding", "handleSlideOnboarding onboarding " + onboardingStepName);
        Set<String> requiredSteps = getOnboardingStepsRequired(a);
        if (!requiredSteps.contains(onboardingStepName)) {
            Log.v("Onboarding", "No onboarding required for " + onboardingStepName);
            return;
        }

        CoachMarksManager.CoachMarks[] coachMarks = slide.getCoachMarks();
        // A slide with a required step but no marks keeps that step required and triggers no
        // listener call.
        if (coachMarks != null && coachMarks.length > 0) {
            markOnboardingStep(a, onboardingStepName);

            ((OnboardingListener)a).onboardingStarted();

            CoachMarksManager coachMarksManager = new CoachMarksManager(a, coachMarks, hasActionBar);
            coachMarksManager.showCoachMarks(onboardingStepName);
        }
    }


    /**
     * Assumes the screen has an action bar.
     */
    CoachMarksManager(Activity context, CoachMarks[] coachMarks) {
        initialiseCoachMarks(context, coachMarks, true);
    };

    CoachMarksManager(Activity context, CoachMarks[] coachMarks, boolean hasActionBar) {
        initialiseCoachMarks(context, coachMarks, hasActionBar);
    };

    /**
     * coachMarks must hold at least one entry, because index 0 is read directly;
     * handleSlideOnboarding guarantees this by checking the length.
     */
    void initialiseCoachMarks(Activity context, CoachMarks[] coachMarks, boolean hasActionBar) {
        this.currentMark = 0;
        this.coachMarks = coachMarks;
        this.activity = context;
        SimpleShowcaseEventListener l = new SimpleShowcaseEventListener() {
            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                // While all touches are blocked, lifting a finger anywhere acts like the button;
                // reacting only to ACTION_UP makes one gesture advance exactly one mark.
                if (MotionEvent.ACTION_UP==motionEvent.getAction()) {
                    onClick(null);
                }

            }

            @Override
            public void onShowcaseViewTouchNotBlocked(MotionEvent motionEvent) {
                // Touches reach here only after the last mark unblocks them, so any touch then
                // ends the walkthrough without the button.
                finishShowcase();

            }


        };
        showcaseView = new ShowcaseView.Builder(context)
                .withNewStyleShowcase()
                .setTarget(coachMarks[currentMark].target)
                .setContentTitle(coachMarks[currentMark].title)
                .setContentText(coachMarks[currentMark].description)
                .setOnClickListener(this)
                .setHasActionBar(hasActionBar)
                .setShowcaseEventListener(l)
                .setStyle(R.style.PrayerMateShowcaseTheme)
                .blockAllTouches()
                .build();
        // With a single mark, the button keeps this Next label and touches stay blocked; the first
        // tap moves currentMark to 1, past the end, and finishes.
        showcaseView.setButtonText(context.getString(R.string.Next));
    }

    void showCoachMarks(String onboardingStepName) {
        // Kept so finishShowcase can report which step was completed.
        currentStepName = onboardingStepName;
        showcaseView.show();
    }

    public void onClick(View view) {
        // With three marks, the first tap shows mark 1, the second shows mark 2 with done and
        // unblocked touches, and the third reaches 3 and finishes.
        ++currentMark;
        if (currentMark < coachMarks.length) {
            CoachMarks label = coachMarks[currentMark];


            showcaseView.setShowcase(label.target, true);
            showcaseView.setContentTitle(label.title);
            showcaseView.setContentText(label.description);
            if (currentMark == coachMarks.length-1) {
                showcaseView.setButtonText(activity.getString(R.string.done));
                // Unblocking lets the next touch outside reach onShowcaseViewTouchNotBlocked.
                showcaseView.setBlockAllTouches(false);
            }

        } else {

            finishShowcase();
        }

    }

    void finishShowcase() {
        // The null check means the view is hidden at most once, and the listener and analytics
        // calls below run only on the first call.
        if (showcaseView==null) {
            return;
        }
        showcaseView.hide();
        showcaseView = null;

        ((OnboardingListener)activity).onboardingFinished();

        PrayerMateApplication app = (PrayerMateApplication) activity.getApplication();
        // The step name is logged, then cleared, since this manager is not reused for another
        // step.
        app.analyticsEvent("Complete_onboarding_step", currentStepName);
        currentStepName = null;
    }
}
