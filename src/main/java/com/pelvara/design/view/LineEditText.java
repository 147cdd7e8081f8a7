/*
 * Extends an EditText with an underline and a clear icon. setEditTextDrawable shows the remembered
 * right drawable only while the field is focused and non-empty, and it runs on every text change
 * and focus change. The overridden setCompoundDrawables keeps the last non-null right drawable, so
 * hiding the icon does not lose it. onFocusChanged also switches the underline colour that onDraw
 * paints, and onTouchEvent clears the text when a release lands near the right edge.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义edittext  带有一个删除叉号
 */

public class LineEditText extends AppCompatEditText {
    /**
     * Has no initializer, so a right drawable stored through setCompoundDrawables while the
     * superclass constructor runs is kept. Fields with initializers are reset after super returns.
     */
    private Drawable dRight;
    private Rect rBounds;
    private boolean hasFocused = false;
    /**
     * Underline paint with a 3px stroke; its colour is swapped on each focus change.
     */
    private Paint mPaint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffbfbfbf);
        initEditText();
    }


    private void initEditText() {
        // 初始化时将右边的图片去掉
        setEditTextDrawable();
        // 设置监听，通过监听内容是否为空来动态的设置右边图片的显示与隐藏
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEditTextDrawable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setEditTextDrawable() {
        // hasFocused must already be updated when this runs, which is why onFocusChanged assigns
        // it first.
        if (getText().toString().length() == 0 || !hasFocused) {
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, dRight, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 界面退出的时候清空掉右边图片的边界，保留图片以便重新附加后再次显示
        rBounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        // dRight stays set while the icon is hidden, so this check passes whenever a right
        // drawable was ever supplied.
        if (dRight != null && event.getAction() == MotionEvent.ACTION_UP) {
            rBounds = dRight.getBounds();
            // A tap counts as "clear" when x is within three icon widths of the right edge. For
            // example, width 500 and icon width 40 means x > 380.
            if (x > (getWidth() - rBounds.width() * 3)) {
                setText("");
                // Turning the release into a cancel keeps the superclass from handling it as a
                // completed tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null right drawable is passed through to super but never overwrites dRight.
        if (right != null) {
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocused = focused;
        if (focused) {
            setEditTextDrawable();   // 获取当前焦点需要显示
            mPaint.setColor(0xffffc85a);
            invalidate();
        } else {
            setEditTextDrawable();   // 失去焦点需要隐藏
            mPaint.setColor(0xffbfbfbf);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the line one pixel above the bottom edge, inset one pixel on each side.
        canvas.drawLine(1, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
