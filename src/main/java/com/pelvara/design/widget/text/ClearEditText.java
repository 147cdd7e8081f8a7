/*
 * Adds a clear button to an EditText by using its right compound drawable. It is the drawableRight
 * from the layout, or a drawn grey disc with a cross when none is set. The view listens to its own
 * focus and text changes and shows the button only while it is focused and holds text, so the
 * button's state always comes from those two events. A touch released on the button area empties
 * the text, which in turn hides the button. setOnFocusChangeListener only records the caller's
 * listener, because the view registers itself as the real focus listener and passes each change
 * on.
 */
package com.pelvara.design.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * EditText with a clear button at its right end, shown while it has focus and holds text. A tap on
 * the button empties the text.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept even while hidden, because hiding only takes it out of the right compound slot.
     */
    private Drawable clearDrawable;
    /**
     * A copy of the last focus state, so text changes can tell whether the button may be shown.
     */
    private boolean hasFocus;
    private OnFocusChangeListener outerFocusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The button of the drawableRight of the layout, or a drawn cross.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            // The drawn cross is 18 dp square: 36 px at density 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                    getResources().getDisplayMetrics());
            clearDrawable = new ClearDrawable(size);
        }
        // setCompoundDrawables uses each drawable's bounds as they are, and a drawable with empty
        // bounds would be invisible. Bounds are therefore set to the intrinsic size when missing.
        if (clearDrawable.getBounds().isEmpty()) {
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // The button starts hidden, which also takes a layout drawableRight out of the slot until
        // there is focus and text.
        setClearIconVisible(false);
        // super is used to register this object itself, because the override below only stores the
        // caller's listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Focus changes keep driving the clear button; the caller's listener is told too.
        this.outerFocusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap check runs only while the button is showing, and only on the release, so the
        // press itself still reaches the text field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the button's left edge to the view's right edge, right
            // padding included. At width 600, right padding 24 and a 47 px button, a release at x
            // between 529 and 600 counts.
            boolean touchable = event.getX() > right - clearDrawable.getBounds().width()
                    && event.getX() < getWidth();
            if (touchable) {
                // Emptying the text triggers onTextChanged, which hides the button while focused.
                // Returning true keeps the tap from moving the cursor.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // Gaining focus with text shows the button, and losing focus always hides it.
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Shows or hides the clear button.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes, so the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    public boolean isClearIconVisible() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Text changes update the button only while focused, so text set from code on an unfocused
        // field leaves it hidden.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /** A grey disc with a white cross. */
    private static class ClearDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        ClearDrawable(int size) {
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            // The disc fills the smaller side of the bounds. A 36 px square gives r 18, a 3.6 px
            // stroke and arms of 8.1 px from the centre.
            float r = Math.min(getBounds().width(), getBounds().height()) / 2f;
            // setColor also replaces the paint's alpha, so the alpha from setAlpha is saved here
            // and applied again after each colour.
            int alpha = paint.getAlpha();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBBBBBB);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(Math.max(1f, r / 5f));
            float d = r * 0.45f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the corners around the disc are left transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
