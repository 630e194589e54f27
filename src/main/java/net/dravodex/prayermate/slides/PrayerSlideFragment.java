/*
 * Base fragment for prayer slides that meets the coach marks onboarding listener contract with
 * empty defaults: no step name, no coach marks and no visible cards.
 */
package net.dravodex.prayermate.slides;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.onboarding.CoachMarksManager;
import net.dravodex.prayermate.orm.Card;

public class PrayerSlideFragment extends Fragment  implements CoachMarksManager.OnboardingListener {
    @Override
    public void onboardingStarted() {}
    @Override
    public void onboardingFinished() {}
    public String getOnboardingStepName() { return null; }
    public void setCoachMarksShown() {}
    public CoachMarksManager.CoachMarks[] getCoachMarks() { return null; }
    public List<Card> getVisibleCards() { return null; }

    /**
     * Casts the host activity's application, so the fragment must be attached, because
     * getActivity() returns null otherwise.
     */
    protected PrayerMateApplication getPrayerMateApplication() {
        return ((PrayerMateApplication)getActivity().getApplication());
    }
}
