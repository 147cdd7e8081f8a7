// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, not Maven Central).
// Unit conversions and small text and angle helpers used by the charts.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {
    public static final float FDEG2RAD = (float) (Math.PI / 180.0);

    private static float density = -1f;

    private Utils() {
    }

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    private static float density() {
        if (density <= 0f) {
            float d = Resources.getSystem().getDisplayMetrics().density;
            density = d > 0f ? d : 1f;
        }
        return density;
    }

    /**
     * When init was never called, this stub converts with the system density, or 1 if that is not
     * positive; MPAndroidChart logs an error in that case and returns the dp value unchanged.
     */
    public static float convertDpToPixel(float dp) {
        return dp * density();
    }

    public static float convertPixelsToDp(float px) {
        return px / density();
    }

    public static int calcTextWidth(Paint paint, String text) {
        return text == null ? 0 : (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        if (text == null) {
            return 0;
        }
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics m = paint.getFontMetrics();
        return m.descent - m.ascent;
    }

    /** Brings any angle into [0, 360). */
    public static float getNormalizedAngle(float angle) {
        float a = angle % 360f;
        if (a < 0f) {
            a += 360f;
        }
        return a;
    }

    /** Rounds a positive number to one significant digit of its magnitude, e.g. 0.0347 to 0.03. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0f;
        }
        double d = Math.ceil(Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        double magnitude = Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return (float) (shifted / magnitude);
    }

    /** Number of decimals needed to show values spaced by the given step. */
    public static int getDecimals(float step) {
        float i = roundToNextSignificant(step);
        if (Float.isInfinite(i) || i <= 0f || i >= 1f) {
            return 0;
        }
        // MPAndroidChart adds 2 to this count; this stub does not, and it gives 0 for any step of
        // 1 or more. For example, a step of 0.25 rounds to 0.3 and gives 1.
        return (int) Math.ceil(-Math.log10(i));
    }

    public static MPPointF getPosition(MPPointF center, float dist, float angle) {
        return new MPPointF((float) (center.x + dist * Math.cos(Math.toRadians(angle))),
                (float) (center.y + dist * Math.sin(Math.toRadians(angle))));
    }
}
