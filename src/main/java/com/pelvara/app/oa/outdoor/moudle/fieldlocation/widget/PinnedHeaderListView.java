/*
 * Extends ListView with only pass-through constructors and an empty nested
 * PinnedSectionedHeaderAdapter interface, so it behaves exactly like a plain ListView.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    
    public interface PinnedSectionedHeaderAdapter {
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
