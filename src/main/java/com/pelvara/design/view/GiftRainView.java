/*
 * Animates falling drawables. startRain seeds a fixed batch of pieces above the top edge. Each
 * onDraw then moves every piece by the time since the last frame, draws it, and schedules another
 * frame while any piece is left. For the first RAIN_DURATION ms, a piece that falls past the
 * bottom is replaced by a fresh one at the top. After that, or once stopRain clears the flag, such
 * a piece is dropped instead, so the rain thins out and the frame loop ends by itself.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A rain of pictures: the images set fall from the top of the view, each at its own speed, size
 * and slant, until the rain stops. {@link #stopRain()} lets the pieces in the air fall out;
 * {@link #stopRainNow()} clears them at once.
 */
public class GiftRainView extends View {

    private static final int PIECE_COUNT = 30;
    /** How long a new piece keeps coming, in ms. */
    private static final long RAIN_DURATION = 3000;

    private final List<Drawable> images = new ArrayList<>();
    private final List<Piece> pieces = new ArrayList<>();
    private final Random random = new Random();
    private boolean raining;
    private long startTime;
    private long lastFrame;

    public GiftRainView(Context context) {
        this(context, null);
    }

    public GiftRainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftRainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param resIds the drawables that fall
     */
    public void setImages(int... resIds) {
        images.clear();
        if (resIds == null) {
            return;
        }
        for (int resId : resIds) {
            Drawable drawable = getResources().getDrawable(resId);
            if (drawable != null) {
                images.add(drawable);
            }
        }
    }

    public void startRain() {
        // With no images the rain never starts, since newPiece needs at least one image to pick
        // from.
        if (images.isEmpty()) {
            return;
        }
        pieces.clear();
        raining = true;
        startTime = lastFrame = SystemClock.uptimeMillis();
        for (int i = 0; i < PIECE_COUNT; i++) {
            pieces.add(newPiece(true));
        }
        postInvalidateOnAnimation();
    }

    /** No new piece comes; those falling fall on out of view. */
    public void stopRain() {
        raining = false;
    }

    /** The rain ends at once. */
    public void stopRainNow() {
        raining = false;
        pieces.clear();
        invalidate();
    }

    public boolean isRaining() {
        return raining || !pieces.isEmpty();
    }

    /**
     * Picks a random image and randomises the piece. Its size is 0.6 to 1.2 times the image's
     * width, or 40 dp when the image reports none. Speed is 200 to 599 dp a second, drift is up to
     * 30 dp a second either way, and spin is up to 90 degrees a second either way. With
     * anywhereAbove, y lies up to one view height above the top, which staggers the first batch;
     * otherwise the piece starts just above the edge.
     */
    private Piece newPiece(boolean anywhereAbove) {
        Piece piece = new Piece();
        piece.image = images.get(random.nextInt(images.size()));
        float density = getResources().getDisplayMetrics().density;
        int intrinsic = piece.image.getIntrinsicWidth() > 0 ? piece.image.getIntrinsicWidth() : (int) (40 * density);
        piece.size = (int) (intrinsic * (0.6f + random.nextFloat() * 0.6f));
        // Math.max keeps nextInt's bound positive when the view is narrower than the piece or not
        // yet laid out.
        int width = Math.max(1, getWidth() - piece.size);
        piece.x = random.nextInt(width);
        piece.y = anywhereAbove ? -piece.size - random.nextInt(Math.max(1, getHeight() + 1)) : -piece.size;
        piece.speed = (200 + random.nextInt(400)) * density;   // px a second
        piece.drift = (random.nextFloat() - 0.5f) * 60 * density;
        piece.rotation = random.nextInt(360);
        piece.rotationSpeed = (random.nextFloat() - 0.5f) * 180;
        return piece;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieces.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Motion is per elapsed second, capped at 0.1 s. After a 500 ms stall, a piece at 400 px a
        // second moves 40 px, not 200.
        float seconds = Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        boolean keepComing = raining && now - startTime < RAIN_DURATION;
        // Walks backwards so that remove(i) does not shift a piece that is still to be visited.
        for (int i = pieces.size() - 1; i >= 0; i--) {
            Piece piece = pieces.get(i);
            piece.y += piece.speed * seconds;
            piece.x += piece.drift * seconds;
            piece.rotation += piece.rotationSpeed * seconds;
            if (piece.y > getHeight()) {
                if (keepComing) {
                    pieces.set(i, newPiece(false));
                } else {
                    pieces.remove(i);
                }
                continue;
            }
            canvas.save();
            canvas.translate(piece.x, piece.y);
            canvas.rotate(piece.rotation, piece.size / 2f, piece.size / 2f);
            // The same Drawable object can sit in several pieces of different sizes, so its bounds
            // are set again right before each draw.
            piece.image.setBounds(0, 0, piece.size, piece.size);
            piece.image.draw(canvas);
            canvas.restore();
        }
        if (!pieces.isEmpty()) {
            postInvalidateOnAnimation();
        } else {
            // An empty list ends the frame loop and clears raining, so isRaining turns false.
            raining = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the list cleared, any later draw returns early and posts no further frames.
        stopRainNow();
    }

    private static class Piece {
        Drawable image;
        int size;
        float x;
        float y;
        float speed;
        float drift;
        float rotation;
        float rotationSpeed;
    }
}
