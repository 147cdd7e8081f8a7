/*
 * Keeps a mutable bitmap and draws it through matrix, which scales it to fit and centres it, with
 * the strokes and texts of operations painted on top in picture coordinates; inverse turns touches
 * back into picture coordinates. onTouchEvent picks a handler by mode: draw mode adds one Stroke
 * per gesture, no mode picks and drags texts, and cut mode drags the frame cutRect, which is kept
 * in view coordinates. setCutMode first merges strokes and texts into the bitmap through render()
 * and keeps that bitmap in bitmapBeforeCut, so resetCutMode and cancelCut can go back to it; cutOk
 * maps the frame back onto the picture and crops it. updateMatrix has to run after every change of
 * bitmap or size, since touch mapping, the frame and drawing all read matrix and inverse.
 */
package com.lanritor.file.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanritor.file.activity.PhotoEditorActivity;
import com.lanritor.file.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas of the photo editor: shows the picture fitted into the view and, by mode, lets the
 * finger draw strokes (draw mode), move and tap the texts (no mode; a tap on the chosen text asks
 * the listener to edit it), or pick the part to keep (cut mode, with rotation and reset).
 * Strokes and texts are kept in picture coordinates; {@link #savePic()} writes the result to a file.
 * The photo editor screen is told when undo becomes possible and when a cut can be reset.
 */
public class PicEditView extends View {

    /**
     * Called when a tap without movement lifts off the text that was already chosen; a first tap
     * on another text only chooses it.
     */
    public interface OnTextClickListener {
        void onTextClick(TextInfo info);
    }

    /**
     * The mode value picks the touch handler in onTouchEvent and what onDraw adds: the selection
     * frame of a text is drawn only in MODE_NULL, the dimmed frame only in MODE_CUT.
     */
    private static final int MODE_NULL = 0;
    private static final int MODE_DRAW = 1;
    private static final int MODE_CUT = 2;
    /**
     * In screen pixels: how far from each frame edge a touch still grabs it, and also the smallest
     * width and height the frame can be dragged to.
     */
    private static final float HANDLE = 40F;

    /**
     * One finger drawing; its path is in picture coordinates and its width is fixed when it
     * starts, so a later change of view size keeps it the same on the picture.
     */
    private static class Stroke {
        final Path path = new Path();
        int color;
        float width;
    }

    private Bitmap bitmap;
    private Bitmap bitmapBeforeCut;
    /**
     * Strokes and texts in the order they were made, used as the undo history; texts are also in
     * texts, and drawOperations paints strokes from this list but texts only from texts, so each
     * text is drawn once and all texts lie above all strokes.
     */
    private final List<Object> operations = new ArrayList<>();
    private final List<TextInfo> texts = new ArrayList<>();
    private TextInfo focusedText;
    private int mode = MODE_NULL;
    private int paintColor = Color.RED;
    private int textColor = Color.RED;
    private OnTextClickListener onTextClickListener;

    /**
     * Maps picture to view: a uniform scale to fit, then centring; inverse maps view to picture
     * and is used by toImage and cutOk.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    private Stroke currentStroke;
    /**
     * The frame in view coordinates, kept inside imageViewRect by touchCut.
     */
    private final RectF cutRect = new RectF();
    /**
     * Bit set of the frame edges being dragged: 1 left, 2 right, 4 top, 8 bottom, or 16 for moving
     * the whole frame.
     */
    private int cutEdge;
    private float lastX;
    private float lastY;
    /**
     * Where the finger went down, in view coordinates, to tell a tap from a drag by a 10 pixel
     * slop; lastX and lastY hold the previous point, in picture coordinates in text mode but in
     * view coordinates in cut mode.
     */
    private float downX;
    private float downY;
    private boolean moved;

    public PicEditView(Context context) {
        super(context);
        init();
    }

    public PicEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PicEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3F);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.onTextClickListener = listener;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    /** The colour of new texts, and of the chosen text. */
    public void setTextColor(int color) {
        textColor = color;
        // Recolouring the chosen text changes its TextInfo directly and adds nothing to the undo
        // history.
        if (focusedText != null) {
            focusedText.color = color;
            invalidate();
        }
    }

    /** Loads the picture of a local file. */
    public void setImagePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves the decode size until both sides fit 2048 pixels: a 5000 by 3000 file tries 2
        // (2500 is still too wide) and ends at 4, giving 1250 by 750.
        while (options.outWidth / sample > 2048 || options.outHeight / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // An unreadable file leaves the current picture and its edits as they were.
        if (decoded != null) {
            setBitmap(decoded);
        }
    }

    public void setBitmap(Bitmap b) {
        // An immutable bitmap is copied into a mutable ARGB_8888 one; a new picture also drops all
        // strokes, texts and the chosen text.
        bitmap = b.isMutable() ? b : b.copy(Bitmap.Config.ARGB_8888, true);
        operations.clear();
        texts.clear();
        focusedText = null;
        updateMatrix();
        invalidate();
    }

    public boolean isDrawMode() {
        return mode == MODE_DRAW;
    }

    public void setDrawMode() {
        mode = MODE_DRAW;
        focusedText = null;
        invalidate();
    }

    public void setNullMode() {
        mode = MODE_NULL;
        invalidate();
    }

    /** Undoes the last stroke or text. */
    public void cancel() {
        if (operations.isEmpty()) {
            return;
        }
        // Only the last entry is removed; a stroke needs nothing more, since it lives only in
        // operations, while a text must also leave texts to stop being drawn.
        Object last = operations.remove(operations.size() - 1);
        if (last instanceof TextInfo) {
            texts.remove(last);
            if (focusedText == last) {
                focusedText = null;
            }
        }
        notifyCancel();
        invalidate();
    }

    public void cleanTextFocus() {
        focusedText = null;
        invalidate();
    }

    /** Puts a new text in the middle of the picture; an empty text is not added. */
    public void addText(String text, int color) {
        if (text == null || text.trim().length() == 0 || bitmap == null) {
            return;
        }
        // The text size grows with the picture so texts look alike on screen: a picture 1200
        // pixels wide gives 80, and below 360 pixels wide the floor of 24 holds.
        float size = Math.max(24F, bitmap.getWidth() / 15F);
        textPaint.setTextSize(size);
        float width = textPaint.measureText(text);
        // x centres the measured width; y is the baseline at half height, so the text sits just
        // above the middle.
        TextInfo info = new TextInfo(text, color, (bitmap.getWidth() - width) / 2F, bitmap.getHeight() / 2F, size);
        texts.add(info);
        operations.add(info);
        focusedText = info;
        notifyCancel();
        invalidate();
    }

    /**
     * Changes a text; a null info means the chosen one. An empty text removes it.
     */
    public void changeText(TextInfo info, String text, int color) {
        // With no target the call falls back to adding a new text, where an empty text is dropped.
        TextInfo target = info != null ? info : focusedText;
        if (target == null) {
            addText(text, color);
            return;
        }
        if (text == null || text.trim().length() == 0) {
            texts.remove(target);
            operations.remove(target);
            focusedText = null;
        } else {
            target.text = text;
            target.color = color;
        }
        notifyCancel();
        invalidate();
    }

    /** Starts picking the part to keep; the strokes and texts are merged into the picture. */
    public void setCutMode() {
        if (bitmap == null) {
            return;
        }
        // Merging first means cutOk and rotateBitmap only have to crop or turn the plain bitmap;
        // the strokes and texts can no longer be undone afterwards, which notifyCancel reports.
        bitmap = render();
        operations.clear();
        texts.clear();
        focusedText = null;
        notifyCancel();
        bitmapBeforeCut = bitmap;
        mode = MODE_CUT;
        updateMatrix();
        resetCutRect();
        // The reset control starts hidden because the frame still covers the whole picture; a drag
        // or a rotation shows it.
        notifyCutReset(false);
        invalidate();
    }

    /** Back to the picture as it was when cutting started, the whole picture chosen. */
    public void resetCutMode() {
        if (bitmapBeforeCut != null) {
            bitmap = bitmapBeforeCut;
        }
        updateMatrix();
        resetCutRect();
        invalidate();
    }

    public void cancelCut() {
        // Order matters: resetCutMode still needs bitmapBeforeCut, which is cleared only after it
        // has run, so a rotated picture goes back to its unrotated form.
        resetCutMode();
        mode = MODE_NULL;
        bitmapBeforeCut = null;
        invalidate();
    }

    /** Keeps only the chosen part. */
    public void cutOk() {
        if (bitmap != null && mode == MODE_CUT) {
            // The frame is copied before mapping, since mapRect changes its argument and cutRect
            // must stay in view coordinates. Rounding and clamping to the bitmap keep the source
            // rectangle inside the picture; an empty result leaves the picture uncut but still
            // ends cut mode.
            RectF r = new RectF(cutRect);
            inverse.mapRect(r);
            Rect src = new Rect(Math.max(0, Math.round(r.left)), Math.max(0, Math.round(r.top)),
                    Math.min(bitmap.getWidth(), Math.round(r.right)), Math.min(bitmap.getHeight(), Math.round(r.bottom)));
            if (src.width() > 0 && src.height() > 0) {
                bitmap = Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height()).copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        mode = MODE_NULL;
        bitmapBeforeCut = null;
        updateMatrix();
        invalidate();
    }

    /** Turns the picture by 90 degrees clockwise (while cutting). */
    public void rotateBitmap() {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.setRotate(90F);
        // Rotating swaps width and height, so the fit matrix and the frame are rebuilt, and the
        // frame again covers the whole turned picture.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        updateMatrix();
        resetCutRect();
        notifyCutReset(true);
        invalidate();
    }

    /** Writes the edited picture to a file and returns its path ("" when it could not be written). */
    public String savePic() {
        if (bitmap == null) {
            return "";
        }
        return PhotoUtils.saveBitmap(render());
    }

    /** The picture with its strokes and texts drawn in. */
    private Bitmap render() {
        // Works on a copy, so the shown bitmap stays without the strokes and texts, which onDraw
        // keeps painting as separate layers.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        drawOperations(canvas);
        return result;
    }

    private void drawOperations(Canvas canvas) {
        for (Object op : operations) {
            if (op instanceof Stroke) {
                Stroke stroke = (Stroke) op;
                strokePaint.setColor(stroke.color);
                strokePaint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, strokePaint);
            }
        }
        for (TextInfo info : texts) {
            textPaint.setColor(info.color);
            textPaint.setTextSize(info.textSize);
            canvas.drawText(info.text, info.x, info.y, textPaint);
        }
    }

    private RectF textBounds(TextInfo info) {
        textPaint.setTextSize(info.textSize);
        float width = textPaint.measureText(info.text);
        // Approximate hit box: from one text size above the baseline to 0.3 of it below, as wide
        // as the measured text; used both for picking a text and for its selection frame.
        return new RectF(info.x, info.y - info.textSize, info.x + width, info.y + info.textSize * 0.3F);
    }

    private void updateMatrix() {
        matrix.reset();
        // Before layout the view size is zero; the matrices stay identity and onSizeChanged
        // computes them later.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            inverse.reset();
            return;
        }
        // Example: a 2000 by 1000 picture in a 1080 by 1920 view gets scale min(0.54, 1.92) =
        // 0.54, showing 1080 by 540, moved down by (1920 - 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2F, (getHeight() - bitmap.getHeight() * scale) / 2F);
        matrix.invert(inverse);
    }

    private RectF imageViewRect() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    private void resetCutRect() {
        if (bitmap != null) {
            cutRect.set(imageViewRect());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        if (mode == MODE_CUT) {
            resetCutRect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawOperations(canvas);
        if (focusedText != null && mode == MODE_NULL) {
            // The frame is drawn under the matrix, so its width is divided by the scale to stay
            // about 3 screen pixels; the 0.01 floor avoids a division by zero.
            framePaint.setStrokeWidth(3F / Math.max(0.01F, matrixScale()));
            canvas.drawRect(textBounds(focusedText), framePaint);
        }
        canvas.restore();
        // Drawn after restore, in view coordinates like cutRect: four rectangles dim everything
        // outside the frame without covering it.
        if (mode == MODE_CUT) {
            framePaint.setStrokeWidth(3F);
            canvas.drawRect(0, 0, getWidth(), cutRect.top, dimPaint);
            canvas.drawRect(0, cutRect.bottom, getWidth(), getHeight(), dimPaint);
            canvas.drawRect(0, cutRect.top, cutRect.left, cutRect.bottom, dimPaint);
            canvas.drawRect(cutRect.right, cutRect.top, getWidth(), cutRect.bottom, dimPaint);
            canvas.drawRect(cutRect, framePaint);
        }
    }

    private float matrixScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture no gesture is taken, so touches pass to the views below.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (mode) {
            case MODE_DRAW:
                return touchDraw(event, x, y);
            case MODE_CUT:
                return touchCut(event, x, y);
            default:
                return touchText(event, x, y);
        }
    }

    private float[] toImage(float x, float y) {
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    private boolean touchDraw(MotionEvent event, float x, float y) {
        float[] p = toImage(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke();
                currentStroke.color = paintColor;
                // About 8 screen pixels turned into picture pixels, never under 4: at scale 0.54
                // the width is 14.8 picture pixels.
                currentStroke.width = Math.max(4F, 8F / Math.max(0.01F, matrixScale()));
                currentStroke.path.moveTo(p[0], p[1]);
                // The stroke joins the history when the finger goes down, so it is drawn while the
                // finger moves; the undo control is updated only when it lifts.
                operations.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                notifyCancel();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean touchText(MotionEvent event, float x, float y) {
        float[] p = toImage(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = p[0];
                lastY = p[1];
                moved = false;
                TextInfo hit = null;
                // Searched from the end, so where texts overlap the one drawn last, and so on top,
                // wins.
                for (int i = texts.size() - 1; i >= 0; i--) {
                    if (textBounds(texts.get(i)).contains(p[0], p[1])) {
                        hit = texts.get(i);
                        break;
                    }
                }
                if (hit == null) {
                    focusedText = null;
                    invalidate();
                    // Returning false on empty space ends this gesture here, so no move or up
                    // events arrive and nothing is dragged.
                    return false;
                }
                // Choosing a different text marks the gesture as moved, so its lifting does not
                // ask for editing; only a tap on the already chosen text does.
                if (hit != focusedText) {
                    focusedText = hit;
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (focusedText != null) {
                    if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                        moved = true;
                    }
                    // Deltas are in picture coordinates, so the text follows the finger at any
                    // scale.
                    focusedText.x += p[0] - lastX;
                    focusedText.y += p[1] - lastY;
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_UP:
                if (focusedText != null && !moved && onTextClickListener != null) {
                    onTextClickListener.onTextClick(focusedText);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private boolean touchCut(MotionEvent event, float x, float y) {
        RectF bounds = imageViewRect();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cutEdge = 0;
                if (Math.abs(x - cutRect.left) < HANDLE) cutEdge |= 1;
                if (Math.abs(x - cutRect.right) < HANDLE) cutEdge |= 2;
                if (Math.abs(y - cutRect.top) < HANDLE) cutEdge |= 4;
                if (Math.abs(y - cutRect.bottom) < HANDLE) cutEdge |= 8;
                // Edges win over the inside: within 40 pixels of an edge the frame is resized,
                // deeper inside it is moved, and outside it nothing happens (cutEdge stays 0).
                // Near a corner two bits are set, e.g. left and top give 5.
                if (cutEdge == 0 && cutRect.contains(x, y)) cutEdge = 16;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (cutEdge == 16) {
                    // The move is clamped so the whole frame stays on the picture: if the frame is
                    // 10 pixels from the right side, a dx larger than 10 becomes 10.
                    dx = Math.max(bounds.left - cutRect.left, Math.min(bounds.right - cutRect.right, dx));
                    dy = Math.max(bounds.top - cutRect.top, Math.min(bounds.bottom - cutRect.bottom, dy));
                    cutRect.offset(dx, dy);
                } else {
                    // Each edge is held inside the picture and at least HANDLE pixels from the
                    // opposite edge.
                    if ((cutEdge & 1) != 0) cutRect.left = Math.max(bounds.left, Math.min(cutRect.right - HANDLE, cutRect.left + dx));
                    if ((cutEdge & 2) != 0) cutRect.right = Math.min(bounds.right, Math.max(cutRect.left + HANDLE, cutRect.right + dx));
                    if ((cutEdge & 4) != 0) cutRect.top = Math.max(bounds.top, Math.min(cutRect.bottom - HANDLE, cutRect.top + dy));
                    if ((cutEdge & 8) != 0) cutRect.bottom = Math.min(bounds.bottom, Math.max(cutRect.top + HANDLE, cutRect.bottom + dy));
                }
                if (cutEdge != 0) {
                    notifyCutReset(true);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void notifyCancel() {
        // Only the photo editor screen receives these updates; in any other context these calls do
        // nothing.
        if (getContext() instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) getContext()).showCancel(!operations.isEmpty());
        }
    }

    private void notifyCutReset(boolean visible) {
        if (getContext() instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) getContext()).setCutResetVisiable(visible);
        }
    }
}
