// Stand-in for Google Analytics for Android (com.google.android.gms.analytics), written for this
// project; not the library's code.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Nothing is sent anywhere; trackers only log their hits.
 */
public final class GoogleAnalytics {

    private static final GoogleAnalytics sInstance = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
