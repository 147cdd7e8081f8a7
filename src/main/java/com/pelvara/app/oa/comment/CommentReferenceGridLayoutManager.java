package com.pelvara.app.oa.comment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid of the references (pictures, files, links) under a comment. The list sits inside a scrolling
 * page, so the grid never scrolls on its own; the span sizes come from the caller's SpanSizeLookup.
 */
public class CommentReferenceGridLayoutManager extends GridLayoutManager {

    public CommentReferenceGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
