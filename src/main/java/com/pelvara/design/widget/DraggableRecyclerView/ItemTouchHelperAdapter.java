package com.pelvara.design.widget.DraggableRecyclerView;

/**
 * The adapter of a list whose rows are dragged to new places or swiped away, through a
 * {@link CustomItemTouchHelperCallback}.
 */
public interface ItemTouchHelperAdapter {

    /** A dragged row passed over another: move it from fromPosition to toPosition. */
    void onItemMove(int fromPosition, int toPosition);

    /** The row at position was swiped away. */
    void onItemDismiss(int position);

    /** A drag that moved a row was let go. */
    void onMoveCompleted();
}
