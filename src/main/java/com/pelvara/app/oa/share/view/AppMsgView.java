/*
 * Shows a small centred notice bar that adds up a count across show calls and displays it through
 * a formatted string resource. Each show fades the bar in, and dismissing fades it out and resets
 * the count to zero.
 */
package com.pelvara.app.oa.share.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pelvara.app.oa.R;

public class AppMsgView extends AppCompatTextView {

    private Context mContext;
    /**
     * Running total of every add passed to show; only dissMissMsg sets it back to zero.
     */
    private int mCount = 0;

    public AppMsgView(Context context) {
        super(context);
        initView(context);
    }

    public AppMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        // Starts hidden, and the first show makes it visible.
        setVisibility(GONE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        setTextColor(getResources().getColor(R.color.color_666666));
        setBackgroundColor(getResources().getColor(R.color.color_FFFBD2));
    }

    /**
     * Adds to the running total rather than replacing it, so show(2) followed by show(3) displays
     * the message formatted with 5.
     */
    public void show(int add) {
        mCount += add;
        Animation visibleAnim = new AlphaAnimation(0, 1);
        visibleAnim.setDuration(500);
        clearAnimation();
        setAnimation(visibleAnim);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        setText(String.format(mContext.getResources().getString(R.string.app_msg_content), mCount));
    }

    public void dissMissMsg() {
        mCount = 0;
        if (getVisibility() == VISIBLE) {
            Animation goneAnim = new AlphaAnimation(1, 0);
            goneAnim.setDuration(500);
            clearAnimation();
            setAnimation(goneAnim);
            setVisibility(GONE);
        }
    }
}
