/*
 * Lays its children out as a grid of square cells. onMeasure fixes the cell side, measures
 * children against a square spec of that side, and sizes the container from the column count, the
 * spacing and how many children are VISIBLE. onLayout then places the VISIBLE children row by row
 * in cells of that side, using the child count and cell side saved by the last measure pass, so it
 * depends on onMeasure having run first. In fixed-width mode the cell side is the configured
 * column width and the total width is derived from it. Otherwise the cell side is derived from the
 * available width.
 */
package com.pelvara.design.widget.DeleteableListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.lib.design.R;

public class CustomGridLayout extends ViewGroup {

    /**
     * 每列数量
     */
    private int mColumnNum = 4;

    /**
     * 每列的宽度
     */
    private int mColumnWidth = 230;

    /**
     * 列间间隔
     */
    private int mColumnSpace = 15;

    /**
     * 行间间隔
     */
    private int mLineSpace = 15;

    /**
     * 格子的宽度是否固定
     */
    private boolean mColumnMode = true;

    /**
     * Child count saved by onMeasure; onLayout loops up to this value rather than asking for the
     * current count.
     */
    private int mChildCount = 0;

    /**
     * 行数
     */
    private int mLineNum;

    /**
     * Reads column count, column width, spacing and fixed-width mode from styled attributes,
     * falling back to the same defaults as the field initializers; the other two constructors keep
     * those initial values.
     */
    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageGridLayout);
        mColumnNum = array.getInteger(R.styleable.ImageGridLayout_column_num, 4);
        mColumnWidth = array.getDimensionPixelSize(R.styleable.ImageGridLayout_column_width, 230);
        mColumnSpace = array.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mLineSpace = array.getDimensionPixelSize(R.styleable.ImageGridLayout_column_space, 15);
        mColumnMode = array.getBoolean(R.styleable.ImageGridLayout_column_mode, true);

        array.recycle();
    }


    public CustomGridLayout(Context context) {
        super(context);
    }

    public CustomGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColumnNum() {
        return mColumnNum;
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    public int getColumnSpace() {
        return mColumnSpace;
    }

    public int getLineSpace() {
        return mLineSpace;
    }

    public boolean isColumnMode() {
        return mColumnMode;
    }

    public int getLineNum() {
        return mLineNum;
    }


    public void setColumnNum(int mColumnNum) {
        this.mColumnNum = mColumnNum;
    }

    public void setColumnWidth(int mColumnWidth) {
        this.mColumnWidth = mColumnWidth;
    }

    public void setColumnSpace(int mColumnSpace) {
        this.mColumnSpace = mColumnSpace;
    }

    public void setLineSpace(int mLineSpace) {
        this.mLineSpace = mLineSpace;
    }

    public void setColumnMode(boolean mColumnMode) {
        this.mColumnMode = mColumnMode;
    }

    /**
     * getRealHeight overwrites this value on every measure pass.
     */
    public void setLineNum(int mLineNum) {
        this.mLineNum = mLineNum;
    }


    /**
     * measureChildren combines the square specs below with each child's own layout params, so a
     * MATCH_PARENT child fills the cell and a WRAP_CONTENT child gets at most the cell; onLayout
     * still gives every child a full square cell.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int realWidth = widthSize;

        if (!mColumnMode) {
            // Flexible mode splits the width left after the gaps: 1080 px, 4 columns and spacing
            // 20 give (1080 - 60) / 4 = 255. Integer division drops the remainder, and the derived
            // value stays in mColumnWidth.
            mColumnWidth = (widthSize - (mColumnNum - 1) * mColumnSpace) / mColumnNum;
        }

        final int childWidthSpec = MeasureSpec.makeMeasureSpec(
                mColumnWidth, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(
                mColumnWidth, MeasureSpec.EXACTLY);


        mChildCount = getChildCount();

        measureChildren(childWidthSpec, childHeightSpec);

        setMeasuredDimension(getRealWidth(realWidth), getRealHeight());
    }

    /**
     * Rows are the ceiling of visible children over columns, so with 4 columns 5 children give 2
     * rows, 8 give 2 and 0 give 0; the result is also stored in mLineNum.
     */
    private int getRealHeight() {
        int height = 0;

        int visableChildCount = getVisableChildCount();

        if (visableChildCount % mColumnNum == 0) {
            mLineNum = visableChildCount / mColumnNum;
        } else {
            mLineNum = (visableChildCount) / mColumnNum + 1;
        }

        // For example, 3 rows of 235 with a line space of 20 give 705 + 40 = 745. No rows give no height.
        height = mLineNum == 0 ? 0 : mColumnWidth * mLineNum + (mLineNum - 1) * mLineSpace;


        return height;
    }

    private int getVisableChildCount() {
        int visableChildCount = 0;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int visibility = child.getVisibility();

            if (visibility == View.VISIBLE) {
                visableChildCount++;
            }
        }

        return visableChildCount;
    }

    /**
     * Fixed mode adds up the columns and gaps and ignores the parent's size: 4 columns of 230 with
     * spacing 15 give 920 + 45 = 965. Flexible mode returns the measure-spec size unchanged.
     */
    private int getRealWidth(int realWidth) {
        int width = realWidth;

        if (mColumnMode) {
            width = mColumnWidth * mColumnNum + (mColumnNum - 1) * mColumnSpace;
        } else {
            width = realWidth;
        }

        return width;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childTop = 0;

        // Positions advance only for VISIBLE children, matching the height, which counts only
        // VISIBLE children.
        int position = 0;
        for (int i = 0; i < mChildCount; i++) {
            View childView = getChildAt(i);

            if (childView.getVisibility() != View.VISIBLE) {
                continue;
            }

            // Starts a new row after every mColumnNum placed children, but never before the first
            // one.
            if (position % mColumnNum == 0 && position != 0) {
                childLeft = 0;
                childTop += mColumnWidth + mLineSpace;
            }

            childView.layout(childLeft, childTop, childLeft + mColumnWidth, childTop + mColumnWidth);

            childLeft += mColumnWidth + mColumnSpace;
            position++;
        }
    }

    /**
     * Copies only the width and height into plain ViewGroup.LayoutParams.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ViewGroup.LayoutParams(p);
    }

}
