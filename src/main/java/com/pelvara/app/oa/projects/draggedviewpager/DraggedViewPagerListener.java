package com.pelvara.app.oa.projects.draggedviewpager;

/**
 * Reports the drag gestures of a {@link DraggedViewPager}: each page swap and each item move while
 * dragging, between one onDragStarted and one onDragEnded.
 */
public interface DraggedViewPagerListener {
    void onDragStarted();

    void onDragEnded();

    void onPageMoved(int from, int to);

    void onItemMoved(int fromPageIndex, int fromPosition, int toPageIndex, int toPosition);
}
