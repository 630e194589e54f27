// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), written for this
// project; not the library's code.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public interface FirebaseRemoteConfigValue {

    @NonNull
    String asString();
}
