package com.pelvara.design.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that makes the clickable spans of a text react to taps: a span is pressed on
 * touch, clicked when the finger lifts on it, released when the finger leaves it. Whether the
 * last touch fell on a span is kept in {@link #touched}.
 */
public class TouchableMovementMethod extends LinkMovementMethod {

    private static TouchableMovementMethod sInstance;

    /** True while the touch under way fell on a span. */
    public static boolean touched = false;

    private ClickableSpan pressedSpan;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new TouchableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(textView, spannable, event);
            if (pressedSpan != null) {
                setTouched(pressedSpan, true);
                touched = true;
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
                textView.invalidate();
            } else {
                touched = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            ClickableSpan span = getPressedSpan(textView, spannable, event);
            if (pressedSpan != null && span != pressedSpan) {
                setTouched(pressedSpan, false);
                pressedSpan = null;
                touched = false;
                Selection.removeSelection(spannable);
                textView.invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pressedSpan != null) {
                ClickableSpan span = getPressedSpan(textView, spannable, event);
                setTouched(pressedSpan, false);
                if (span == pressedSpan) {
                    pressedSpan.onClick(textView);
                    touched = true;
                }
                textView.invalidate();
            } else {
                touched = false;
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (pressedSpan != null) {
                setTouched(pressedSpan, false);
                textView.invalidate();
            }
            pressedSpan = null;
            touched = false;
            Selection.removeSelection(spannable);
        }
        return true;
    }

    private static void setTouched(ClickableSpan span, boolean touched) {
        if (span instanceof TouchableSpan) {
            ((TouchableSpan) span).setTouched(touched);
        }
    }

    /**
     * @return the clickable span under the event, or null
     */
    private ClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = spannable.getSpans(off, off, ClickableSpan.class);
        for (ClickableSpan span : spans) {
            // the character under the finger must lie inside the span, not just touch its end
            if (off >= spannable.getSpanStart(span) && off < spannable.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }
}
