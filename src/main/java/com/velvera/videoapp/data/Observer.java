package com.velvera.videoapp.data;

import java.lang.reflect.ParameterizedType;

/**
 * Class
 *
 * Watch for changes to objects of subjectClass.
 *
 * Generic Constructor
 * Automatically determines the class type if the Observer is declared with generic type.
 *
 * onUpdate
 * When one or more objects of subjectClass are updated, this method will be called.
 */
public abstract class Observer<T>
{
    public final Class<?> subjectClass;

    /**
     * The type argument comes from the direct superclass only. A raw subclass gets Object and
     * receives every event. The argument must be a concrete class, because a type variable there
     * fails the cast.
     */
    public Observer()
    {
        if (getClass().getGenericSuperclass() instanceof ParameterizedType)
        {
            subjectClass = (Class<?>)((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        else
        {
            subjectClass = Object.class;
        }
    }

    public abstract void onUpdate(T data);
}
