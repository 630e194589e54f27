// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this project; not
// the library's code.
package com.google.firebase.auth;

/**
 * The credential being linked already belongs to another user.
 */
public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String code, String message) {
        super(message);
    }
}
