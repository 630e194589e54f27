// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One database tree held in memory for the life of the process; nothing is sent anywhere, so
 * being online or offline and persistence make no difference.
 *
 * The tree is made of leaves (String, Long, Double, Boolean) and TreeMaps of child key to child
 * node, sorted in Firebase key order; an empty map is never stored. Nodes are never changed once
 * stored: a write copies the maps along its path, so snapshots can share them. Listeners are
 * called on the main looper, after the write they report.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    /**
     * Keys that read as 32-bit integers come first, in numeric order, then the others in string
     * order.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIntegerKey(a);
            Integer ib = asIntegerKey(b);
            if (ia != null && ib != null)
                return ia.compareTo(ib);
            if (ia != null)
                return -1;
            if (ib != null)
                return 1;
            return a.compareTo(b);
        }
    };

    private Object mRoot;
    /** Priorities set with setPriority, keyed by path. */
    private final Map<List<String>, Object> mPriorities = new HashMap<>();
    private final List<Registration> mRegistrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public void goOnline() {
    }

    public void goOffline() {
    }

    static void postToMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Integer asIntegerKey(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0"))
            return null;
        long value = Long.parseLong(key);
        return (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) ? (int) value : null;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof TreeMap))
                return null;
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * What the query sees of the given tree.
     */
    synchronized Object view(Query query, Object root) {
        Object node = nodeAt(root, query.mPath);
        if (!query.mFiltered || !(node instanceof TreeMap))
            return node;
        TreeMap<String, Object> kept = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) node).entrySet()) {
            List<String> childPath = new ArrayList<>(query.mPath);
            childPath.add(child.getKey());
            Object compared = query.mOrderChild == null ? mPriorities.get(childPath)
                    : child.getValue() instanceof TreeMap ? ((TreeMap<?, ?>) child.getValue()).get(query.mOrderChild) : null;
            if (Objects.equals(compared, query.mEqualValue)
                    && (query.mEqualKey == null || query.mEqualKey.equals(child.getKey())))
                kept.put(child.getKey(), child.getValue());
        }
        return kept.isEmpty() ? null : kept;
    }

    synchronized void setPriority(List<String> path, Object priority) {
        mPriorities.put(path, priority);
    }

    /**
     * Reports the current data once; nothing stays registered.
     */
    synchronized void readOnce(final Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(query.getReference(), view(query, mRoot));
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Value listeners hear the current data at once, child listeners an onChildAdded for each
     * existing child; both then hear every change.
     */
    synchronized void register(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        mRegistrations.add(registration);
        Object current = view(query, mRoot);
        if (listener instanceof ValueEventListener)
            registration.valueChanged(current);
        else
            registration.childrenChanged(null, current);
        registration.mLastView = current;
    }

    synchronized void unregister(Query query, Object listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            Registration registration = mRegistrations.get(i);
            if (registration.mListener == listener && registration.mQuery.mPath.equals(query.mPath)) {
                registration.mActive = false;
                mRegistrations.remove(i);
            }
        }
    }

    /**
     * Applies every (path, value) pair as one write; a null value removes. The listeners whose
     * data changed are told, then the completion listener, if any.
     */
    synchronized void write(Map<List<String>, Object> updates, final DatabaseReference.CompletionListener completion,
                            final DatabaseReference ref) {
        Object root = mRoot;
        for (Map.Entry<List<String>, Object> update : updates.entrySet())
            root = setAt(root, update.getKey(), 0, toNode(update.getValue()));
        mRoot = root;

        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (!overlaps(registration.mQuery.mPath, updates.keySet()))
                continue;
            Object newView = view(registration.mQuery, root);
            if (registration.mListener instanceof ValueEventListener) {
                if (!Objects.equals(registration.mLastView, newView))
                    registration.valueChanged(newView);
            } else {
                registration.childrenChanged(registration.mLastView, newView);
            }
            registration.mLastView = newView;
        }

        if (completion != null) {
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    completion.onComplete(null, ref);
                }
            });
        }
    }

    private static boolean overlaps(List<String> path, Collection<List<String>> written) {
        for (List<String> other : written) {
            int n = Math.min(path.size(), other.size());
            if (path.subList(0, n).equals(other.subList(0, n)))
                return true;
        }
        return false;
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        TreeMap<String, Object> copy = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(index);
        Object child = setAt(copy.get(key), path, index + 1, value);
        if (child == null)
            copy.remove(key);
        else
            copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Turns a written value into a node: whole numbers become Long, other numbers Double, lists
     * become maps keyed by index, and ServerValue.TIMESTAMP becomes the current time.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double)
            return value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value))
                return System.currentTimeMillis();
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (key.isEmpty() || key.contains("/"))
                    throw new DatabaseException("Invalid key: " + key);
                DatabaseReference.validateKey(key);
                Object child = toNode(entry.getValue());
                if (child != null)
                    children.put(key, child);
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null)
                    children.put(String.valueOf(i), child);
            }
            return children.isEmpty() ? null : children;
        }
        throw new DatabaseException("Cannot store a value of class " + value.getClass().getName());
    }

    /**
     * One listener attached to one query, with the data it last reported.
     */
    private static final class Registration {

        final Query mQuery;
        final Object mListener;
        Object mLastView;
        volatile boolean mActive = true;

        Registration(Query query, Object listener) {
            mQuery = query;
            mListener = listener;
        }

        void valueChanged(Object newView) {
            final DataSnapshot snapshot = new DataSnapshot(mQuery.getReference(), newView);
            final ValueEventListener listener = (ValueEventListener) mListener;
            postToMainLooper(new Runnable() {
                @Override
                public void run() {
                    if (mActive)
                        listener.onDataChange(snapshot);
                }
            });
        }

        /**
         * Removals first, then additions and changes in key order, each with the key before it.
         */
        void childrenChanged(Object oldView, Object newView) {
            final ChildEventListener listener = (ChildEventListener) mListener;
            final DatabaseReference ref = mQuery.getReference();
            Map<String, Object> oldChildren = oldView instanceof TreeMap
                    ? (TreeMap<String, Object>) oldView : Collections.<String, Object>emptyMap();
            Map<String, Object> newChildren = newView instanceof TreeMap
                    ? (TreeMap<String, Object>) newView : Collections.<String, Object>emptyMap();

            for (Map.Entry<String, Object> child : oldChildren.entrySet()) {
                if (!newChildren.containsKey(child.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            if (mActive)
                                listener.onChildRemoved(snapshot);
                        }
                    });
                }
            }

            String previousKey = null;
            for (Map.Entry<String, Object> child : newChildren.entrySet()) {
                final boolean added = !oldChildren.containsKey(child.getKey());
                if (added || !Objects.equals(oldChildren.get(child.getKey()), child.getValue())) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                    final String previous = previousKey;
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            if (!mActive)
                                return;
                            if (added)
                                listener.onChildAdded(snapshot, previous);
                            else
                                listener.onChildChanged(snapshot, previous);
                        }
                    });
                }
                previousKey = child.getKey();
            }
        }
    }
}
