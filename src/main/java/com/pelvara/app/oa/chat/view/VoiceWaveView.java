/*
 * Draws nine filled bars that pulse as a wave. start posts a ticker that advances a frame counter
 * and redraws every 60 ms while the view is starting. stop clears that flag, cancels the ticker
 * and redraws the bars as flat low bars. Detaching from the window calls stop, so no ticker keeps
 * running for a removed view.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The moving wave shown while the voice assistant records. Colour 1 is the normal (recording) wave,
 * colour 2 the wave while the finger is on "release to cancel".
 */
public class VoiceWaveView extends View {

    private static final int BAR_COUNT = 9;
    private static final long FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean starting;
    private int frame;

    /**
     * The flag is checked on each run, so a ticker already queued when stop runs ends without
     * reposting. Otherwise it reposts itself, which forms the animation loop.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!starting) {
                return;
            }
            frame++;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public VoiceWaveView(Context context) {
        super(context);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(1, false);
    }

    /**
     * @param color      1 normal, 2 cancel
     * @param invalidate redraw now
     */
    public void setPaintColor(int color, boolean invalidate) {
        // Any value other than 2 gives the normal colour.
        paint.setColor(color == 2 ? Color.parseColor("#F25B4B") : Color.parseColor("#3D8AF7"));
        if (invalidate) {
            invalidate();
        }
    }

    public void start() {
        if (starting) {
            return;
        }
        starting = true;
        // Removing pending callbacks before posting leaves exactly one ticker chain running.
        removeCallbacks(ticker);
        post(ticker);
    }

    public void stop() {
        starting = false;
        removeCallbacks(ticker);
        invalidate();
    }

    public boolean isStarting() {
        return starting;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Each bar takes half of its slot and is centred in it; with a width of 270, the slot is
        // 30, the bar is 15, and bar 0 spans from 7.5 to 22.5.
        float slot = w / (float) BAR_COUNT;
        float barWidth = slot / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // The phase is frame/2 + i radians: each bar lags its neighbour by 1 radian, and each
            // frame advances the wave by 0.5 radian.
            double phase = starting ? (frame + i * 2) * 0.5 : 0;
            // While the wave is animating, the height swings between 0.3 and 1.0 of the view's
            // height; when stopped, every bar is drawn at 0.2.
            float level = starting ? (float) (0.3 + 0.7 * Math.abs(Math.sin(phase))) : 0.2f;
            float barHeight = h * level;
            float left = i * slot + (slot - barWidth) / 2f;
            // The top offset of half the free height centres each bar vertically.
            float top = (h - barHeight) / 2f;
            canvas.drawRect(left, top, left + barWidth, top + barHeight, paint);
        }
    }
}
