/*
 * A Handler that holds its owner only through a WeakReference, so queued messages do not keep the
 * owner reachable; subclasses must check reference.get() for null.
 */
package com.pelvara.app.oa.core;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {
    protected WeakReference<T> reference;
    public WeakReferenceHandler(T mParent) {
        super();
        reference = new WeakReference<T>(mParent);
    }
}
