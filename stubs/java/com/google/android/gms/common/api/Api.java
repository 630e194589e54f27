// Stand-in for Google Play services common API (com.google.android.gms.common), written for this
// project; not the library's code.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient can be built with; O is the type of its options.
 */
public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
