/*
 * Copies objects by writing them through Java serialization into a byte array and reading them
 * back, so each serializable field reachable from the source is rebuilt as a new object; copy and
 * copyList both end in deepCopy.
 */
package com.calnonia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/** Deep copies of Serializable models and lists, so edits do not touch the originals. */
public class ImCopyUtil {

    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T source) {
        if (source == null) {
            return null;
        }
        // Any failure, such as a non-serializable object anywhere in the graph, is rethrown as
        // IllegalArgumentException naming the top-level class.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("not serializable: " + source.getClass().getName(), e);
        }
    }

    public static <T> T copy(T source) {
        return deepCopy(source);
    }

    /** A new list holding deep copies of the items. */
    public static <T> ArrayList<T> copyList(Collection<T> source) {
        ArrayList<T> result = new ArrayList<T>();
        // A null source yields an empty list, and null items stay null.
        if (source != null) {
            for (T item : source) {
                result.add(deepCopy(item));
            }
        }
        return result;
    }
}
