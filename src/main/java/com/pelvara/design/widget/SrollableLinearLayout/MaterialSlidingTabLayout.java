/*
 * Builds one tab per page of a ViewPager's adapter inside a TabStrip, and draws a colored line
 * under the tab of the current page. setViewPager registers an InternalViewPagerListener that
 * passes each scroll step to the strip, which slides the line between tabs, and scrolls the row so
 * the tab stays in view. That listener also relays every event to the listener given through
 * setOnPageChangeListener. setDistributeEvenly only affects tabs built after it is called, so it
 * has to come before setViewPager.
 */
package com.pelvara.design.widget.SrollableLinearLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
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
 * A row of tabs over a ViewPager, one a page with the page's title, a line under the tab of the
 * page shown that follows the pages as they slide. A tap on a tab shows its page.
 */
public class MaterialSlidingTabLayout extends HorizontalScrollView {

    /** Gives the colour of the line under a tab. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Padding on every side of each tab, in dp.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private InternalViewPagerListener internalPageListener;
    /**
     * Read only when tabs are built, in populateTabStrip.
     */
    private boolean distributeEvenly;
    /**
     * Offset in pixels (24dp) that scrollToTab keeps left of the selected tab, so the previous tab
     * stays partly in view.
     */
    private final int titleOffset;

    public MaterialSlidingTabLayout(Context context) {
        this(context, null);
    }

    public MaterialSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, so evenly distributed tabs fill
        // the whole row.
        setFillViewport(true);
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /** @param distributeEvenly true to give every tab the same width, filling the row */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** The listener is told of the pager's page changes through this layout. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are always cleared, so setViewPager(null) leaves an empty row.
        tabStrip.removeAllViews();
        if (this.viewPager != null && internalPageListener != null) {
            // Unhooks the earlier pager, so it no longer moves this row's line.
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            internalPageListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(internalPageListener);
            populateTabStrip();
        }
    }

    public TextView getTabView(int position) {
        return (TextView) tabStrip.getChildAt(position);
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // 16dp at density 2 gives 32px of padding on each side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            // Without an adapter the row stays empty; the listener is already registered.
            return;
        }
        final OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped tab is found by identity among the strip's children, so its index is
                // the page shown.
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            if (distributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share of the strip's width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title == null ? "" : title);
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
            // Only the tab of the current page starts selected; onPageSelected updates this later.
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current tab into view once the row is attached, without a slide offset.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        // Positions outside the tabs, or an empty row, leave the scroll unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest scrolls to its left edge; every other case stops titleOffset
            // short. For example, a tab at 400px with a 48px offset scrolls to 352.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Moves the row along as the page slides: at offset 0.5 on a 200px tab the row is
            // scrolled 100px further.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The line and the row are moved here only while the pager is idle; during a drag or
            // settle, onPageScrolled already moves them step by step.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** The row of tabs and the line under the selected one. */
    private static class TabStrip extends LinearLayout {
        /**
         * Line color used until other colors or a colorizer are set.
         */
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final int indicatorThickness;
        private final int bottomBorderThickness;
        private final Paint indicatorPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer customTabColorizer;
        private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so this is needed for the line and border to
            // be drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            indicatorThickness = (int) (2 * density);
            // At least 1px: at density 1 or 3 the half-density value is 0.5 or 1.5, and both give
            // 1.
            bottomBorderThickness = (int) Math.max(1, density / 2);
            borderPaint.setColor(0x1A000000);
            defaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            this.customTabColorizer = customTabColorizer;
            invalidate();
        }

        void setSelectedIndicatorColors(int... colors) {
            // Clearing the custom colorizer makes the colors given here the ones used.
            customTabColorizer = null;
            defaultTabColorizer.setIndicatorColors(colors);
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultTabColorizer;
            // Draws the line only while the stored position matches an existing tab.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(selectedPosition);
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                    if (color != nextColor) {
                        // Blends from the current color toward the next tab's color as the page
                        // slides.
                        color = blendColors(nextColor, color, selectionOffset);
                    }
                    View nextTitle = getChildAt(selectedPosition + 1);
                    // Slides the line's edges toward the next tab: at offset 0.25, from a 0 to 200
                    // tab toward a 200 to 400 tab, the line runs from 50 to 250.
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }
                indicatorPaint.setColor(color);
                canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
            }
            // Drawn after the line across the full width, so it covers the line's lowest pixels.
            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, borderPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            float inverseRation = 1f - ratio;
            // Each channel is weighted ratio for color1 and 1 - ratio for color2: red 255 against
            // 0 at 0.25 gives 63.
            int a = (int) ((color1 >>> 24) * ratio + (color2 >>> 24) * inverseRation);
            int r = (int) (((color1 >> 16) & 0xFF) * ratio + ((color2 >> 16) & 0xFF) * inverseRation);
            int g = (int) (((color1 >> 8) & 0xFF) * ratio + ((color2 >> 8) & 0xFF) * inverseRation);
            int b = (int) ((color1 & 0xFF) * ratio + (color2 & 0xFF) * inverseRation);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }

        private static class SimpleTabColorizer implements TabColorizer {
            private int[] indicatorColors;

            @Override
            public final int getIndicatorColor(int position) {
                // Colors repeat across tabs: with two colors, tab 3 gets the second one. At least
                // one color must be set, since the position is taken modulo the array length.
                return indicatorColors[position % indicatorColors.length];
            }

            void setIndicatorColors(int... colors) {
                indicatorColors = colors;
            }
        }
    }
}
