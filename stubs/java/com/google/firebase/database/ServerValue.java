// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /**
     * Written as a placeholder; the database stores the clock time of the write in its place.
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
