// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

/**
 * Thrown for a path or value the database cannot hold.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
