package com.pelvara.app.oa.networkdisk.view.widget;

import java.util.Collection;

/**
 * Told when a list's data was replaced.
 */
public interface RecyclerViewDataSourceChangeObserver<T> {
    void onCollectionLoaded(Collection<T> collection);
}
