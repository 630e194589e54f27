// Stand-in for ShowcaseView's ViewTarget (com.github.amlcurran.showcaseview), written for this
// project; not the library's code.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

/**
 * Circles a view: the centre is the view's centre, the radius half its longer side plus a small
 * margin, cut down to the maximum radius when one is given. The view is measured each time it is
 * asked, so the circle follows it.
 */
public class ViewTarget implements Target {

    // Room left between the view's edge and the circle, in dp.
    private static final int MARGIN_DP = 8;

    private final View view;
    private int maxRadius;

    /**
     * view may be null (a findViewById that found nothing); then no circle is drawn.
     */
    public ViewTarget(View view) {
        this.view = view;
    }

    /**
     * The largest radius, in pixels; 0 or less means no limit.
     */
    public ViewTarget setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
        return this;
    }

    @Override
    public Point getPoint() {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    @Override
    public int getRadius() {
        if (view == null) {
            return 0;
        }
        float density = view.getResources().getDisplayMetrics().density;
        int radius = Math.max(view.getWidth(), view.getHeight()) / 2 + Math.round(MARGIN_DP * density);
        if (maxRadius > 0) {
            radius = Math.min(radius, maxRadius);
        }
        return radius;
    }
}
