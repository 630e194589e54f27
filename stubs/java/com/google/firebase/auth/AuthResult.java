// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this project; not
// the library's code.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
