/*
 * Draws circleCount dots in a centred row and fills the dot at currentItem with the selected
 * paint. Once linked through setViewPager, it repaints on each page selection. If no count was
 * set, it takes the count from the pager's adapter. The count and radius change the measured size,
 * so their setters request a layout as well as a redraw.
 */
package com.pelvara.design.view.pagerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one a page, the dot of the current page filled in a stronger colour.
 */
public class CirclePagerIndicator extends View {

    private int circleCount;
    private int currentItem;
    private float radius;
    private float spacing;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    /**
     * Kept in a field so the same listener object can be removed when another pager is set.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public CirclePagerIndicator(Context context) {
        this(context, null);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // The gap between dots is fixed here at three radii and does not follow later setRadius
        // calls.
        spacing = radius * 3;
        normalPaint.setColor(0xFFCCCCCC);
        normalPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(0xFF666666);
        selectedPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Follows the pages of this pager.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            // A count set earlier by hand wins; only a zero count is filled in from the adapter.
            if (viewPager.getAdapter() != null && circleCount == 0) {
                setCircleCount(viewPager.getAdapter().getCount());
            }
            setCurrentItem(viewPager.getCurrentItem());
        }
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = Math.max(0, circleCount);
        // Shrinking the count moves the selection to the last dot, or to 0 when there are none.
        if (currentItem >= this.circleCount) {
            currentItem = Math.max(0, this.circleCount - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setNormalColor(int color) {
        normalPaint.setColor(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with radius 3 dp, spacing 9 dp and 4 dots: 4 * 6 + 3 * 9 = 51 dp wide and 6 dp
        // tall, each plus padding. A count of 0 gives width from padding alone.
        int width = (int) (circleCount * radius * 2 + Math.max(0, circleCount - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleCount <= 0) {
            return;
        }
        float total = circleCount * radius * 2 + (circleCount - 1) * spacing;
        // Centres the row within the padding, so a view wider than the row leaves equal space at
        // both ends.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < circleCount; i++) {
            // Dot i's centre sits one radius in from the row's start, plus i steps of one diameter
            // and one gap each.
            float cx = left + radius + i * (radius * 2 + spacing);
            canvas.drawCircle(cx, cy, radius, i == currentItem ? selectedPaint : normalPaint);
        }
    }
}
