package com.pelvara.design.widget.iconview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * TextView whose text and side icons stand together in its middle (mode
 * {@link #MODE_CENTER}, the default) rather than the icons at its edges (mode
 * {@link #MODE_EDGE}, a plain TextView). Icons set without bounds get their own size.
 */
public class IconCompoundText extends AppCompatTextView {

    /** Text and icons centred together. */
    public static final int MODE_CENTER = 0;
    /** Icons at the view's edges, the text centred between them. */
    public static final int MODE_EDGE = 1;

    private int drawableMode = MODE_CENTER;

    public IconCompoundText(Context context) {
        this(context, null);
    }

    public IconCompoundText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconCompoundText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMode();
    }

    /**
     * @param mode {@link #MODE_CENTER} or {@link #MODE_EDGE}
     */
    public void setDrawableMode(int mode) {
        this.drawableMode = mode;
        applyMode();
        invalidate();
    }

    public int getDrawableMode() {
        return drawableMode;
    }

    private void applyMode() {
        if (drawableMode == MODE_CENTER) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        withBounds(left);
        withBounds(top);
        withBounds(right);
        withBounds(bottom);
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private static void withBounds(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawableMode != MODE_CENTER || drawables[1] != null || drawables[3] != null) {
            super.onDraw(canvas);
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        TextPaint paint = getPaint();
        float textWidth = paint.measureText(text);
        int padding = getCompoundDrawablePadding();
        float bodyWidth = textWidth;
        if (drawables[0] != null) {
            bodyWidth += drawables[0].getBounds().width() + padding;
        }
        if (drawables[2] != null) {
            bodyWidth += drawables[2].getBounds().width() + padding;
        }
        float room = getWidth() - getPaddingLeft() - getPaddingRight();
        if (bodyWidth > room) {
            // too long to centre: a plain TextView, text cut at its end
            super.onDraw(canvas);
            return;
        }
        // [left icon] text [right icon], together in the middle
        float x = getPaddingLeft() + (room - bodyWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (drawables[0] != null) {
            x = drawIcon(canvas, drawables[0], x, centerY) + padding;
        }
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, x, centerY - (fm.ascent + fm.descent) / 2f, paint);
        x += textWidth;
        if (drawables[2] != null) {
            drawIcon(canvas, drawables[2], x + padding, centerY);
        }
    }

    private static float drawIcon(Canvas canvas, Drawable icon, float x, float centerY) {
        canvas.save();
        canvas.translate(x - icon.getBounds().left, centerY - icon.getBounds().height() / 2f - icon.getBounds().top);
        icon.draw(canvas);
        canvas.restore();
        return x + icon.getBounds().width();
    }
}
