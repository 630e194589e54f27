// Stand-in for ShowcaseView's Target (com.github.amlcurran.showcaseview), written for this
// project; not the library's code.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

/**
 * Something a {@link com.github.amlcurran.showcaseview.ShowcaseView} leaves a circle around.
 */
public interface Target {

    /**
     * The circle's centre in window coordinates, or null when there is nothing to show.
     */
    Point getPoint();

    /**
     * The circle's radius in pixels.
     */
    int getRadius();
}
