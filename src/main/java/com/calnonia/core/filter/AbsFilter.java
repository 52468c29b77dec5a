package com.calnonia.core.filter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A rule that removes items from a list (members already invited, oneself, ...). It travels to
 * the list screens as a Serializable extra; doFilter applies it to a list in place.
 */
public abstract class AbsFilter<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /** True for an item the list must not show. */
    public abstract boolean needRemove(T item);

    /** Removes from the list every item needRemove answers true for. */
    public void doFilter(List<T> list) {
        if (list == null) {
            return;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (needRemove(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
