/*
 * Wraps one TaskListItem as an entry for the data provider and returns the id, view type and item
 * given to its constructor. Only the selection flag can change after the object is built.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.TaskListItem;

/**
 * Data entry wrapping a task list item
 */
public class ConcreteData extends AbstractDataProvider.Data {

    private final long id;
    private final int position;
    private final int viewType;
    private final TaskListItem item;
    private boolean selected;

    /**
     * The id must be unique within its list, as the base class requires. getItem returns the item
     * as Object, so callers cast it back to TaskListItem.
     */
    public ConcreteData(long id, int position, TaskListItem item, int viewType) {
        this.id = id;
        this.position = position;
        this.item = item;
        this.viewType = viewType;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public Object getItem() {
        return item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
