/*
 * Base for presenters that hold their view only through a weak reference, so the presenter alone
 * never keeps the view alive.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends BaseView> {
    protected Reference<V> viewRef;

    public void attachView(V view){
        viewRef = new WeakReference<V>(view);
    }

    public void detachView(){
        // After this runs viewRef is null, so subclasses must null-check it before use.
        if (viewRef != null){
            viewRef.clear();
            viewRef = null;
        }
    }
}
