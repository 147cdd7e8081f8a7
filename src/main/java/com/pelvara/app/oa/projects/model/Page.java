package com.pelvara.app.oa.projects.model;

import java.util.List;

/**
 * A page of a dragged view pager: a group holding a list of items.
 */
public interface Page<T> {
    List<T> getData();

    void setData(List<T> data);
}
