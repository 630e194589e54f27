// Stand-in for Google Play services common API (com.google.android.gms.common), written for this
// project; not the library's code.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
