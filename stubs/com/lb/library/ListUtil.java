// Working replacement of the helper library com.lb.library.
package com.lb.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ListUtil {

    /**
     * Picks items of a list.
     */
    public interface Filter<T> {
        boolean matches(T item);
    }

    /**
     * Picks items of a list.
     */
    public interface ItemMatcher<T> {
        boolean matches(T item);
    }

    public static <T> void removeIf(List<T> list, ItemMatcher<T> matcher) {
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (matcher.matches(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Moves the items of from that the filter matches to the end of to, keeping their order.
     */
    public static <T> void moveMatching(List<T> from, List<T> to, Filter<T> filter) {
        Iterator<T> it = from.iterator();
        while (it.hasNext()) {
            T item = it.next();
            if (filter.matches(item)) {
                it.remove();
                to.add(item);
            }
        }
    }

    /**
     * Removes repeated items (by equals), keeping the first of each.
     */
    public static <T> void removeDuplicates(List<T> list) {
        List<T> unique = new ArrayList<>(new LinkedHashSet<>(list));
        list.clear();
        list.addAll(unique);
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        return list == null || index < 0 || index >= list.size();
    }

    /**
     * Same size and equal items in the same order; two nulls are equal.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!ObjectUtil.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
