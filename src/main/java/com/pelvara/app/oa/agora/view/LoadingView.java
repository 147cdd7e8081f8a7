/*
 * Animates a label as the given prefix followed by zero to three dots, changing once per second
 * through its handler until it is stopped or detached.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 点点点
 */
public class LoadingView extends AppCompatTextView {
    private Handler handler = new Handler();
    private String prefix;
    private int count = 0;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void start(String prefixText) {
        prefix = prefixText;
        // Clearing pending posts first keeps a single ticking task, so repeated calls do not speed
        // up the cycle. count is not reset, so the dots carry on from their current step with the
        // new prefix.
        handler.removeCallbacksAndMessages(null);
        handler.post(new UpdateTimeTask());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the self-reposting task so it stops updating once the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    private class UpdateTimeTask implements Runnable {

        @Override
        public void run() {
            // count walks from 1 to 4 and then wraps to 0. This shows prefix, "prefix.",
            // "prefix.." and "prefix..." in turn, and the cycle repeats every four seconds.
            count++;

            if (count == 1) {
                setText(prefix);
            }
            if (count == 2) {
                setText(prefix + ".");
            }
            if (count == 3) {
                setText(prefix + "..");
            }
            if (count == 4) {
                setText(prefix + "...");
                count = 0;
            }

            handler.postDelayed(this, 1000);
        }
    }
}
