/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter. getMovementFlags offers drag directions
 * that depend on the layout manager and horizontal swipes, each allowed only while its switch is
 * on. onMove and onSwiped pass positions to the adapter. clearView then tells the adapter once
 * when a drag that actually moved a row is released.
 */
package com.pelvara.design.widget.DraggableRecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback that hands drags (on a long press) and swipes on to an
 * {@link ItemTouchHelperAdapter}; either can be switched off.
 */
public class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private boolean dragEnabled = true;
    private boolean swipeEnabled = true;
    /**
     * Set by any successful onMove during a drag and cleared in clearView, so a drag that is let
     * go in place does not report a completed move.
     */
    private boolean moved;

    public CustomItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Items in a grid can sit beside each other, so they may be dragged in all four
            // directions; a list is dragged only up and down.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // A disabled gesture gets 0 flags, so ItemTouchHelper offers no direction for it even if
        // it starts.
        return makeMovementFlags(dragEnabled ? dragFlags : 0, swipeEnabled ? swipeFlags : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows only swap with rows of the same view type; returning false leaves both where they
        // are.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        moved = true;
        // Returning true tells ItemTouchHelper that the adapter moved the row.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            // Reset before the adapter is called, so the next drag starts from a clean state.
            moved = false;
            adapter.onMoveCompleted();
        }
    }
}
