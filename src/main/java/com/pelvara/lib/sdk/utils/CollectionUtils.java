/*
 * Null-tolerant static helpers for lists, collections, maps and long arrays; many treat a null
 * container as empty or as a no-op instead of throwing. No state is kept. removeAt, the add and
 * insert helpers, and move change the caller's list in place. The copy, conversion and intersect
 * helpers return new containers. hasIndex guards move, and sizeOf backs sameElements and
 * isIndexInRange.
 */
package com.pelvara.lib.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * Only an index at or past the end yields null. A negative index reaches list.remove and
     * throws, and a null return can also mean the removed element was itself null.
     */
    public static <T>T removeAt(@Nullable List<T> list, int index) {
        if (list == null || index >= list.size()) {
            return null;
        }

        return list.remove(index);
    }


    /**
     * A null item returns before the list is touched; any other item needs a non-null list.
     */
    public static <T>void addNonNull(List<T> list, T item) {
        if (item == null) {
            return;
        }

        list.add(item);
    }


    /**
     * The index is not checked, so an out-of-range value throws from list.add; insertIfInRange is
     * the silent variant.
     */
    public static <T> void insertNonNull(List<T> list, int index, T item) {
        if (item == null) {
            return;
        }

        list.add(index, item);
    }

    public static <T> void insertIfInRange(List<T> list, int index, T item) {
        if (list == null || item == null) {
            return;
        }
        // An index equal to size is accepted and appends: for size 3, index 3 adds at the end,
        // while 4 or -1 are ignored.
        if (index > list.size() || index < 0) {
            return;
        }

        list.add(index, item);
    }

    /**
     * 本方法依赖 item 实现了 {@link Object#equals(Object)}
     */
    public static <T> boolean containsItem(@Nullable List<T> list, T item) {
        if (list == null) {
            return false;
        }
        return list.contains(item);
    }


    public static boolean isNullOrEmptyList(@Nullable List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNullOrEmpty(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return true if collection is modified
     */
    public static <E> boolean addAllNonNull(@Nullable Collection<E> collection, Collection<E> other) {
        // Short-circuits so addAll runs only when both are non-null; false also covers an empty
        // other or a collection that did not change.
        return collection != null && other != null && collection.addAll(other);
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static List<Long> toLongList(long[] array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (long aLong : array) {
                list.add(aLong);
            }
        }

        return list;
    }

    public static long[] toLongArray(List<Long> list) {
        if (list != null) {
            long[] longArr = new long[list.size()];
            // Fills from the last index down; a null element fails when unboxed into the long
            // array.
            for (int i = list.size(); i > 0; i--) {
                longArr[i - 1] = list.get(i - 1);
            }
            return longArr;
        }
        return new long[0];
    }

    public static <E> List<E> copyWithoutNulls(List<E> input) {
        // A null input is handed to PelvaraLog and yields null, not an empty list.
        if (input == null) {
            PelvaraLog.error("collectionUtils", "list is null");
            return null;
        }
        List<E> result = new ArrayList<>(input);
        // Each null seen in input triggers one remove(null), which drops the first remaining null
        // in result, so [a, null, b, null] takes two removals and ends as [a, b].
        for (E e: input) {
            if (e == null) {
                result.remove(null);
            }
        }
        return result;
    }

    /**
     * intersect of 2 collections
     */
    public static <E1 extends E,E2 extends E, E> ArrayList<E1> intersect(List<E1> list1, List<E2> list2, Comparator<E> c) {
        ArrayList<E1> result = new ArrayList<>();

        if (isNullOrEmptyList(list1) || isNullOrEmptyList(list2)) {
            return result;
        }

        // A nested scan, so cost is size1 × size2, and e1 is added once per match: list1 [x] with
        // list2 [x, x] gives [x, x]. Result order follows list1, and the comparator is called only
        // when both lists are non-empty.
        for (E1 e1 : list1) {
            for (E2 e2 : list2) {
                if (c.compare(e1, e2) == 0) {
                    result.add(e1);
                }
            }
        }

        return result;
    }

    /**
     * find all keys that maps to given value
     */
    public static <K, V> List<K> keysForValue(Map<K, V> map, V value) {
        List<K> keys = new ArrayList<>();

        // A null value yields no keys even if the map holds null values; otherwise the map itself
        // must be non-null.
        if (value == null) {
            return keys;
        }

        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }

        return keys;
    }

    public static <E> boolean hasIndex(Collection<E> collection, int i) {

        return collection != null && collection.size() > 0 && i >= 0 && i < collection.size();
    }

    /**
     * Move an item in list from position [from] to [to]
     *
     * @return 1 if elements shifted, 0 if from equals to, -1 if an index is out of range
     */
    public static <E> int move(List<E> list, int from, int to) {
        // Either index out of range returns -1 with the list untouched.
        if (!hasIndex(list, from) || !hasIndex(list, to)) {
            return -1;
        }

        E fromObj = list.get(from);

        // Shifts the run left using only set, so the size never changes: [a,b,c,d] moving from 1
        // to 3 becomes [a,c,d,d], then index 3 takes b, giving [a,c,d,b].
        if (from < to) {
            int i;
            for (i = from; i < to; i++) {
                list.set(i, list.get(i + 1));
            }
            list.set(to, fromObj);
            return 1;

        } else if (from > to) {
            int i;
            for (i = from; i > to; i--) {
                list.set(i, list.get(i - 1));
            }
            list.set(to, fromObj);
            return 1;
        }

        return 0;
    }

    public static long[] unboxLongs(Long[] longs) {
        if (longs == null) {
            return null;
        }

        long[] result = new long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            result[i] = longs[i];
        }
        return result;
    }

    public static Long[] boxLongs(long[] longs) {
        if (longs == null) {
            return null;
        }

        Long[] result = new Long[longs.length];
        for (int i = 0; i < longs.length; i++) {
            result[i] = longs[i];
        }
        return result;
    }

    public interface Converter<S, T> {

        T convert(S s);
    }

    /**
     * Converts all the objects from the given {@code sourceList} using the
     * given {@code converter} and returns converted object but in the new
     * list. Both lists may therefore not be synchronized.
     */
    public static <E, T> List<T> convertAll(@NonNull List<E> sourceList, @NonNull Converter<E, T> converter) {
        // Neither argument is null-checked; the output keeps source order and size, including null
        // results.
        List<T> result = new ArrayList<>();
        for (E sourceElement : sourceList) {
            result.add(converter.convert(sourceElement));
        }
        return result;
    }

    /**
     * Returns true if both collections have the same elements and the same size.
     */
    public static <E> boolean sameElements(Collection<E> a, Collection<E> b) {
        // The same reference, including both null, is true. Otherwise equal sizes plus mutual
        // containsAll decide, which ignores counts, so [a, a, b] and [a, b, b] match.
        return a == b || a != null && b != null && sizeOf(a) == sizeOf(b) && (a.isEmpty() && b.isEmpty() || a.containsAll(b) && b.containsAll(a));
    }

    /**
     * Returns true if the index is a valid index in the list, i.e., 0 &lt;= index &lt; size
     */
    public static <T> boolean isIndexInRange(@Nullable List<T> list, int index) {
        // A null list has size 0, so every index is out of range.
        return index >= 0 && index < sizeOf(list);
    }
}
