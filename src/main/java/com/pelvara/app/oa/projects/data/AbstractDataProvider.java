package com.pelvara.app.oa.projects.data;

/**
 * Abstraction of a data provider
 */
public abstract class AbstractDataProvider<T> {
    /**
     * Each entry exposes an id, a view type and the wrapped item.
     */
    public static abstract class Data {
        // unique id of this data  (this id must be unique in the own list )
        public abstract long getId();
        public abstract int getViewType();
        /**
         * Returned as Object, so callers cast back to the concrete item type.
         */
        public abstract Object getItem();
    }

    public abstract int getCount();

    public abstract Data getItem(int index);

    /** Removes the item and keeps it as the pending one, so it can be restored. */
    public abstract void removeItem(int position);

    /** Puts the pending removed item back; returns its position, or -1 when there is none. */
    public abstract int restorePendingItem();
}
