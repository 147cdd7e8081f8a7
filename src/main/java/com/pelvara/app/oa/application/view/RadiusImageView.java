/*
 * Draws the image clipped to a rounded rectangle whose four corner radii can differ. The radii
 * come from XML attributes, with the shared radius filling any corner left at 0. onLayout stores
 * the view's size, and onDraw uses that size to build a clip path with curved corners before the
 * normal image drawing runs.
 */
package com.pelvara.app.oa.application.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class RadiusImageView extends SimpleDraweeView {
    private int radius = 2;
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;

    private static final int DEFAULT_RADIUS = 0;

    public RadiusImageView(Context context) {
        super(context);
        // Views made in code get 5 dp on every corner, since no attributes are read here.
        leftTopRadius = Utils.dpToPx(5.0F);
        leftBottomRadius = Utils.dpToPx(5.0F);
        rightTopRadius = Utils.dpToPx(5.0F);
        rightBottomRadius = Utils.dpToPx(5.0F);
    }


    public RadiusImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        // Canvas.clipPath is not supported with hardware acceleration below API 18, so those
        // devices draw this view in software.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

    }


    public RadiusImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Attribute indices map as 0 shared radius, 1 left-top, 2 right-top, 3 left-bottom, 4
     * right-bottom; values are read as plain ints, so they are used as pixels without dp
     * conversion.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusImageView);
        radius = typedArray.getInt(0, DEFAULT_RADIUS);
        leftTopRadius = typedArray.getInt(1, DEFAULT_RADIUS);
        leftBottomRadius = typedArray.getInt(3, DEFAULT_RADIUS);
        rightTopRadius = typedArray.getInt(2, DEFAULT_RADIUS);
        rightBottomRadius = typedArray.getInt(4, DEFAULT_RADIUS);
        typedArray.recycle();
        // A corner set to 0 takes the shared radius; for example radius 8 with only left-top set
        // to 20 gives 20, 8, 8, 8.
        if (leftTopRadius == 0) {
            leftTopRadius = radius;
        }
        if (rightTopRadius == 0) {
            rightTopRadius = radius;
        }
        if (rightBottomRadius == 0) {
            rightBottomRadius = radius;
        }
        if (leftBottomRadius == 0) {
            leftBottomRadius = radius;
        }
    }

    /**
     * Filled by onLayout and read by onDraw to build the clip path.
     */
    float width;
    float height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int maxLeftRadius = Math.max(leftTopRadius, leftBottomRadius);
        int maxRightRadius = Math.max(rightTopRadius, rightBottomRadius);
        int topMaxRadius = Math.max(leftTopRadius, rightTopRadius);
        int bottomMaxRadius = Math.max(leftBottomRadius, rightBottomRadius);
        // The widest left corner plus the widest right corner is the least width the rounded shape
        // needs; corners of 10 and 12 need at least 22 px across.
        int contentHorizontalMinLength = maxLeftRadius + maxRightRadius;
        int contentVerticalMinLength = topMaxRadius + bottomMaxRadius;
        if (width < contentHorizontalMinLength || height < contentVerticalMinLength) {
            //尺寸不足以容纳圆角，不裁剪
            super.onDraw(canvas);
        } else {
            // The path goes clockwise from the end of the top-left curve, and each corner is a
            // quadratic curve with the corner point as its control point.
            Path path = new Path();
            //起始点
            path.moveTo(leftTopRadius, 0);
            path.lineTo(width - rightTopRadius, 0);
            path.quadTo(width, 0, width, rightTopRadius);
            path.lineTo(width, height - rightBottomRadius);
            path.quadTo(width, height, width - rightBottomRadius, height);
            path.lineTo(leftBottomRadius, height);
            path.quadTo(0, height, 0, height - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);

            canvas.clipPath(path);
            super.onDraw(canvas);
        }
    }
}
