/*
 * Shows the home slide: three image buttons and a "start praying" button, each of which calls into
 * the hosting MainActivity, plus a shimmer effect over the menu. The view is inflated once and
 * cached, so the listeners and shimmer are set up only on the first onCreateView. The onboarding
 * callbacks hide the shimmer while onboarding runs, then restore it and move the pager to page 1.
 * onResume decides whether an indefinite snackbar should prompt the user to add lists, and
 * makeOnboardingSnack builds that snackbar and shows it after a delay.
 */
package net.dravodex.prayermate.slides;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.onboarding.CoachMarksManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;

public class InitialMenuFragment extends PrayerSlideFragment {

    /**
     * Snackbar that prompts the user to set up lists. It is replaced each time onResume finds it
     * missing or hidden during onboarding mode.
     */
    Snackbar onboardingSnack;
    /**
     * View inflated on the first onCreateView and returned on later calls. makeOnboardingSnack and
     * the snackbar action both look views up in it.
     */
    View mRootView;
    /**
     * Set only when the view is first built, so the onboarding callbacks check it for null before
     * using it.
     */
    ShimmerFrameLayout shimmerFrame;

    public InitialMenuFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.v("pm", "LifeCycle InitialMenuFragment onCreateView " + this);
        // Later calls skip inflation and return the cached view, which keeps its listeners and
        // running shimmer. Each click casts getActivity() to MainActivity, so the fragment must be
        // hosted by that activity.
        if (mRootView == null) {
            final View rootView = inflater.inflate(R.layout.slide_initial_menu, container, false);

            AppCompatImageButton button = rootView.findViewById(R.id.add_button_image);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).addNewSubjectFromInitialMenu(view);
                }
            });

            AppCompatImageButton listsbutton = rootView.findViewById(R.id.lists_button_image);
            listsbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).openListsFromInitialMenu(view);
                }
            });

            AppCompatImageButton groupsbutton = rootView.findViewById(R.id.groups_button_image);
            groupsbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).openGroupsFromInitialMenu(view);
                }
            });

            ExtendedFloatingActionButton button1 = rootView.findViewById(R.id.button_start_praying);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).startPraying();
                }
            });

            shimmerFrame = rootView.findViewById(R.id.shimmer_frame);

            // The highlight band drops alpha from 1 to 0.75, so content dims slightly as the band
            // passes, and each sweep lasts 2000 ms.
            Shimmer.AlphaHighlightBuilder builder =
                    new Shimmer.AlphaHighlightBuilder();
            builder.setBaseAlpha(1.f);
            builder.setHighlightAlpha(0.75f);
            builder.setDuration(2000);
            Shimmer shimmer = builder.build();
            shimmerFrame.setShimmer(shimmer);

            shimmerFrame.startShimmer();

            mRootView = rootView;
        }

        return mRootView;
    }

    @Override
    public CoachMarksManager.CoachMarks[] getCoachMarks() {
        // Returning null means this slide supplies no coach marks.
        return null;
    }

    @Override
    public void onboardingStarted() {
        // Onboarding can start before the view is built, when shimmerFrame is still null, so the
        // shimmer is hidden only if it exists.
        if (shimmerFrame != null){
            shimmerFrame.stopShimmer();
            shimmerFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onboardingFinished() {
        // The shimmer is restored before the pager moves, which it does with smooth scrolling to
        // item 1 even when shimmerFrame is null.
        if (shimmerFrame != null){
            shimmerFrame.startShimmer();
            shimmerFrame.setVisibility(View.VISIBLE);
        }

        ((MainActivity)getActivity()).mViewPager.setCurrentItem(1,true);
    }

    public void onResume() {
        super.onResume();
        // When this is the first prayer session and at least one list has been onboarded, the
        // prompt is no longer needed and any existing snackbar is dismissed. Otherwise, in
        // onboarding mode, a fresh snackbar is made if none exists or the old one is not on
        // screen. Outside onboarding mode, a visible snackbar is dismissed.
        if (((MainActivity) getActivity()).isFirstPrayerSession && OnboardingUtils.numListsOnboarded(this.getPrayerMateApplication()) != 0) {
            if (this.onboardingSnack != null) {
                this.onboardingSnack.dismiss();
            }
        } else {
            if (OnboardingUtils.isOnboardingMode(getContext())) {
                if (null == this.onboardingSnack) {
                    makeOnboardingSnack();
                } else if (!this.onboardingSnack.isShown()) {
                    makeOnboardingSnack();
                }
            } else if ((this.onboardingSnack != null) && this.onboardingSnack.isShown()) {
                this.onboardingSnack.dismiss();
            }
        }
    }

    private void makeOnboardingSnack() {
        // The snackbar is anchored to homeCoordinatorLayout inside the cached root view, so
        // mRootView must already be set. LENGTH_INDEFINITE keeps it up until it is dismissed, as
        // in onResume.
        this.onboardingSnack = Snackbar.make(
                this.mRootView.findViewById(R.id.homeCoordinatorLayout),
                R.string.No_lists_added_snackbar_message,
                Snackbar.LENGTH_INDEFINITE);
        this.onboardingSnack.setAction(R.string.go, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openListsFromInitialMenu(mRootView);
            }
        })
                .getView();

        // The Handler is bound to the looper of the calling thread, which is the UI thread when
        // this is called from onResume. show() runs 1000 ms later on the snackbar stored in the
        // field at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                onboardingSnack.show();
            }
        }, 1000);
    }

    @Override
    public String getOnboardingStepName() {
        // Fixed key that names this slide's onboarding step.
        return "initialMenuSlide";
    }
}
