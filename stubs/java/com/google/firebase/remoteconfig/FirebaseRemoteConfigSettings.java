// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), written for this
// project; not the library's code.
package com.google.firebase.remoteconfig;

/**
 * Accepted and not used, since nothing is fetched.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
