/*
 * A text view that toggles between single-line and multi-line display on each btnOnClick and
 * returns the new state, where true means collapsed to one line.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ExpandableTextView extends AppCompatTextView{
    private boolean trim = true;
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean btnOnClick(){

        trim = !trim;
        setSingleLine(trim);
        return trim;
    }
}
