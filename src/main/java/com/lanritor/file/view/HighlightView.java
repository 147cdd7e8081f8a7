/*
 * The frame is kept as cropRect in picture pixels, and drawRect, its copy in view pixels, is
 * rebuilt by computeLayout through matrix whenever either changes. getHit classifies a touch into
 * edge bits or MOVE; handleMotion turns a finger step into picture pixels and passes it to moveBy
 * or growBy, which keep the frame inside imageRect and ask the owning view to redraw. setup has to
 * run before setMatrix, getHit, handleMotion or the resizing calls, since it creates matrix and
 * the rectangles they use.
 */
package com.lanritor.file.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop frame drawn over the picture of a {@link CropImageView}: the part outside the frame is
 * dimmed, the frame can be moved by dragging inside it and resized by dragging its edges. The frame
 * is kept in picture coordinates ({@link #getCropRect()}) and drawn through the view's matrix.
 */
public class HighlightView {

    /**
     * Bit flags. GROW_NONE is bit 1 and stays set when getHit adds edges, so a left edge hit is 1
     * | 2 = 3; a value equals GROW_NONE only when nothing was grabbed, and MOVE replaces the value
     * rather than joining it.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    private static final float HYSTERESIS = 20F;
    /**
     * Smallest frame width in picture pixels; the smallest height follows from it in growBy.
     */
    private static final float MIN_SIZE = 25F;

    private final View context;
    Matrix matrix;
    private Rect imageRect;
    private RectF cropRect;
    private Rect drawRect;
    private boolean circle;
    private boolean maintainAspectRatio;
    private float initialAspectRatio;
    private boolean focused;
    private boolean hidden;

    private final Paint focusPaint = new Paint();
    private final Paint noFocusPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint handlePaint = new Paint();

    public HighlightView(View context) {
        this.context = context;
    }

    /**
     * @param m                   picture to view matrix
     * @param imageRect           the whole picture
     * @param cropRect            the first frame, in picture coordinates
     * @param circle              a round frame
     * @param maintainAspectRatio resizing keeps the first frame's proportions
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        // Copies of the arguments, so later changes to the caller's matrix or rectangles do not
        // move the frame.
        this.matrix = new Matrix(m);
        this.imageRect = new Rect(imageRect);
        this.cropRect = new RectF(cropRect);
        this.circle = circle;
        this.maintainAspectRatio = circle || maintainAspectRatio;
        // Width over height of the first frame, with the height taken as at least 1 to avoid
        // dividing by zero; a 400x300 frame gives 1.33.
        this.initialAspectRatio = cropRect.width() / Math.max(1F, cropRect.height());
        this.drawRect = computeLayout();

        focusPaint.setColor(Color.argb(0x7d, 0, 0, 0));
        noFocusPaint.setColor(Color.argb(0x7d, 0, 0, 0));
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setFocus(boolean focus) {
        focused = focus;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Sets the picture to view matrix after the view's layout or scale changed. */
    public void setMatrix(Matrix m) {
        matrix = new Matrix(m);
        invalidate();
    }

    /** The frame in picture coordinates. */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    Rect getDrawRect() {
        return drawRect;
    }

    public void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        // Copies cropRect so mapping to view pixels leaves the picture frame untouched; rounding
        // then snaps it to whole view pixels.
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public void draw(Canvas canvas) {
        // A hidden frame, or one never set up, draws nothing.
        if (hidden || drawRect == null) {
            return;
        }
        canvas.save();
        Path path = new Path();
        // Without focus only the outline is drawn and nothing is dimmed.
        if (!focused) {
            canvas.drawRect(drawRect, outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            context.getDrawingRect(viewDrawingRect);
            if (circle) {
                path.addCircle(drawRect.exactCenterX(), drawRect.exactCenterY(), drawRect.width() / 2F, Path.Direction.CW);
            } else {
                path.addRect(new RectF(drawRect), Path.Direction.CW);
            }
            // Clipping away the frame before filling the whole view dims only what lies outside
            // the frame.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, focusPaint);
            // Restoring drops the clip so the outline and handles drawn next are not cut off; the
            // new save pairs with the restore at the end.
            canvas.restore();
            canvas.save();
            canvas.drawPath(path, outlinePaint);
            if (!circle) {
                float radius = 8F;
                canvas.drawCircle(drawRect.left, drawRect.exactCenterY(), radius, handlePaint);
                canvas.drawCircle(drawRect.right, drawRect.exactCenterY(), radius, handlePaint);
                canvas.drawCircle(drawRect.exactCenterX(), drawRect.top, radius, handlePaint);
                canvas.drawCircle(drawRect.exactCenterX(), drawRect.bottom, radius, handlePaint);
            }
        }
        canvas.restore();
    }

    /** Which edges (or MOVE, or GROW_NONE) a touch at the view point (x, y) grabs. */
    public int getHit(float x, float y) {
        Rect r = computeLayout();
        int edges = GROW_NONE;
        // An edge counts only when the touch is also within the frame's span on the other axis,
        // widened by HYSTERESIS. For a frame at 100..300 on both axes, a touch at (110, 200) grabs
        // the left edge, one at (105, 105) the left and top edges, and one at (200, 200) neither,
        // so it becomes MOVE.
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizontalCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        if (Math.abs(r.left - x) < HYSTERESIS && verticalCheck) {
            edges |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < HYSTERESIS && verticalCheck) {
            edges |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < HYSTERESIS && horizontalCheck) {
            edges |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < HYSTERESIS && horizontalCheck) {
            edges |= GROW_BOTTOM_EDGE;
        }
        // A touch neither near an edge nor inside the frame returns GROW_NONE, and the gesture is
        // then ignored.
        if (edges == GROW_NONE && r.contains((int) x, (int) y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Moves or resizes the frame by a finger movement of (dx, dy) view pixels. */
    public void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // Skipped when nothing was grabbed or the drawn frame has no size, since the factors below
        // divide by the drawn size.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // Converts view pixels to picture pixels: a frame 800 picture pixels wide drawn 200 pixels
        // wide makes a 10 pixel drag a 40 pixel step.
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                xDelta = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                yDelta = 0;
            }
            // Dragging the left or top edge outwards gives a negative step, so it is negated to
            // mean growth.
            xDelta = xDelta * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1);
            yDelta = yDelta * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1);
            growBy(xDelta, yDelta);
        }
    }

    void moveBy(float dx, float dy) {
        Rect invalRect = new Rect(drawRect);
        cropRect.offset(dx, dy);
        // Any overhang past the left or top of the picture is pushed back in, then any past the
        // right or bottom; if the frame is larger than the picture, the second push wins.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        invalRect.union(drawRect);
        invalRect.inset(-10, -10);
        context.invalidate();
    }

    /** Grows the frame by dx on each side horizontally and dy vertically, inside the picture. */
    void growBy(float dx, float dy) {
        // Derives the other axis from the aspect ratio: with a ratio of 2, dx = 10 gives dy = 5.
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / initialAspectRatio;
            } else if (dy != 0) {
                dx = dy * initialAspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Growth is limited to what fits in the picture: a 300 wide frame in a 400 wide picture
        // with dx = 80 would be 460 wide, so dx becomes 50 and the frame 400 wide.
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (maintainAspectRatio) {
                dy = dx / initialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (maintainAspectRatio) {
                dx = dy * initialAspectRatio;
            }
        }
        // Negative insets enlarge: each side moves out by dx and dy, so the frame grows evenly
        // around its center, and negative steps shrink it.
        r.inset(-dx, -dy);
        if (r.width() < MIN_SIZE) {
            r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
        }
        // With a kept aspect ratio the minimum height follows the minimum width; a ratio of 2
        // gives 12.5.
        float minHeight = maintainAspectRatio ? (MIN_SIZE / initialAspectRatio) : MIN_SIZE;
        if (r.height() < minHeight) {
            r.inset(0F, -(minHeight - r.height()) / 2F);
        }
        // A frame that fits may still stick out on one side after growing; it is shifted back
        // without changing its size.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        drawRect = computeLayout();
        context.invalidate();
    }
}
