/*
 * Draws the picture through displayMatrix, the product of baseMatrix, which fits the picture into
 * the view at most threefold and centers it, and suppMatrix, an extra shift added by center. After
 * center and after each layout that product is also handed to every frame in mHighlightViews, so
 * the frames drawn in onDraw stay over the same part of the picture. The frame hit on ACTION_DOWN
 * follows each ACTION_MOVE until the finger lifts; once the crop screen reports cropped, touches
 * are refused.
 */
package com.lanritor.file.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the picture being cropped, fitted into the view, with the crop frames
 * ({@link HighlightView}) of its {@link CropImage} on top; a finger moves or resizes the frame.
 */
public class CropImageView extends ImageView {

    /**
     * Frames are drawn and hit-tested in list order; on a touch the first frame that reports a hit
     * wins.
     */
    public final ArrayList<HighlightView> mHighlightViews = new ArrayList<>();
    /**
     * The frame grabbed by the current gesture and which part of it (edge bits or MOVE); both are
     * reset on ACTION_UP or ACTION_CANCEL.
     */
    private HighlightView motionHighlightView;
    private int motionEdge = HighlightView.GROW_NONE;
    /**
     * Position of the previous touch event, so each ACTION_MOVE passes only the step since then.
     */
    private float lastX;
    private float lastY;
    private Bitmap bitmap;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private CropImage cropImage;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropImage(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    public CropImage getCropImage() {
        return cropImage;
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    /** Shows a new picture (e.g. after a rotation); the old frames are dropped. */
    public void resetView(Bitmap b) {
        mHighlightViews.clear();
        setImageBitmapResetBase(b, true);
    }

    /**
     * Shows the picture fitted into the view.
     *
     * @param resetSupp drops any extra zoom
     */
    public void setImageBitmapResetBase(Bitmap b, boolean resetSupp) {
        bitmap = b;
        super.setImageBitmap(b);
        if (resetSupp) {
            suppMatrix.reset();
        }
        updateBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        // Before the first layout the view has no size, so baseMatrix stays the identity; onLayout
        // computes it again once the size is known.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Fit scale capped at 3 on each axis. A 4000x3000 picture in a 1080x1920 view gets
        // min(0.27, 0.64) = 0.27; a 100x100 one gets 10.8 and 19.2, both capped to 3, so a small
        // picture is shown at most at triple size.
        float scale = Math.min(Math.min(viewWidth / w, 3F), Math.min(viewHeight / h, 3F));
        baseMatrix.postScale(scale, scale);
        // Centers the scaled picture: the 4000x3000 case above becomes 1080x810, so it moves down
        // by (1920 - 810) / 2 = 555.
        baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so its shift is in view pixels, not
        // picture pixels.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** The zoom on top of fitting the picture into the view (1 when not zoomed). */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Centers the picture in the view horizontally and/or vertically. */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            // A picture shorter than the view is centered; a taller one is only pulled back when a
            // gap shows at the top or bottom. For a view 1000 high and a picture 600 high whose
            // top is at 100, deltaY = 200 - 100 = 100.
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The correction accumulates in suppMatrix, so it survives a later onLayout, which
        // rebuilds only baseMatrix.
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
        for (HighlightView hv : mHighlightViews) {
            hv.setMatrix(getImageMatrix());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null) {
            updateBaseMatrix();
            setImageMatrix(getImageViewMatrix());
            for (HighlightView hv : mHighlightViews) {
                hv.setMatrix(getImageMatrix());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so the frame can no longer be changed after
        // cropping.
        if (cropImage != null && cropImage.cropped) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                motionEdge = HighlightView.GROW_NONE;
                break;
            default:
                break;
        }
        // Redraws on every event and returns true so the view keeps receiving the rest of the
        // gesture, even when no frame was hit.
        invalidate();
        return true;
    }
}
