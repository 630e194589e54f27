// Stand-in for Google Analytics for Android (com.google.android.gms.analytics), written for this
// project; not the library's code.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.v("GoogleAnalytics", "hit on " + mScreenName + ": " + hit);
    }
}
