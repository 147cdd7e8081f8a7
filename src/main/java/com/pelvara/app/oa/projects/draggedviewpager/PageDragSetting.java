package com.pelvara.app.oa.projects.draggedviewpager;

/**
 * Decides per page whether the page itself, and the items on it, may be dragged.
 */
public interface PageDragSetting {
    boolean canDragPage(int pageIndex);

    boolean canDragItem(int pageIndex);
}
