/*
 * Lays out a wheel's item views in a vertical column and draws them scrolled so the current item
 * sits centred between two divider lines, with gradient fades above and below it. It gives
 * AbstractWheel the vertical axis: the item layout, the item height, the view height, the Y
 * coordinate of touches and the Y velocity. The item height is cached in mItemHeight and cleared
 * when caches are invalidated or the size changes. onMeasure takes the width from the items'
 * natural width unless the width is fixed, and the height from the item height times the visible
 * item count plus padding.
 */
package com.pelvara.design.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A wheel that turns up and down: its items stacked in a column, the current one between two
 * lines in the middle, the ones towards the edges faded out.
 */
public class WheelVerticalView extends AbstractWheel {

    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int DEFAULT_SELECTION_DIVIDER_COLOR = 0xFFDDDDDD;

    /**
     * Zero means not known yet; doItemsLayout and getItemDimension set it, and
     * invalidateItemsLayout(true) clears it.
     */
    private int mItemHeight = 0;
    private final Paint dividerPaint = new Paint();
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dividerPaint.setColor(DEFAULT_SELECTION_DIVIDER_COLOR);
        // dp(1) truncates and can give 0 on a low-density screen (0.75 becomes 0), so the stroke
        // is kept at least 1 pixel.
        dividerPaint.setStrokeWidth(Math.max(1, dp(1)));
        // The fade goes from mostly opaque to clear; the top gradient runs downward and the bottom
        // one upward, so both fade out towards the middle.
        int[] shadow = new int[]{0xEEFFFFFF, 0x99FFFFFF, 0x00FFFFFF};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadow);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadow);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setSelectionDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void createItemsLayout() {
        mItemsLayout = new LinearLayout(getContext());
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected int getItemDimension() {
        // The cached height, once known, wins over any remeasure here.
        if (mItemHeight != 0) {
            return mItemHeight;
        }
        // An unmeasured child reports 0, so the first child with a positive measured height is
        // taken and cached.
        if (mItemsLayout != null && mItemsLayout.getChildCount() > 0) {
            for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
                int height = mItemsLayout.getChildAt(i).getMeasuredHeight();
                if (height > 0) {
                    mItemHeight = height;
                    return mItemHeight;
                }
            }
        }
        // The 40 dp fallback is not cached, so a later call can still pick up a real measured
        // height.
        return dp(DEFAULT_ITEM_HEIGHT_DP);
    }

    @Override
    protected int getBaseDimension() {
        return getHeight();
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float velocityAlongAxis(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    @Override
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            mItemHeight = 0;
        }
        super.invalidateItemsLayout(clearCaches);
    }

    /**
     * Measures the item views at the wheel's width; items with no height of their own get the
     * wheel's item height.
     */
    @Override
    protected void doItemsLayout() {
        int width = getMeasuredWidth();
        // A zero width, which rebuildItemsUnmeasured sets, measures the items unconstrained so
        // they report their natural width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int itemHeight = 0;
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            android.view.View child = mItemsLayout.getChildAt(i);
            // Items without params get full width and wrapped height, so a params object exists
            // when their height is set below.
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The tallest item wins: items measured at 30, 42 and 36 px all become 42 px.
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        if (itemHeight == 0) {
            itemHeight = dp(DEFAULT_ITEM_HEIGHT_DP);
        }
        mItemHeight = itemHeight;
        // every item takes the same height, blank ones included
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            mItemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
        }
        // The column is measured again now that all heights match and is laid out at the origin;
        // onDraw translates it into place.
        mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // measure the items without a width first to learn their natural size
        int width = widthSize;
        // With an EXACTLY width, widthSize is used as given.
        if (widthMode != MeasureSpec.EXACTLY) {
            int natural = 0;
            if (itemsCount() > 0) {
                // The item layout may not exist yet when measuring comes before anything else
                // creates it.
                if (mItemsLayout == null) {
                    createItemsLayout();
                }
                rebuildItemsUnmeasured();
                natural = mItemsLayout.getMeasuredWidth();
            }
            natural += getPaddingLeft() + getPaddingRight();
            natural = Math.max(natural, getSuggestedMinimumWidth());
            // AT_MOST caps the natural width and UNSPECIFIED takes it as is: 120 px of items plus
            // 16 px padding gives 136, capped to 100 under AT_MOST 100.
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(natural, widthSize) : natural;
        }
        // The width is set before rebuildItems so that items are measured at the final width; the
        // height of 0 is replaced below.
        setMeasuredDimension(width, 0);
        if (itemsCount() > 0) {
            rebuildItems();
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // At 2x density the 40 dp fallback is 80 px, so 5 visible items with no padding ask
            // for 400 px.
            height = getItemDimension() * mVisibleItems + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Zeroes the measured width while rebuildItems runs, so any item layout done meanwhile
     * measures items unconstrained (see doItemsLayout), then restores the width.
     */
    private void rebuildItemsUnmeasured() {
        int saved = getMeasuredWidth();
        setMeasuredDimension(0, getMeasuredHeight());
        rebuildItems();
        setMeasuredDimension(saved, getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size can change item measurements, so the cached item height is dropped.
        invalidateItemsLayout(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() == 0) {
            return;
        }
        rebuildItems();
        int itemHeight = getItemDimension();
        int height = getHeight();
        // The current item's top inside the column, counted from the first item the layout holds.
        int currentTopInLayout = (mCurrentItemIdx - mFirstItemIdx) * itemHeight;
        // Puts the current item's top at the centre slot, shifted by the scroll offset: height
        // 400, item 80, current 5, first 3, offset 0 gives 160 - 160 = 0, so the current item
        // lands at 160 to 240.
        int top = (height - itemHeight) / 2 + mScrollingOffset - currentTopInLayout;

        canvas.save();
        // Items of the column outside the view are cut off.
        canvas.clipRect(0, 0, getWidth(), height);
        canvas.translate(getPaddingLeft(), top);
        mItemsLayout.draw(canvas);
        canvas.restore();

        // fade towards the edges
        int shadowHeight = (height - itemHeight) / 2;
        // The fades fill the space above and below the centre slot and are skipped when the view
        // is no taller than one item.
        if (shadowHeight > 0) {
            topShadow.setBounds(new Rect(0, 0, getWidth(), shadowHeight));
            topShadow.draw(canvas);
            bottomShadow.setBounds(new Rect(0, height - shadowHeight, getWidth(), height));
            bottomShadow.draw(canvas);
        }

        // the two lines round the current item
        float lineTop = (height - itemHeight) / 2f;
        float lineBottom = lineTop + itemHeight;
        // The lines are drawn after the fades, so the fades do not dim them.
        canvas.drawLine(0, lineTop, getWidth(), lineTop, dividerPaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, dividerPaint);
    }
}
