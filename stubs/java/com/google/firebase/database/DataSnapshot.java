// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project; not the library's code.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data at a location as it was when the snapshot was taken.
 */
public class DataSnapshot {

    private final DatabaseReference mRef;
    private final Object mNode;

    DataSnapshot(DatabaseReference ref, Object node) {
        mRef = ref;
        mNode = node;
    }

    @Nullable
    public String getKey() {
        return mRef.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return mRef;
    }

    /**
     * A String, Long, Double or Boolean for a leaf, null when there is no data, otherwise a
     * HashMap of the children, or an ArrayList when the keys are the indexes of a list (all
     * integers from 0, with fewer than half missing; missing ones come back as null).
     */
    @Nullable
    public Object getValue() {
        return toValue(mNode);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        DatabaseReference childRef = mRef.child(path);
        List<String> relative = childRef.mPath.subList(mRef.mPath.size(), childRef.mPath.size());
        return new DataSnapshot(childRef, FirebaseDatabase.nodeAt(mNode, relative));
    }

    /**
     * In key order.
     */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode instanceof TreeMap) {
            for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) mNode).entrySet())
                children.add(new DataSnapshot(mRef.child(child.getKey()), child.getValue()));
        }
        return children;
    }

    private static Object toValue(Object node) {
        if (!(node instanceof TreeMap))
            return node;
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        int maxIndex = -1;
        for (String key : children.keySet()) {
            Integer index = FirebaseDatabase.asIntegerKey(key);
            if (index == null || index < 0) {
                maxIndex = Integer.MAX_VALUE;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (maxIndex < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[maxIndex + 1]));
            for (Map.Entry<String, Object> child : children.entrySet())
                list.set(Integer.parseInt(child.getKey()), toValue(child.getValue()));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet())
            map.put(child.getKey(), toValue(child.getValue()));
        return map;
    }
}
