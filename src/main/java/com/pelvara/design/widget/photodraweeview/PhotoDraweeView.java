/*
 * Zooms and pans the drawn image by holding a scale and a translation, which onDraw applies
 * through a matrix before the Fresco view draws. Every touch goes to a ScaleGestureDetector for
 * pinches and to a GestureDetector for taps, double taps, drags and long presses. Each handler
 * changes the scale or the translation, then clamps it and invalidates. zoomTo keeps the scale
 * between the minimum and maximum and keeps the focus point still on screen; clampTranslation
 * stops the image's edges from coming inside the view. While the image is zoomed, the view stops
 * its parent from intercepting drags.
 */
package com.pelvara.design.widget.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that can be zoomed: pinched between {@link #getMinimumScale()} and
 * {@link #getMaximumScale()}, dragged about while zoomed, a double tap zooming in or back out;
 * a single tap is told to the {@link OnViewTapListener}.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 2.0f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;

    private final Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private boolean zoomable = true;

    private OnViewTapListener onViewTapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomable) {
                    return false;
                }
                // The detector's factor is relative to its previous scale event, so it multiplies
                // the current scale: at scale 2, a factor of 1.1 asks for 2.2, which zoomTo then
                // clamps.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes onTouchEvent return true for ACTION_DOWN, so this view
                // gets the rest of the gesture and can detect taps, drags and long presses.
                return true;
            }

            // This fires only when no second tap follows within the double-tap timeout; with no
            // listener set, the tap falls back to performClick, so a plain click listener still
            // works.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) {
                    return false;
                }
                // This cycles through the three levels about the tapped point. With the defaults,
                // 1 goes to 2, 2 goes to 3 and 3 goes back to 1; a pinched scale of 2.5 goes to 3.
                if (scale < midScale) {
                    zoomTo(midScale, e.getX(), e.getY());
                } else if (scale < maxScale) {
                    zoomTo(maxScale, e.getX(), e.getY());
                } else {
                    zoomTo(minScale, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When the image is not zoomed, the drag is left unhandled so the view's own
                // handling or its parent can take it.
                if (scale <= minScale) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so
                // subtracting them moves the image with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                clampTranslation();
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            reset();
        }
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public float getScale() {
        return scale;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /**
     * The three scale setters leave the current scale as it is; it is brought into the new range
     * only at the next zoomTo.
     */
    public void setMinimumScale(float minimumScale) {
        this.minScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.midScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
    }

    /** Zooms to scale, keeping the point (focusX, focusY) where it is. */
    public void setScale(float scale, float focusX, float focusY) {
        zoomTo(scale, focusX, focusY);
    }

    public void setScale(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Back to the whole image, unzoomed. */
    public void reset() {
        scale = minScale;
        translateX = 0;
        translateY = 0;
        invalidate();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(minScale, Math.min(maxScale, newScale));
        // Example: from scale 1 with translateX 0, zooming to 2 about x 500 gives a factor of 2
        // and translateX 500 - 500 * 2 = -500, so image point 500 is drawn at 2 * 500 - 500 = 500
        // again.
        float factor = newScale / scale;
        // the focus point stays put: t' = f - (f - t) * factor
        translateX = focusX - (focusX - translateX) * factor;
        translateY = focusY - (focusY - translateY) * factor;
        scale = newScale;
        clampTranslation();
        invalidate();
    }

    /** The zoomed image is kept covering the view: no edge comes inside it. */
    private void clampTranslation() {
        // Example: a width of 1000 at scale 2 gives minX -1000, so translateX stays in [-1000, 0].
        // At scale 1 both bounds are 0 and the image cannot move.
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        translateX = Math.min(0, Math.max(minX, translateX));
        translateY = Math.min(0, Math.max(minY, translateY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The compound assignment always evaluates its right side, so the gesture detector sees
        // every event even when the scale detector handled it.
        handled |= gestureDetector.onTouchEvent(event);
        if (scale > minScale && getParent() != null) {
            // while zoomed the pager must not take the drag
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // When neither detector took the event, the Fresco view's own touch handling gets it.
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        drawMatrix.reset();
        // Scaling comes first and translating second, so a drawable point p lands at p * scale +
        // translate. zoomTo and clampTranslation assume this same mapping.
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(translateX, translateY);
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
