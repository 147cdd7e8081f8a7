/*
 * Keeps a horizontal row of text tabs in step with a ViewPager. setViewPager must come first
 * because it subscribes to page changes and builds the tabs; until then notifyDataSetChanged does
 * nothing. While a page is dragged, the scroll callback records the position and offset and
 * redraws, so onDraw slides the underline between two tabs. When a page is selected, the tab
 * colours change and the row scrolls to that tab.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page titled by the adapter's page title, the current one
 * underlined and scrolled into view; a tap on a tab turns to its page. Call
 * {@link #notifyDataSetChanged()} when the pages changed (a cascade level was added).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page, in page order, so a child's index is its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private int currentPosition;
    /**
     * How far, from 0 to 1, the pager has moved from currentPosition towards the next page.
     */
    private float currentOffset;
    private final int selectedColor = Color.parseColor("#289bf0");
    private final int normalColor = Color.parseColor("#333333");

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The tab row stretches to fill the strip when its tabs are narrower than the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(selectedColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            // An adapter is required because the tabs are built from its count and page titles.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of what is showing, so a drag in either
                // direction blends between position and position + 1.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                updateTabStyles();
                scrollToChild(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
        // The scroll waits for a posted run because the new tabs have no left edge until they are
        // laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition);
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            // The colour follows pager.getCurrentItem() rather than currentPosition, so it changes
            // only on a selection or a rebuild, never during a drag.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == pager.getCurrentItem() ? selectedColor : normalColor);
            }
        }
    }

    private void scrollToChild(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab stands 40 dp in from the left edge, or to the start when the tab
            // is nearer than that.
            smoothScrollTo(Math.max(0, tab.getLeft() - dp(40)), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0F && next != null) {
            // Both edges are blended linearly. With the tab at 0 to 100 px, the next tab at 100 to
            // 180 px and an offset of 0.25, left is 25 and right is 120.
            left = currentOffset * next.getLeft() + (1F - currentOffset) * left;
            right = currentOffset * next.getRight() + (1F - currentOffset) * right;
        }
        int height = getHeight();
        // The underline is 2 dp high along the bottom and inset 8 dp from each tab edge; the
        // canvas is in content coordinates, so tab bounds need no scroll adjustment.
        canvas.drawRect(left + dp(8), height - dp(2), right - dp(8), height, indicatorPaint);
    }
}
