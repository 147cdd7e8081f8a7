/*
 * Keeps its own copy of the items, replaced on each call to onCollectionLoaded, and uses their
 * tags to find where groups start. getItemOffsets reserves a title-high gap above each group's
 * first row. onDraw paints a grey band with the tag into that gap, and the rows are drawn over the
 * rest. Both steps read the same copy, so it has to match the adapter's order and size.
 */
package com.pelvara.app.oa.networkdisk.view.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Draws a group title (the item's tag, e.g. "下载中", "已完成") above the first item of each run
 * of items with the same tag. Follows the list through onCollectionLoaded.
 */
public class GroupedTitleItemDecoration<T extends Tag> extends RecyclerView.ItemDecoration
        implements RecyclerViewDataSourceChangeObserver<T> {

    private final List<T> items = new ArrayList<>();
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showGroupTitle = true;
    /**
     * -1 means not measured yet. measure sets it to 30 dp, and the text size to 13 sp, once, using
     * the first view it sees.
     */
    private int titleHeight = -1;

    public GroupedTitleItemDecoration(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#999999"));
    }

    public void setShowGroupTitle(boolean showGroupTitle) {
        this.showGroupTitle = showGroupTitle;
    }

    @Override
    public void onCollectionLoaded(Collection<T> collection) {
        items.clear();
        if (collection != null) {
            items.addAll(collection);
        }
    }

    private void measure(View view) {
        if (titleHeight < 0) {
            titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, view.getResources().getDisplayMetrics());
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, view.getResources().getDisplayMetrics()));
        }
    }

    private String tagAt(int position) {
        // Also covers RecyclerView.NO_POSITION (-1) for views being removed, and a copy shorter
        // than the adapter.
        if (position < 0 || position >= items.size() || items.get(position) == null) {
            return null;
        }
        return items.get(position).getTag();
    }

    /** The position starts a group: its tag differs from the item before. */
    private boolean isGroupStart(int position) {
        String tag = tagAt(position);
        // For tags A, A, B, B, A, groups start at positions 0, 2 and 4. An empty or null tag never
        // starts a group, but a tag following one does.
        return !TextUtils.isEmpty(tag) && (position == 0 || !TextUtils.equals(tag, tagAt(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        measure(view);
        int position = parent.getChildAdapterPosition(view);
        if (showGroupTitle && isGroupStart(position)) {
            // Only the top offset is set, which pushes the row down by titleHeight to make room
            // for the band.
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!showGroupTitle) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isGroupStart(position)) {
                continue;
            }
            measure(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band ends at the top of the child's margin box and reaches titleHeight upward
            // into the gap reserved by getItemOffsets.
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - titleHeight;
            c.drawRect(left, top, right, bottom, backgroundPaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // metrics.top is negative, so this centres the text. With titleHeight 60, top -30 and
            // bottom 8, the baseline sits 41 below the band's top, and the glyphs span 11 to 49,
            // centred on 30.
            float baseline = top + (titleHeight - metrics.bottom - metrics.top) / 2f;
            c.drawText(tagAt(position), left + titleHeight / 2f, baseline, textPaint);
        }
    }
}
