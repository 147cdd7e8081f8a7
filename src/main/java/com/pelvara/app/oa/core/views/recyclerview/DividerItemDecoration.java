/*
 * Draws a thin separator in two steps that share orientation, size and paint. getItemOffsets
 * reserves size pixels below each item (or to its right) except the last, and onDraw paints a
 * rectangle into that same gap for each attached child. A change of orientation or color shows on
 * the next layout and draw pass.
 */
package com.pelvara.app.oa.core.views.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line between the rows (VERTICAL) or columns (HORIZONTAL) of a list, none after the
 * last item. setPadding insets the line, e.g. a left padding keeps it clear of row icons.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private final Paint paint = new Paint();
    private final int size;
    private int orientation;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public DividerItemDecoration(Context context, int orientation) {
        setOrientation(orientation);
        // Default line color; setColor replaces it.
        paint.setColor(Color.parseColor("#E6E6E6"));
        paint.setStyle(Paint.Style.FILL);
        // Half a density-independent pixel, rounded, and never below one pixel. Density 3.0 gives
        // round(1.5) = 2, density 1.0 gives round(0.5) = 1, and density 0.75 gives 0, which max
        // raises to 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants pass; any other value throws, and that
        // includes a bad value given to the constructor.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation: " + orientation);
        }
        this.orientation = orientation;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /** Insets of the line, in pixels. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int itemCount = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows with no adapter position get no line, and neither does the last item (position
            // itemCount - 1). itemCount comes from the state, so with 5 items only positions 0 to
            // 3 are drawn under.
            if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                int left = parent.getPaddingLeft() + paddingLeft;
                int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
                // Adding the row's translationY keeps the line attached to the row while it is
                // animating; the line sits in the gap that getItemOffsets left below it.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + size, paint);
            } else {
                int top = parent.getPaddingTop() + paddingTop;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - paddingBottom;
                // Horizontal case mirrors the vertical one: the line starts at the child's right
                // edge plus its margin and translation, and spans the list's padded height.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + size, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position is not treated as last, so it keeps its offset.
        boolean last = position != RecyclerView.NO_POSITION && position >= state.getItemCount() - 1;
        if (last) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
