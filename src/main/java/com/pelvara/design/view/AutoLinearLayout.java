/*
 * Measures and places children in wrapped rows, using the same wrap test in both passes. onMeasure
 * walks the visible children and tracks the x of the current row, the row's height and the widest
 * row. A child wraps to a new row when it would pass the content width. onLayout repeats that walk
 * with the measured sizes, so the rows it places match the measured ones. Every child must carry
 * MarginLayoutParams, because both passes cast to it; the layout-params overrides ensure that.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row where the next child does not
 * fit (a flow layout). A child as wide as MATCH_PARENT takes what is left of its row, or a row of
 * its own where less than a third of the width is left. Children's margins are kept.
 */
public class AutoLinearLayout extends ViewGroup {

    public AutoLinearLayout(Context context) {
        this(context, null);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means no limit, so no child ever wraps and all sit in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int rowHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            int childWidthSpec;
            // With an unbounded width this test fails, and a MATCH_PARENT child is measured in the
            // else branch instead.
            if (lp.width == LayoutParams.MATCH_PARENT && maxWidth != Integer.MAX_VALUE) {
                int left = maxWidth - x - horizontalMargins;
                // Example: maxWidth 300, x 220, no margins leaves 80, which is below 100, so the
                // child starts a fresh row and gets 300. With x 150 it gets the 150 left.
                if (left < maxWidth / 3) {
                    // a row of its own
                    totalHeight += rowHeight;
                    x = 0;
                    rowHeight = 0;
                    left = maxWidth - horizontalMargins;
                }
                // Clamped at 0 for margins wider than the row.
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, left), MeasureSpec.EXACTLY);
            } else {
                // Other children are measured against the full row width, not what is left. A
                // child wider than the rest of its row is then moved to the next row by the test
                // below.
                childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(
                        maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                        maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                        horizontalMargins, lp.width);
            }
            // The parent's padding and the child's vertical margins are taken off the height the
            // child may use.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth() + horizontalMargins;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps the first child of a row in place even when it is wider than maxWidth,
            // so an oversized child overflows rather than leaving an empty row.
            if (x > 0 && x + childWidth > maxWidth) {
                totalHeight += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth;
            usedWidth = Math.max(usedWidth, x);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The last row is still open after the loop, so its height is added here.
        totalHeight += rowHeight;

        // EXACTLY takes the given width; AT_MOST takes the widest row plus padding, capped at the
        // given size; UNSPECIFIED takes the widest row plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(Math.max(totalHeight + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A MATCH_PARENT child measured to fill its row ends exactly at maxWidth, so it stays in
        // that row here too. One moved to its own row in onMeasure wraps here as well, because x
        // is still above 0.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            // Each child is placed at its row's top plus its own top margin, so children of
            // different heights line up at the top.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false makes ViewGroup convert foreign params through
        // generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
