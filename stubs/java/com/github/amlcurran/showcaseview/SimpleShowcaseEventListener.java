// Stand-in for ShowcaseView's SimpleShowcaseEventListener (com.github.amlcurran.showcaseview),
// written for this project; not the library's code.
package com.github.amlcurran.showcaseview;

import android.view.MotionEvent;

/**
 * An {@link OnShowcaseEventListener} that does nothing; subclasses override what they need.
 */
public class SimpleShowcaseEventListener implements OnShowcaseEventListener {

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
    }

    @Override
    public void onShowcaseViewTouchNotBlocked(MotionEvent motionEvent) {
    }
}
