/*
 * Captures a freehand signature on a SurfaceView. Touch events build one Path of smoothed
 * quadratic segments, and each accepted move repaints the whole surface white and draws the path
 * on it. savePicture replays the same Path and Paint onto an off-screen bitmap, adds a watermark,
 * writes the image out and returns its path. Clearing resets the Path and repaints. The surface is
 * redrawn from the Path whenever it is created, so the strokes survive when the surface is
 * recreated.
 */
package com.pelvara.app.oa.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.camera.ImageUtility;
import com.pelvara.lib.sdk.utils.Utils;

public class SignView extends SurfaceView implements SurfaceHolder.Callback {
    private Context mContext;
    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    /**
     * Stroke style shared by on-screen drawing and the saved bitmap, so the exported image matches
     * the screen.
     */
    private final Paint mGesturePaint = new Paint();
    /**
     * Holds every stroke since the last revert; each touch-down starts a new subpath with moveTo
     * instead of clearing earlier strokes.
     */
    private final Path mPath = new Path();
    private final Rect mInvalidRect = new Rect();

    public SignView(Context context) {
        super(context);
        init(context);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mHolder = getHolder();
        mGesturePaint.setAntiAlias(true);
        mGesturePaint.setStyle(Paint.Style.STROKE);
        mGesturePaint.setStrokeWidth(10f);
        mGesturePaint.setColor(Color.BLACK);
        mHolder.addCallback(this);
    }


    /**
     * Locks the surface canvas, clears it to white and redraws the full path. lockCanvas can
     * return null when the surface is not ready, and then nothing is drawn.
     */
    public void drawCanvas() {
        try {
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawColor(Color.WHITE);
                mCanvas.drawPath(mPath, mGesturePaint);
            }
        } catch (Exception e) {
        } finally {
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect everyInvalidateRect = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                // Returning true on down makes the view receive the following move and up events;
                // other actions fall through to the default handling.
                touchDown(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) {
                    everyInvalidateRect = touchMove(event);
                    if (everyInvalidateRect != null) {
                        invalidate(everyInvalidateRect);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDrawing) {
                    touchUp();
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void revert() {
        mPath.reset();
        drawCanvas();
    }

    public String savePicture() {
        // The bitmap is sized to the current view, so the view must be laid out first; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mGesturePaint);
        TextPaint watermarkPaint = new TextPaint();
        watermarkPaint.setTextSize(Utils.spToPx(14f));
        watermarkPaint.setColor(Color.parseColor("#13000000"));
        watermarkPaint.setAntiAlias(true);
        SafeWaterMarkUtils.drawWatermarkText(canvas, getHeight(), getWidth(), watermarkPaint);
        Uri uri = ImageUtility.saveBitmap(mContext, bitmap);
        // An empty string signals that the bitmap could not be saved.
        if (uri == null) {
            return "";
        }
        return uri.getPath();
    }

    private float mX;
    private float mY;
    private float mCurveEndX;
    private float mCurveEndY;

    private boolean isDrawing;

    private void touchDown(MotionEvent event) {
        isDrawing = true;
        final float x = event.getX();
        final float y = event.getY();
        mX = x;
        mY = y;
        mPath.moveTo(x, y);
        mInvalidRect.set((int) x, (int) y, (int) x, (int) y);
        mCurveEndX = x;
        mCurveEndY = y;
    }

    private Rect touchMove(MotionEvent event) {
        Rect invalidRect = null;
        final float x = event.getX();
        final float y = event.getY();
        final float previousX = mX;
        final float previousY = mY;
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);
        // Moves under 3 px on both axes are ignored without updating mX and mY, so small moves add
        // up until one reaches the threshold.
        if (dx >= 3 || dy >= 3) {
            invalidRect = mInvalidRect;
            invalidRect.set((int) mCurveEndX, (int) mCurveEndY, (int) mCurveEndX,
                    (int) mCurveEndY);
            float controlX = (x + previousX) / 2;
            float controlY = (y + previousY) / 2;
            // The previous touch point is the control point and the midpoint is the end. For a
            // move from (10,10) to (20,14), the curve bends toward (10,10) and ends at (15,12),
            // where the next segment continues.
            mPath.quadTo(previousX, previousY, controlX, controlY);
            // The dirty rect covers the last curve end, the control point and the new end.
            invalidRect.union((int) previousX, (int) previousY, (int) previousX, (int) previousY);
            invalidRect.union((int) controlX, (int) controlY, (int) controlX, (int) controlY);
            mX = x;
            mY = y;
            mCurveEndX = controlX;
            mCurveEndY = controlY;
            drawCanvas();
        }
        return invalidRect;
    }

    private void touchUp() {
        isDrawing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawCanvas();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
