package com.pelvara.design.link;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * TextView that takes only the touches on its links: a tap elsewhere goes on to the view it sits
 * in (a list row, say), as if the text had no links.
 */
public class LinkConsumableTextView extends AppCompatTextView {

    public LinkConsumableTextView(Context context) {
        super(context);
    }

    public LinkConsumableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkConsumableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);
        if (getMovementMethod() instanceof TouchableMovementMethod) {
            return TouchableMovementMethod.touched;
        }
        return res;
    }

    @Override
    public boolean hasFocusable() {
        // links must not take the focus from the row around the text
        return false;
    }
}
