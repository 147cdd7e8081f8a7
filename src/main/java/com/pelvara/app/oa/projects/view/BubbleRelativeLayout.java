/*
 * Draws a white rounded box with a light grey one-pixel outline behind the children of a
 * RelativeLayout, with a triangular leg on the chosen side. setBubbleParams picks the side and
 * offset, and applyPadding moves the children clear of the corner radius and the leg. On every
 * draw, onDraw rebuilds one Path from the box and the leg, then fills and strokes it before the
 * children are drawn. All sizes are raw pixels, not dp.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a speech bubble: a rounded white box with a small triangular leg on
 * one side, pointing at the anchor. The leg sits legOffset pixels along that side (never closer to
 * a corner than MIN_LEG_DISTANCE).
 */
public class BubbleRelativeLayout extends RelativeLayout {

    /**
     * NONE draws a plain box with no leg and equal padding on all sides.
     */
    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }

    /**
     * Least offset of the leg from the start of its side; onDraw also keeps it at least this far
     * from the far end.
     */
    public static final float MIN_LEG_DISTANCE = 30.0f;
    private static final float LEG_HALF_BASE = 12.0f;
    private static final float LEG_LENGTH = 14.0f;
    private static final float CORNER_RADIUS = 8.0f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;
    private float legOffset = MIN_LEG_DISTANCE;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.parseColor("#DDDDDD"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1f);
        // Sets the padding for the default LEFT leg before any params are given.
        applyPadding();
    }

    /**
     * Puts the leg on the given side, legOffset pixels from the side's start (left or top).
     */
    public void setBubbleParams(BubbleLegOrientation orientation, float legOffset) {
        // Null is taken as NONE.
        this.orientation = orientation == null ? BubbleLegOrientation.NONE : orientation;
        // Offsets below 30 are raised to 30, e.g. 10 becomes 30.
        this.legOffset = Math.max(MIN_LEG_DISTANCE, legOffset);
        applyPadding();
        invalidate();
    }

    private void applyPadding() {
        int base = (int) CORNER_RADIUS;
        int leg = (int) LEG_LENGTH;
        // Every side gets 8 pixels and the leg side 14 more, so LEFT gives padding 22, 8, 8, 8.
        setPadding(base + (orientation == BubbleLegOrientation.LEFT ? leg : 0),
                base + (orientation == BubbleLegOrientation.TOP ? leg : 0),
                base + (orientation == BubbleLegOrientation.RIGHT ? leg : 0),
                base + (orientation == BubbleLegOrientation.BOTTOM ? leg : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The box gives up LEG_LENGTH on the leg side so the leg's tip lands on the view's edge.
        box.set(orientation == BubbleLegOrientation.LEFT ? LEG_LENGTH : 0,
                orientation == BubbleLegOrientation.TOP ? LEG_LENGTH : 0,
                w - (orientation == BubbleLegOrientation.RIGHT ? LEG_LENGTH : 0),
                h - (orientation == BubbleLegOrientation.BOTTOM ? LEG_LENGTH : 0));
        path.reset();
        path.addRoundRect(box, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        float along;
        switch (orientation) {
            case TOP:
                // Keeps the leg 30 pixels from the far end; e.g. width 200 and offset 190 give
                // 170, so the base runs from 158 to 182.
                along = Math.min(legOffset, w - MIN_LEG_DISTANCE);
                path.moveTo(along - LEG_HALF_BASE, box.top);
                path.lineTo(along, 0);
                path.lineTo(along + LEG_HALF_BASE, box.top);
                path.close();
                break;
            case BOTTOM:
                along = Math.min(legOffset, w - MIN_LEG_DISTANCE);
                path.moveTo(along - LEG_HALF_BASE, box.bottom);
                path.lineTo(along, h);
                path.lineTo(along + LEG_HALF_BASE, box.bottom);
                path.close();
                break;
            case LEFT:
                // Same clamp along the height for side legs.
                along = Math.min(legOffset, h - MIN_LEG_DISTANCE);
                path.moveTo(box.left, along - LEG_HALF_BASE);
                path.lineTo(0, along);
                path.lineTo(box.left, along + LEG_HALF_BASE);
                path.close();
                break;
            case RIGHT:
                along = Math.min(legOffset, h - MIN_LEG_DISTANCE);
                path.moveTo(box.right, along - LEG_HALF_BASE);
                path.lineTo(w, along);
                path.lineTo(box.right, along + LEG_HALF_BASE);
                path.close();
                break;
            default:
                break;
        }
        // Filling and then stroking one path outlines the box and leg together.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        super.onDraw(canvas);
    }
}
