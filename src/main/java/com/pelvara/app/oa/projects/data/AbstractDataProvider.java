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
}
