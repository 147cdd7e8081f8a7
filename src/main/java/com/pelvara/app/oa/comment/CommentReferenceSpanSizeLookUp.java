/*
 * Sets grid spans per row of CommentReferenceAdapter by reading the row type from the adapter's
 * item list. Image rows take one fifth of the spans used by every other row type, so up to five
 * thumbnails share a line.
 */
package com.pelvara.app.oa.comment;

import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;

import java.util.List;

public class CommentReferenceSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

    /**
     * Must be the same list object the adapter returns from getItems, or positions will not match.
     */
    private List<Pair<Integer, Object>> items;

    public CommentReferenceSpanSizeLookUp(List<Pair<Integer, Object>> items) {
        this.items = items;
    }

    @Override
    public int getSpanSize(int position) {
        int viewType = items.get(position).first;
        return getSpanSizeForType(viewType);
    }

    protected int getSpanSizeForType(int viewType) {
        int type = viewType;
        switch (type) {
            case CommentReferenceAdapter.ITEM_ATTACHMENT:
            case CommentReferenceAdapter.ITEM_VIEW_ALL:
            case CommentReferenceAdapter.ITEM_NAME_TIME:
            case CommentReferenceAdapter.ITEM_CONTENT:
                return 100;
            case CommentReferenceAdapter.ITEM_IMAGE:
                return 20;
            default:
                return 100;
        }
    }
}
