/*
 * Text view whose whole drawing is clipped to a rounded rectangle and then outlined. The
 * constructor turns the dp defaults into pixels, reads the uniform radius, and lets each
 * per-corner attribute override its pair in arrayRadius. It then configures the stroke paint. draw
 * rebuilds the path from the canvas size on every pass, using it first as a clip and then as the
 * outline.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelvara.lib.design.R;

/**
 * TextView 圆角控件
 *
 */

public class RoundCornerTextView extends AppCompatTextView {

    /**
     * Given in dp and converted to pixels in the constructor: at density 2, 10 becomes 20.
     */
    private float cornerRadius = 10;        // 统一设置所有的角为相同的弧度
    private float topLeftRadius = 0;        // 左上角的弧度
    private float topRightRadius = 0;       // 右上角的弧度
    private float bottomLeftRadius = 0;     // 左下角的弧度
    private float bottomRightRadius = 0;    // 右下角的弧度
    /**
     * Android paints a stroke of width 0 as a one-pixel hairline, so a border is still drawn with
     * this default.
     */
    private float stokeWidth = 0;           // 边框的宽度
    private int stokeColor = 0xffffffff;    // 边框的颜色

    private Path path;
    private RectF rectF;
    private Paint paint;
    /**
     * Holds an x and a y radius per corner, in the order Path.addRoundRect expects: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] arrayRadius = new float[]{
            0, 0,   // 左上角x,y
            0, 0,   // 右上角x,y
            0, 0,   // 右下角x,y
            0, 0    // 左下角x,y
    };

    public RoundCornerTextView(Context context) {
        this(context, null);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 默认值以dp为单位，转换为px
        Resources mResources = getResources();
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
                mResources.getDisplayMetrics());

        topLeftRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topLeftRadius,
                mResources.getDisplayMetrics());

        topRightRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topRightRadius,
                mResources.getDisplayMetrics());

        bottomLeftRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomLeftRadius,
                mResources.getDisplayMetrics());

        bottomRightRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottomRightRadius, mResources.getDisplayMetrics());

        stokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stokeWidth,
                mResources.getDisplayMetrics());

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundCornerTextView,
                defStyleAttr, 0);

        cornerRadius = a.getDimension(R.styleable.RoundCornerTextView_rct_cornerRadius,
                cornerRadius);
        // Every entry starts at the uniform radius, and the checks below replace only the corners
        // whose attribute is present.
        for (int i = 0, len = arrayRadius.length; i < len; i++)
            arrayRadius[i] = cornerRadius;

        // 左上角弧度
        if (a.hasValue(R.styleable.RoundCornerTextView_rct_topLeftRadius)) {
            topLeftRadius = a.getDimension(R.styleable.RoundCornerTextView_rct_topLeftRadius,
                    topLeftRadius);
            arrayRadius[0] = topLeftRadius;
            arrayRadius[1] = topLeftRadius;
        }

        // 右上角弧度
        if (a.hasValue(R.styleable.RoundCornerTextView_rct_topRightRadius)) {
            topRightRadius = a.getDimension(R.styleable.RoundCornerTextView_rct_topRightRadius,
                    topRightRadius);
            arrayRadius[2] = topRightRadius;
            arrayRadius[3] = topRightRadius;
        }

        // 右下角弧度
        if (a.hasValue(R.styleable.RoundCornerTextView_rct_bottomRightRadius)) {
            bottomRightRadius = a.getDimension(R.styleable.RoundCornerTextView_rct_bottomRightRadius,
                    bottomRightRadius);
            arrayRadius[4] = bottomRightRadius;
            arrayRadius[5] = bottomRightRadius;
        }

        // 左下角弧度
        if (a.hasValue(R.styleable.RoundCornerTextView_rct_bottomLeftRadius)) {
            bottomLeftRadius = a.getDimension(R.styleable.RoundCornerTextView_rct_bottomLeftRadius,
                    bottomLeftRadius);
            arrayRadius[6] = bottomLeftRadius;
            arrayRadius[7] = bottomLeftRadius;
        }

        // 边框的宽度
        stokeWidth = a.getDimension(R.styleable.RoundCornerTextView_rct_strokeWidth, stokeWidth);

        // 边框的颜色
        stokeColor = a.getColor(R.styleable.RoundCornerTextView_rct_strokeColor, stokeColor);

        a.recycle();

        path = new Path();
        rectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(stokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses the canvas size rather than the view size, so the shape follows whatever canvas
        // draw receives.
        rectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
        path.reset();
        path.addRoundRect(rectF, arrayRadius, Path.Direction.CW);

        // From API 26 clipPath can only narrow the clip, so the plain overload is used there.
        // Older versions replace the clip with the path.
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.draw(canvas);
        // The outline is drawn while the clip is still in place, so only the half of the stroke
        // inside the path shows: a 4px stroke appears 2px wide.
        canvas.drawPath(path, paint);
    }

}
