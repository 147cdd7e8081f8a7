/*
 * Shows a running elapsed-time label. start sets the starting value and the prefix. A task on the
 * view's handler then formats and displays the value, adds 1000 and reposts itself every second
 * until stop is called or the view is detached.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelvara.app.oa.agora.utils.AgoraUtils;

/**
 * 时间
 */
public class TimeView extends AppCompatTextView {
    private long time;
    private Handler handler = new Handler();
    private String prefix;

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void start(long initTime) {
        // With an empty prefix, the label still begins with the separating space.
        start(initTime, "");
    }

    public void start(long initTime, String prefixText) {
        time = initTime;
        prefix = prefixText;
        // Drops any earlier ticking task so that a restart does not run two counters at once.
        handler.removeCallbacksAndMessages(null);
        handler.post(new UpdateTimeTask());
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    private class UpdateTimeTask implements Runnable {

        @Override
        public void run() {
            String showTime = AgoraUtils.formatDuration(time);
            setText(prefix + " " + showTime);
            // The value grows by 1000 on each one-second tick. For example, start(0) shows 0 at
            // once, then 1000, 2000 and so on. After each tick, time already holds the next value
            // to show.
            time += 1000;
            handler.postDelayed(this, 1000);
        }
    }
    public long getTime(){
        // Returns that next value, which is one step ahead of the label.
        return time;
    }
}
