/*
 * Callback that reports the new data set after a recycler view changes.
 */
package com.pelvara.app.oa.draft;

import java.util.Collection;

public interface OnRecyclerViewDataChangedListener<T> {
    public void onRecyclerViewDataChanged(Collection<T> data);
}
