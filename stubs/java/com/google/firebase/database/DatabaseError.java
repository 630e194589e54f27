// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

/**
 * The in-memory database never fails, so the stand-in itself never hands one out.
 */
public class DatabaseError {

    private final int mCode;
    private final String mMessage;
    private final String mDetails;

    private DatabaseError(int code, String message, String details) {
        mCode = code;
        mMessage = message;
        mDetails = details;
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code, "Database error " + code, "");
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDetails() {
        return mDetails;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
