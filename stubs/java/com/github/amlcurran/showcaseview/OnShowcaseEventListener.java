// Stand-in for ShowcaseView's OnShowcaseEventListener (com.github.amlcurran.showcaseview), written
// for this project; not the library's code.
package com.github.amlcurran.showcaseview;

import android.view.MotionEvent;

/**
 * Told when a {@link ShowcaseView} appears and goes, and about touches outside its button.
 */
public interface OnShowcaseEventListener {

    /**
     * hide() was called; the view is no longer visible.
     */
    void onShowcaseViewHide(ShowcaseView showcaseView);

    /**
     * The hidden view has been taken out of the window.
     */
    void onShowcaseViewDidHide(ShowcaseView showcaseView);

    void onShowcaseViewShow(ShowcaseView showcaseView);

    /**
     * A touch outside the button that the showcase consumed (touches are blocked). Called for
     * every event of the gesture (down, moves, up).
     */
    void onShowcaseViewTouchBlocked(MotionEvent motionEvent);

    /**
     * A touch outside the button that goes on to the views below (touches are not blocked). Only
     * the gesture's first event arrives here.
     */
    void onShowcaseViewTouchNotBlocked(MotionEvent motionEvent);
}
