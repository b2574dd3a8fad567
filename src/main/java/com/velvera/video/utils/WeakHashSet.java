package com.velvera.video.utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element nothing else references drops out.
 */
public class WeakHashSet<T> implements Iterable<T> {

    private final Set<T> mSet = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    public boolean add(T element) {
        return mSet.add(element);
    }

    public boolean remove(T element) {
        return mSet.remove(element);
    }

    @Override
    public Iterator<T> iterator() {
        return mSet.iterator();
    }
}
