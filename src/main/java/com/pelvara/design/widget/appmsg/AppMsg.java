/*
 * Builds a message band, either from a layout or as a plain white centred TextView, applies its
 * Style's background and duration, and later attaches the band to a ViewGroup. show() picks the
 * target in this order: an explicit ViewGroup, then the view with parentId, then the activity's
 * content view. It adds the band at the top, starts the in-animation and posts a hide task on a
 * main-looper Handler that every message shares. cancel(), called directly or by that task, drops
 * the pending task and detaches the band, after the out-animation when one is set. The showing
 * flag keeps show() and cancel() from acting twice in a row.
 */
package com.pelvara.design.widget.appmsg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown in a band at the top of a screen (or of a layout of it) for a while, then
 * taken away: a toast tied to the screen.
 */
public class AppMsg {

    /**
     * Durations in milliseconds, passed unchanged to postDelayed.
     */
    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;

    /** How long the message shows and the colour of its band. */
    public static class Style {
        private final int duration;
        private final int background;

        /**
         * @param duration   how long the message shows, in ms
         * @param background the colour resource of its band, 0 for the layout's own
         */
        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }

        public int getDuration() {
            return duration;
        }

        public int getBackground() {
            return background;
        }
    }

    /**
     * A single Handler on the main looper serves every message; cancel() removes only this
     * instance's hideRunnable, so other messages' timers keep running.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final View view;
    /**
     * The constructor is only called from make(), which always overwrites this with the Style's
     * duration.
     */
    private int duration = LENGTH_SHORT;
    private ViewGroup parent;
    /**
     * 0 means no id was set, and resolveParent then skips the id lookup.
     */
    private int parentId;
    private int inAnimation;
    private int outAnimation;
    private boolean showing;

    /**
     * Posted by show() with the message's duration, so it runs cancel() on the main thread once
     * that time has passed.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private AppMsg(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * @param layoutId the layout of the band: its TextView with id android:message (or its first
     *                 TextView) shows the text
     */
    public static AppMsg makeText(Activity context, CharSequence text, Style style, int layoutId) {
        // Inflated without a root, so the layout's root params are not kept; show() supplies its
        // own params when it adds the band.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView textView = (TextView) view.findViewById(android.R.id.message);
        // Without an android:message view, the first TextView found depth-first is used; with no
        // TextView at all, the text is not set and the band shows as inflated.
        if (textView == null) {
            textView = findTextView(view);
        }
        if (textView != null) {
            textView.setText(text);
        }
        return make(context, view, style);
    }

    public static AppMsg makeText(Activity context, CharSequence text, Style style) {
        TextView textView = new TextView(context);
        // 10 dp converted to pixels for the screen density, e.g. 20 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(text);
        return make(context, textView, style);
    }

    private static AppMsg make(Activity context, View view, Style style) {
        // A background of 0 leaves the view's own background in place.
        if (style.getBackground() != 0) {
            view.setBackgroundResource(style.getBackground());
        }
        AppMsg msg = new AppMsg(context, view);
        msg.duration = style.getDuration();
        return msg;
    }

    /**
     * Depth-first over children in order: returns the view itself when it is a TextView, the first
     * match found under it otherwise, and null when there is none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the message in the layout of the screen with this id, rather than over the screen. */
    public void setParent(int parentId) {
        // Each setParent clears the other, so only the last one chosen takes effect.
        this.parentId = parentId;
        this.parent = null;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
        this.parentId = 0;
    }

    /** @param inAnimation the animation showing the band, outAnimation the one taking it away */
    public void setAnimation(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    private ViewGroup resolveParent() {
        // Lookup order: explicit ViewGroup, then the parentId view if it is a ViewGroup, else the
        // activity's content frame.
        if (parent != null) {
            return parent;
        }
        if (parentId != 0) {
            View found = activity.findViewById(parentId);
            if (found instanceof ViewGroup) {
                return (ViewGroup) found;
            }
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public void show() {
        // Calling show() again while showing does nothing and does not restart the timer.
        if (showing) {
            return;
        }
        ViewGroup target = resolveParent();
        if (target == null) {
            return;
        }
        // A view can have only one parent and addView throws if it already has one, so any earlier
        // parent is dropped first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams params;
        // Gravity.TOP pins the band to the top edge of a frame; other groups get plain
        // match-width, wrap-height params.
        if (target instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // the band goes first in a column, last (on top) in a frame
        if (target instanceof FrameLayout) {
            target.addView(view, params);
        } else {
            target.addView(view, 0, params);
        }
        showing = true;
        if (inAnimation != 0) {
            Animation in = AnimationUtils.loadAnimation(activity, inAnimation);
            view.startAnimation(in);
        }
        // The timer starts when the band is added, so the in-animation counts toward the duration.
        HANDLER.postDelayed(hideRunnable, duration);
    }

    /** Takes the message away now. */
    public void cancel() {
        // Removed before the showing check, so a manual cancel also stops a pending timer.
        HANDLER.removeCallbacks(hideRunnable);
        if (!showing) {
            return;
        }
        // Cleared at once, so isShowing() is already false while the band is still animating out.
        showing = false;
        if (outAnimation != 0) {
            Animation out = AnimationUtils.loadAnimation(activity, outAnimation);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(out);
        } else {
            removeView();
        }
    }

    private void removeView() {
        // Does nothing when the band has no ViewGroup parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
