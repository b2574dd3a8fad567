/*
 * Routes notifications to observers grouped by the class they subscribe to, each group keyed by
 * that class's simple name. A notification goes to the group for the data's runtime class, then to
 * the group subscribed to Object, which hears every notification. A class group delivers only when
 * its changed flag is set, so callers call setChanged(cls) before notifying, while the Object
 * group is marked changed automatically. Because keys are simple names, same-named classes in
 * different packages share one group.
 */
package com.velvera.videoapp.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;

import com.velvera.videoapp.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Observable
{
    /**
     * Observers whose Observer subclass gives no type argument subscribe under this key, since
     * their subjectClass is Object.
     */
    private static final String KEY_ALL = getTag(Object.class);

    /**
     * A group is created on the first addObserver for its key and is removed only by
     * clearAllObservers().
     */
    protected SimpleArrayMap<String, ClassObservable> mObservables = new SimpleArrayMap<>();

    /**
     * Null observers are ignored here; an observer already in its group is not added twice.
     */
    public void addObserver(Observer observer)
    {
        if (observer != null)
        {
            String key = getTag(observer);
            ClassObservable observable = mObservables.get(key);
            if (observable == null)
            {
                observable = new ClassObservable();
                mObservables.put(key, observable);
            }
            observable.addObserver(observer);
        }
    }

    /**
     * Leaves the group in place even when it empties; unknown observers are ignored.
     */
    public void removeObserver(Observer observer)
    {
        if (observer != null)
        {
            String key = getTag(observer);
            ClassObservable observable = mObservables.get(key);
            if (observable != null)
            {
                observable.removeObserver(observer);
            }
        }
    }

    /**
     * Dispatches by the runtime class, so observers of a supertype other than Object do not hear
     * it: data of class Video reaches the Video group and the Object group only.
     */
    public void notifyObservers(@NonNull Object data)
    {
        Preconditions.checkNotNull(data, "data parameter cant be null");
        notifyObservers(data.getClass(), data);
    }

    /**
     * Sends null data, so observers of cls must accept null.
     */
    public void notifyObservers(@NonNull Class cls)
    {
        Preconditions.checkNotNull(cls, "cls parameter cant be null");
        notifyObservers(cls, null);
    }

    private void notifyObservers(Class cls, @Nullable Object data)
    {
        Preconditions.checkNotNull(cls, "cls parameter cant be null");

        // Call observers subscribing to class.
        String key = getTag(cls);
        ClassObservable observable = mObservables.get(key);
        if (observable != null)
        {
            observable.notifyObservers(data);
        }

        // Call observers subscribing to all events.
        if (!key.equals(KEY_ALL))
        {
            // If this class isn't Object itself then call observers subscribed to all events.
            ClassObservable objectObservable = mObservables.get(KEY_ALL);
            if (objectObservable != null)
            {
                // Forced so catch-all observers hear every notification, unlike class groups,
                // which need setChanged first.
                objectObservable.setChanged();
                objectObservable.notifyObservers(data);
            }
        }
    }

    public void clearObservers(Class cls)
    {
        String key = getTag(cls);
        ClassObservable observable = mObservables.get(key);
        if (observable != null)
        {
            // Empties the group but keeps its changed flag.
            observable.clearObservers();
        }
    }

    public void clearAllObservers()
    {
        mObservables.clear();
    }

    /**
     * Has no effect before anyone subscribes to cls, because no group exists yet to hold the flag.
     */
    public void setChanged(Class cls)
    {
        String key = getTag(cls);
        ClassObservable observable = mObservables.get(key);
        if (observable != null)
        {
            observable.setChanged();
        }
    }

    public boolean hasChanged(Class cls)
    {
        // False when no group exists for cls.
        boolean hasChanged = false;

        String key = getTag(cls);
        ClassObservable observable = mObservables.get(key);
        if (observable != null)
        {
            hasChanged = observable.hasChanged();
        }

        return hasChanged;
    }

    /**
     * Class
     *
     * @hide
     *
     * Helper class to allow an Observable to observe class types.
     */
    private class ClassObservable
    {
        List<Observer> mObservers = new ArrayList<Observer>();
        /**
         * Read and cleared under the lock in notifyObservers, but set without it.
         */
        boolean mChanged = false;

        public ClassObservable()
        {
        }

        public void addObserver(Observer observer)
        {
            if (observer == null)
            {
                throw new NullPointerException("observer == null");
            }
            synchronized (this)
            {
                if (!mObservers.contains(observer))
                {
                    mObservers.add(observer);
                }
            }
        }

        protected void clearChanged()
        {
            mChanged = false;
        }

        public synchronized void removeObserver(Observer observer)
        {
            mObservers.remove(observer);
        }

        public synchronized void clearObservers()
        {
            mObservers.clear();
        }

        public boolean hasChanged()
        {
            return mChanged;
        }

        public void notifyObservers()
        {
            notifyObservers(null);
        }

        /**
         * Copies the list and clears the flag under the lock, then calls observers outside it, so
         * observers added or removed during a callback do not change this round. If the flag is
         * clear, nothing is delivered.
         */
        public void notifyObservers(Object data)
        {
            Object[] arrays = null;
            synchronized (this)
            {
                if (hasChanged())
                {
                    clearChanged();
                    arrays = new Object[mObservers.size()];
                    mObservers.toArray(arrays);
                }
            }
            if (arrays != null)
            {
                for (Object observer : arrays)
                {
                    ((Observer)observer).onUpdate(data);
                }
            }
        }

        protected void setChanged()
        {
            mChanged = true;
        }
    }

    /**
     * @hide
     *
     * Returns a String based on the Class the observer subscribes to.
     */
    private static String getTag(Observer observer)
    {
        return getTag(observer.subjectClass);
    }

    /**
     * The simple name drops the package, which is why same-named classes collide.
     */
    private static String getTag(Class cls)
    {
        return cls.getSimpleName();
    }
}
