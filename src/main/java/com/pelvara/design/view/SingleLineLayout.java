/*
 * Places children left to right on one row, keeping only as many as fit the width and optionally
 * adding an ellipsis view after them. onMeasure removes the ellipsis from the children, decides
 * whether it is needed, and counts the children that fit into maxCount. onLayout then positions
 * exactly maxCount children and adds the ellipsis back at the end when some were dropped. maxCount
 * is shared between the two, so layout relies on the measure that ran before it.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.design.R;

public class SingleLineLayout extends ViewGroup {

    /**
     * Gap after each child in pixels. The default 15 is used as pixels as it stands.
     */
    private int itemMargin = 15;
    /**
     * Text size of the default ellipsis in pixels. The default 14 is treated as sp and converted
     * in the constructor.
     */
    private int ellipsisViewSize = 14;
    private boolean showEllipsis = false;

    private View ellipsisView;
    int maxCount;

    public SingleLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleLineLayout, defStyle, 0);

        itemMargin = a.getDimensionPixelOffset(R.styleable.SingleLineLayout_sl_childSpace, itemMargin);

        // The size is in pixels; without the attribute it is the default in sp.
        ellipsisViewSize = a.getDimensionPixelOffset(R.styleable.SingleLineLayout_sl_ellipsisViewSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ellipsisViewSize, getResources().getDisplayMetrics()));
        a.recycle();

        // Created last so the ellipsis text uses the size resolved just above.
        ellipsisView = makeEllipseView();
    }

    public SingleLineLayout(Context context) {
        this(context, null);
    }

    public SingleLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
        requestLayout();
    }

    public void showEllipsis(boolean showEllipsis) {
        // Only stores the flag, which takes effect on the next measure.
        this.showEllipsis = showEllipsis;
    }

    public void setEllipsisView(@NonNull View ellipsisView) {
        // Detaches the old ellipsis if it is currently a child, so it is not counted or laid out
        // again.
        removeViewInLayout(this.ellipsisView);
        this.ellipsisView = ellipsisView;
        requestLayout();
    }

    public View makeEllipseView() {
        TextView textView = new TextView(getContext());
        textView.setText("...");
        textView.setText("...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ellipsisViewSize);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxCount = 0;

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //参照物
        measureChild(ellipsisView, widthMeasureSpec, heightMeasureSpec);
        // The ellipsis is measured first and then removed, so getChildCount and measureChildren
        // below cover only the real children. onLayout adds it back when it is needed.
        removeViewInLayout(ellipsisView);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();


        boolean addEllipsis = false;

        if (showEllipsis) {
            int total = 0;
            // First pass checks whether all children, with their gaps, fit. With width 100, gap 10
            // and three 40px children, the running totals minus the last gap are 40, 90 and 140,
            // so the third child trips it.
            for (int i = 0; i < count; i++) {
                total += getChildAt(i).getMeasuredWidth() + itemMargin;
                if (total - itemMargin > width) {
                    addEllipsis = true;
                    break;
                }
            }
        }


        int usedWidth = 0;
        if (addEllipsis) {
            // When the ellipsis is needed, its width is reserved before any child is placed.
            usedWidth = ellipsisView.getMeasuredWidth();
        }
        int surplusWidth = width - usedWidth;

        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int measuredWidth = child.getMeasuredWidth();
            maxHeight = Math.max(child.getMeasuredHeight(), maxHeight);
            // Stops at the first child that does not fit, even if a later, narrower one would;
            // that child's height has already counted toward maxHeight. Continuing the example
            // with a 20px ellipsis: 80px left takes one child, then 30px left is too narrow for
            // the next, so maxCount is 1.
            if (surplusWidth < measuredWidth) {
                break;
            }
            maxCount++;
            usedWidth += measuredWidth + itemMargin;
            surplusWidth = width - usedWidth;
        }
        // 计算自身尺寸
        width = modeWidth == MeasureSpec.EXACTLY ? width : usedWidth;
        height = modeHeight == MeasureSpec.EXACTLY ? height : maxHeight;

        // 限制自身尺寸
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftOffset = 0;
        // Children are centred vertically, and those from maxCount on get no layout call.
        for (int i = 0; i < maxCount; i++) {
            View child = getChildAt(i);
            int top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
            child.layout(leftOffset, top, leftOffset + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            leftOffset += itemMargin + child.getMeasuredWidth();
        }

        if (showEllipsis && maxCount < getChildCount()) {
            // Added at index -1, the end, so it follows the real children; the next measure
            // removes it again.
            if (indexOfChild(ellipsisView) == -1) {
                LayoutParams layoutParams = ellipsisView.getLayoutParams();
                addViewInLayout(ellipsisView, -1, layoutParams);
            }
            // The ellipsis is placed at the top rather than centred.
            ellipsisView.layout(leftOffset, 0, leftOffset + ellipsisView.getMeasuredWidth(), ellipsisView.getMeasuredHeight());
        }
    }


}
