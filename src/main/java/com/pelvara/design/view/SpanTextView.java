/*
 * Text view that holds on to its last valid selection. onSelectionChanged records each valid range
 * and puts the recorded range back when the selection is cleared. On API 17 and below, init also
 * turns off selectable text.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

public class SpanTextView extends AppCompatTextView {
    /**
     * Start of the last valid selection, paired with oldSelEnd for its end.
     */
    private int oldSelStart;
    private int oldSelEnd;

    public SpanTextView(Context context) {
        super(context);
        init();
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextIsSelectable(false);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // A cleared selection (-1) is undone by restoring the last valid range, limited to the text
        // length, and super is not notified. Before any valid selection, that range is 0..0.
        if (selStart == -1 || selEnd == -1) {
            CharSequence text = getText();
            if (text instanceof Spannable) {
                int len = text.length();
                // For example, a stored range of 6..9 on text shortened to 4 characters is
                // restored as 4..4.
                Selection.setSelection((Spannable) text, Math.min(oldSelStart, len), Math.min(oldSelEnd, len));
            }
        } else {
            oldSelStart = selStart;
            oldSelEnd = selEnd;
            super.onSelectionChanged(selStart, selEnd);
        }
    }
}
