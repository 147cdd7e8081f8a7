package com.pelvara.design.widget.listviewfilter;

import android.view.View;

/**
 * The adapter of a {@link com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView}:
 * tells how the pinned section header stands over a row and fills it in.
 */
public interface IPinnedHeader {

    /** The header is not shown. */
    int PINNED_HEADER_GONE = 0;
    /** The header is shown at the top of the list. */
    int PINNED_HEADER_VISIBLE = 1;
    /** The row is the last of its section: the next section pushes the header up. */
    int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * @return {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
     * {@link #PINNED_HEADER_PUSHED_UP} for the first row shown
     */
    int getPinnedHeaderState(int position);

    /** Shows in header the title of the section of the row at position. */
    void configurePinnedHeader(View header, int position);
}
