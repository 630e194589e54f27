// Stand-in for Google Play services common API (com.google.android.gms.common), written for this
// project; not the library's code.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Always reports Play services as available, so the app turns on its Firebase features (which
 * are stand-ins too).
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
