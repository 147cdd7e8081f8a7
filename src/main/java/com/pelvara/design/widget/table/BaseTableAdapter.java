package com.pelvara.design.widget.table;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Base of table adapters: keeps the table's observer, so refresh() makes the table read the
 * adapter again.
 */
public abstract class BaseTableAdapter implements TableAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * The data changed: the table measures and binds all its cells again.
     */
    public void refresh() {
        observable.notifyChanged();
    }
}
