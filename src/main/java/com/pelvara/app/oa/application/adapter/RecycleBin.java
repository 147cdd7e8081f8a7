package com.pelvara.app.oa.application.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Per-type piles of detached page views, keyed by position, for reuse by RecyclingPagerAdapter.
 */
public class RecycleBin {
    private int viewTypeCount;
    private SparseArray<View>[] scrapViewsByType;

    private View[] activeViews = new View[0];
    private int[] activeViewPositions = new int[0];
    private SparseArray<View> defaultScrapViews;

    /**
     * Sets the type count for scrap views
     *
     * @param viewTypeCount   The number of view types to store
     */
    public void setViewTypeCount(int viewTypeCount) {
        // Must run before any get or add, since the piles are null until then.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViewsByType = (SparseArray<View>[]) new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViewsByType[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        // With a single type, defaultScrapViews is the same pile as type 0.
        defaultScrapViews = scrapViewsByType[0];
        this.scrapViewsByType = scrapViewsByType;
    }

    /**
     * Get a view that can be used by viewPager. If no suitable view is available, null
     * is returned and the adapter will have to construct the needed views.
     *
     * @param position  Logical position of the view to retrieve
     * @param viewType  The type of the view to retrieve
     * @return a view that can be used by the adapter, if one is available; null otherwise
     */
    public View getScrapView(int position, int viewType) {

        // With one type, viewType is ignored. An out-of-range type yields null instead of
        // throwing.
        View result =
                viewTypeCount == 1 ?
                        retrieveFromScrap(defaultScrapViews, position) :
                        ((viewType >= 0) && (viewType < scrapViewsByType.length) ?
                                retrieveFromScrap(scrapViewsByType[viewType], position) : null);

        return result;
    }
    /**
     * Puts a view into the list of scrap views.
     *
     * @param scrap The view to add
     * @param position the position of the view
     * @param viewType The type of the view being added.
     */
    @SuppressLint("NewApi")
    void addScrapView(View scrap, int position, int viewType) {

        // put replaces any view already stored at the same position.
        if (viewTypeCount == 1) {
            defaultScrapViews.put(position, scrap);
        } else {
            // There is no bounds check here, so a viewType outside the array throws.
            scrapViewsByType[viewType].put(position, scrap);
        }

        // setAccessibilityDelegate exists from API 14 on. Clearing it keeps a recycled view from
        // carrying the previous page's delegate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }

    }

    /**
     * Move all views remaining in activeViews to scrapViews.
     */
    @SuppressLint("NewApi")
    void moveActiveToScrap() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewPositions = this.activeViewPositions;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = defaultScrapViews;

        // Every slot is emptied even when its view is skipped, so no view remains active after
        // this call.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                final int whichScrap = activeViewPositions[i];

                activeViews[i] = null;
                activeViewPositions[i] = -1;

                // Negative types, such as AdapterView.ITEM_VIEW_TYPE_IGNORE, are dropped rather
                // than scrapped.
                if (!isValidViewType(whichScrap)) {
                    // Do not move views that should be ignored
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = scrapViewsByType[whichScrap];
                }
                // The scrap key is the slot index i.
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }

            }
        }

        trimScrapViews();
    }

    /**
     * Makes sure that the size of scrapViews does not exceed the size of activeViews.
     * (This can happen if an adapter does not recycle its views).
     */
    private void trimScrapViews() {
        final int activeViewCount = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViewsByType = this.scrapViewsByType;

        for (int i = 0; i < viewTypeCount; ++i) {
            final SparseArray<View> scrapPile = scrapViewsByType[i];
            // Each pile is capped at activeViews.length; e.g. 5 scraps with 3 active views removes
            // 2. With an empty array, every pile is cleared.
            int extras = scrapPile.size() - activeViewCount;
            // Remove the excess views from the end of the pile
            int lastIndex = scrapPile.size() - 1;
            // SparseArray keeps keys sorted, so the highest positions are removed first.
            for (int j = 0; j < extras; j++, lastIndex--) {
                scrapPile.remove(scrapPile.keyAt(lastIndex));
            }
        }
    }

    /**
     * @return A view from the ScrapViews collection. These are unordered.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        final int size = scrapViews.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                // An exact position match is preferred, so a page tends to get its own earlier
                // view back.
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            // if there is not exactly position, return the latest
            View result = scrapViews.valueAt(size - 1);
            scrapViews.remove(scrapViews.keyAt(size - 1));

            return (result);
        } else {
            return (null);
        }
    }

    protected boolean isValidViewType(int viewType) {
        return viewType >= 0;
    }
}
