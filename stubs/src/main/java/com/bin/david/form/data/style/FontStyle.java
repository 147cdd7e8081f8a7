// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Text size, colour and alignment applied to a paint before drawing.
package com.bin.david.form.data.style;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

public class FontStyle {
    private int textSize;
    private int textColor = Color.parseColor("#333333");
    private Paint.Align align = Paint.Align.CENTER;

    public FontStyle() {
        textSize = (int) (13 * Resources.getSystem().getDisplayMetrics().scaledDensity);
        if (textSize <= 0) {
            textSize = 13;
        }
    }

    public FontStyle(int textSizePx, int textColor) {
        this.textSize = textSizePx;
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public FontStyle setTextSize(int textSizePx) {
        textSize = textSizePx;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public FontStyle setTextColor(int color) {
        textColor = color;
        return this;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public FontStyle setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    /** Puts this style's size, colour and alignment on the paint. */
    public void fillPaint(Paint paint) {
        paint.setColor(textColor);
        paint.setTextAlign(align);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
    }
}
