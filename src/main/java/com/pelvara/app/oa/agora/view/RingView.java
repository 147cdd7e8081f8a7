/*
 * Draws a colored ring of configurable width around an inner radius, with a thin white circle on
 * each side. Attribute entries are read by index: 2 is the ring color (default black), 1 is the
 * ring width (default 4 dp) and 0 is the inner radius (default 80 dp).
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class RingView extends View {

    private Paint paint = new Paint();
    int ringColor;
    float ringWidth;
    float innerCircleRadius;


    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingView);
        ringColor = a.getColor(2, getResources().getColor(R.color.color_black));
        ringWidth = a.getDimension(1, Utils.dpToPx(4));
        innerCircleRadius = a.getDimension(0, Utils.dpToPx(80));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width serves as both the x and the y of the center, so the drawing is centered
        // only in a square view.
        int x = getWidth() / 2;

        paint.setColor(getResources().getColor(R.color.color_white));
        paint.setStrokeWidth(2);
        canvas.drawCircle(x, x, innerCircleRadius, paint);

        paint.setColor(ringColor);
        paint.setStrokeWidth(ringWidth);
        // With radius 80 and ring width 4, the inner white line covers 79–81 and the ring,
        // centered at 83, covers 81–85. The outer white line at 84 covers 83–85 and is drawn last,
        // so it lies over the ring's outer half.
        canvas.drawCircle(x, x, innerCircleRadius + 1 + ringWidth / 2, paint);

        paint.setColor(getResources().getColor(R.color.color_white));
        paint.setStrokeWidth(2);
        canvas.drawCircle(x, x, innerCircleRadius + ringWidth, paint);
        super.onDraw(canvas);
    }
}
