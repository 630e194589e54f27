// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location in the in-memory database. Writes apply at once; their listeners and completion
 * callbacks run on the main looper.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    /** Printed before the path in toString, as the library prints the database URL. */
    private static final String DATABASE_URL = "https://standin-default-rtdb.firebaseio.local";

    /** Push ids use these 64 characters, in ASCII order so later ids sort after earlier ones. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom sRandom = new SecureRandom();
    private static long sLastPushTime;
    private static final int[] sLastRandomChars = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, Collections.unmodifiableList(path), false, null, null);
    }

    /**
     * path may hold several keys separated by "/". A key with ".", "#", "$", "[" or "]" throws
     * DatabaseException.
     */
    @NonNull
    public DatabaseReference child(@NonNull String path) {
        List<String> childPath = new ArrayList<>(mPath);
        for (String key : path.split("/")) {
            if (key.isEmpty())
                continue;
            validateKey(key);
            childPath.add(key);
        }
        return new DatabaseReference(mDatabase, childPath);
    }

    static void validateKey(String key) {
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f)
                throw new DatabaseException("Invalid Firebase Database path: " + key
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
    }

    /**
     * A child with a new key made on this device: 8 characters of time, then 12 random ones.
     * Keys made in the same millisecond count up, so they still sort in the order they were made.
     */
    @NonNull
    public DatabaseReference push() {
        return child(nextPushId());
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == sLastPushTime;
        sLastPushTime = now;

        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++)
                sLastRandomChars[i] = sRandom.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && sLastRandomChars[i] == 63) {
                sLastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0)
                sLastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++)
            id[8 + i] = PUSH_CHARS.charAt(sLastRandomChars[i]);
        return new String(id);
    }

    /**
     * null for the root.
     */
    @Nullable
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /**
     * null for the root.
     */
    @Nullable
    public DatabaseReference getParent() {
        return mPath.isEmpty() ? null : new DatabaseReference(mDatabase, mPath.subList(0, mPath.size() - 1));
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        mDatabase.write(Collections.singletonMap(mPath, value), null, this);
        return Tasks.forResult(null);
    }

    public void setValue(@Nullable Object value, @Nullable CompletionListener listener) {
        mDatabase.write(Collections.singletonMap(mPath, value), listener, this);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Each key is a path below this location; its value replaces what is there, and null removes
     * it. Other children are left alone.
     */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        mDatabase.write(resolve(update), null, this);
        return Tasks.forResult(null);
    }

    public void updateChildren(@NonNull Map<String, Object> update, @Nullable CompletionListener listener) {
        mDatabase.write(resolve(update), listener, this);
    }

    private Map<List<String>, Object> resolve(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet())
            writes.put(child(entry.getKey()).mPath, entry.getValue());
        return writes;
    }

    /**
     * Priorities only matter to equalTo queries here.
     */
    @NonNull
    public Task<Void> setPriority(@Nullable Object priority) {
        mDatabase.setPriority(mPath, priority);
        return Tasks.forResult(null);
    }

    /**
     * The URL of this location, e.g. https://.../users/abc.
     */
    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(DATABASE_URL);
        for (String key : mPath)
            url.append('/').append(key);
        return url.toString();
    }
}
