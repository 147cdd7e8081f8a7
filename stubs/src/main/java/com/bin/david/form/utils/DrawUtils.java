// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Measuring and drawing of multi-line cell text.
package com.bin.david.form.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.style.FontStyle;

public final class DrawUtils {
    private DrawUtils() {
    }

    /** Height of one line of text in the style. */
    public static int getTextHeight(FontStyle style, Paint paint) {
        style.fillPaint(paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /** Width of the widest line. */
    public static int getMultiTextWidth(Paint paint, String[] values) {
        int max = 0;
        if (values == null) {
            return 0;
        }
        for (String v : values) {
            if (v != null) {
                max = Math.max(max, (int) Math.ceil(paint.measureText(v)));
            }
        }
        return max;
    }

    /** Height of all lines together. */
    public static int getMultiTextHeight(Paint paint, String[] values) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int line = (int) Math.ceil(fm.descent - fm.ascent);
        return line * (values == null ? 1 : Math.max(1, values.length));
    }

    /** Draws the lines centred as a block in the rect, each aligned by the paint's alignment. */
    public static void drawMultiText(Canvas canvas, Paint paint, Rect rect, String[] values) {
        if (values == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float line = fm.descent - fm.ascent;
        float top = rect.centerY() - line * values.length / 2f;
        float x;
        switch (paint.getTextAlign()) {
            case LEFT:
                x = rect.left;
                break;
            case RIGHT:
                x = rect.right;
                break;
            default:
                x = rect.centerX();
                break;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                canvas.drawText(values[i], x, top + i * line - fm.ascent, paint);
            }
        }
    }
}
