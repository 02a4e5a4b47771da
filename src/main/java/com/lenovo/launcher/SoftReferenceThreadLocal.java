package com.lenovo.launcher;

import java.lang.ref.SoftReference;

/**
 * A per-thread value held through a soft reference: get() re-creates it with initialValue()
 * when the thread has none yet or the collector cleared it.
 */
abstract class SoftReferenceThreadLocal<T> {
    private ThreadLocal<SoftReference<T>> mThreadLocal;

    public SoftReferenceThreadLocal() {
        mThreadLocal = new ThreadLocal<SoftReference<T>>();
    }

    protected abstract T initialValue();

    public void set(T t) {
        mThreadLocal.set(new SoftReference<T>(t));
    }

    public T get() {
        SoftReference<T> reference = mThreadLocal.get();
        T obj = reference == null ? null : reference.get();
        // Either never set, set to null, or cleared by the collector. A null from initialValue is
        // stored too, so the next get calls it again.
        if (obj == null) {
            obj = initialValue();
            mThreadLocal.set(new SoftReference<T>(obj));
        }
        return obj;
    }
}
