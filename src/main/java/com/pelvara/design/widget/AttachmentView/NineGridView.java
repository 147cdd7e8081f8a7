/*
 * Shows up to maxImageSize images from a NineGridViewAdapter as square cells in a grid. setAdapter
 * works out rowCount, adds or drops cells taken from the position cache in getImageView, and
 * passes each thumbnail URL to the single static NineGridImageLoader. onMeasure then sizes the
 * cells from the width and rowCount, and onLayout places them. rowCount is set only in setAdapter
 * and only read while measuring. A tap on a cell goes to the click listener if one is set,
 * otherwise to the adapter.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of a {@link NineGridViewAdapter} in a grid of square cells: one image on its
 * own, four in two rows of two, otherwise rows of {@link #setColumnCount(int) columnCount}; at
 * most {@link #setMaxSize(int) maxSize} cells, the last of which tells how many more there are.
 */
public class NineGridView extends ViewGroup {

    /**
     * Shared by every NineGridView in the process: a loader set here applies to all grids, and if
     * none is set getImageLoader creates the default one on first use.
     */
    private static NineGridImageLoader mImageLoader;

    private int columnCount = 3;
    private int maxImageSize = 9;
    private int gridSpacing;
    private int singleImageSize;
    /**
     * Rows needed for the images now shown; setAdapter writes it and onMeasure uses it for the
     * height.
     */
    private int rowCount;
    /**
     * Cell side in pixels, worked out in onMeasure and read by onLayout; the cells are square, so
     * gridHeight equals it.
     */
    private int gridWidth;
    private int gridHeight;

    /**
     * Cells kept by position across setAdapter calls, so each position keeps one ImageView and the
     * click listener bound to that position.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    /**
     * Copy of the list last shown; setAdapter compares its size with the new list to decide how
     * many cells to add or remove.
     */
    private List<ImageInfo> mImageInfo = new ArrayList<>();
    private NineGridViewAdapter mAdapter;
    private ImageItemClickListener imageItemClickListener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridSpacing = dp(3);
        singleImageSize = dp(250);
    }

    /**
     * Converts dp to pixels for this display, and the cast drops the fraction: 3dp at density 2.75
     * is 8.25, giving 8.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface ImageItemClickListener {
        void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo);
    }

    public static void setImageLoader(NineGridImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public static NineGridImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new NineGridImageLoader();
        }
        return mImageLoader;
    }

    public void setOnImageItemClickListener(ImageItemClickListener listener) {
        this.imageItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        // The shown count is capped, so 12 images with maxImageSize 9 are measured as 9 cells.
        int count = mImageInfo == null ? 0 : Math.min(mImageInfo.size(), maxImageSize);
        if (count > 0) {
            if (count == 1) {
                // A lone image keeps its own size but never exceeds the room: at density 3, 250dp
                // is 750px, which fits in a 1080px width, so the cell is 750.
                gridWidth = singleImageSize > totalWidth ? totalWidth : singleImageSize;
                gridHeight = gridWidth;
            } else {
                // Cells share the width after the gaps: with 1080px, 3 columns and a 9px gap,
                // (1080 - 18) / 3 gives 354.
                gridWidth = gridHeight = (totalWidth - gridSpacing * (columnCount - 1)) / columnCount;
            }
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            if (count == 1) {
                width = gridWidth + getPaddingLeft() + getPaddingRight();
            }
            // With 354px cells, 2 rows and a 9px gap, the height is 354 * 2 + 9 = 717 plus the
            // vertical padding.
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        // Every child is measured at exactly the cell size, so a cell's own layout params never
        // change its size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mImageInfo == null) {
            return;
        }
        int childrenCount = Math.min(getChildCount(), Math.min(mImageInfo.size(), maxImageSize));
        // Four images use two columns, matching the two rows setAdapter gave them; i = 3 falls in
        // row 1, column 1.
        int columns = childrenCount == 4 && columnCount >= 3 ? 2 : columnCount;
        for (int i = 0; i < childrenCount; i++) {
            ImageView childrenView = (ImageView) getChildAt(i);
            int rowNum = i / columns;
            int columnNum = i % columns;
            // Each step across adds one cell and one gap: column 1 with 354px cells and 9px gaps
            // starts at 363 plus the left padding.
            int left = (gridWidth + gridSpacing) * columnNum + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * rowNum + getPaddingTop();
            childrenView.layout(left, top, left + gridWidth, top + gridHeight);
        }
    }

    /**
     * Shows the images the adapter holds.
     */
    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        // With no adapter or an empty list the grid clears its cells and its stored list and
        // hides, so a later setAdapter starts again from the first-fill path.
        List<ImageInfo> imageInfo = adapter == null ? null : adapter.getImageInfo();
        if (imageInfo == null || imageInfo.isEmpty()) {
            mImageInfo = new ArrayList<>();
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        int imageCount = Math.min(imageInfo.size(), maxImageSize);
        // Four images sit in two rows of two.
        int columns = columnCount;
        // Rounds up: 7 images in 3 columns give 2 full rows plus 1, so 3 rows.
        rowCount = imageCount / columns + (imageCount % columns == 0 ? 0 : 1);
        if (imageCount == 4 && columns >= 3) {
            rowCount = 2;
        }
        if (imageCount == 1) {
            rowCount = 1;
        }

        // Nothing shown yet, so one cell is added for each image in order.
        if (mImageInfo == null || mImageInfo.isEmpty()) {
            for (int i = 0; i < imageCount; i++) {
                ImageView iv = getImageView(i);
                if (iv == null) {
                    return;
                }
                addView(iv, generateDefaultLayoutParams());
            }
        } else {
            int oldViewCount = Math.min(mImageInfo.size(), maxImageSize);
            int newViewCount = imageCount;
            // Going from 9 images to 5 removes the cells at positions 5 to 8 and keeps the first
            // five with their listeners.
            if (oldViewCount > newViewCount) {
                removeViews(newViewCount, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                // Only the missing positions are added, after the cells that stay.
                for (int i = oldViewCount; i < newViewCount; i++) {
                    ImageView iv = getImageView(i);
                    if (iv == null) {
                        return;
                    }
                    addView(iv, generateDefaultLayoutParams());
                }
            }
        }
        // Only as many cells as images: drop any left over from an earlier adapter.
        while (getChildCount() > imageCount) {
            removeViewAt(getChildCount() - 1);
        }
        // Kept as a copy, so later changes to the adapter's own list do not alter the size
        // compared on the next call.
        mImageInfo = new ArrayList<>(imageInfo);
        for (int i = 0; i < imageCount; i++) {
            ImageView cell = (ImageView) getChildAt(i);
            getImageLoader().onDisplayImage(getContext(), cell, imageInfo.get(i).getThumbnailUrl());
            if (cell instanceof NineGridViewWrapper) {
                // Only the last cell shows the count of hidden images: 12 images with 9 shown give
                // it 3, and every other cell gets 0.
                int more = i == imageCount - 1 ? imageInfo.size() - imageCount : 0;
                ((NineGridViewWrapper) cell).setMoreNum(more);
            }
        }
        // rowCount and the cells may have changed, so the grid has to be measured again.
        requestLayout();
    }

    public NineGridViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * @return the cell of this position, made once and kept
     */
    private ImageView getImageView(final int position) {
        ImageView imageView;
        // A position is built once; later calls return the same view, whichever adapter is set by
        // then.
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = mAdapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read at tap time, so the index refers to the images now shown
                    // and not to those present when the cell was made.
                    List<ImageInfo> infos = mAdapter == null ? mImageInfo : mAdapter.getImageInfo();
                    if (imageItemClickListener != null) {
                        imageItemClickListener.onImageItemClick(getContext(), NineGridView.this, position, infos);
                    } else if (mAdapter != null) {
                        mAdapter.onImageItemClick(getContext(), NineGridView.this, position, infos);
                    }
                }
            });
            imageViews.add(imageView);
        }
        // addView needs a view with no parent, so a cell still held by another group is taken out
        // of it first.
        if (imageView.getParent() instanceof ViewGroup && imageView.getParent() != this) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // A cell already in this grid is removed too, so that the caller's addView puts it back at
        // the end in position order.
        if (imageView.getParent() == this) {
            removeView(imageView);
        }
        return imageView;
    }

    /** @param spacing the space between cells, in pixels */
    public void setGridSpacing(int spacing) {
        gridSpacing = spacing;
        requestLayout();
    }

    /** @param maxSize the largest number of cells shown */
    public void setMaxSize(int maxSize) {
        maxImageSize = maxSize;
    }

    public int getMaxSize() {
        return maxImageSize;
    }

    public void setColumnCount(int columnCount) {
        // Kept at least 1, so the divisions and the modulo by columnCount never divide by zero.
        this.columnCount = Math.max(1, columnCount);
        requestLayout();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** @param maxImageSize the side of a single image shown on its own, in pixels */
    public void setSingleImageSize(int maxImageSize) {
        singleImageSize = maxImageSize;
    }

    /** Cell that can tell how many images are not shown; adapters may make their cells of it. */
    public interface NineGridViewWrapper {
        /**
         * Called by setAdapter on every cell of this type: the last cell gets the number of images
         * not shown, and every other cell gets 0.
         */
        void setMoreNum(int moreNum);
    }
}
