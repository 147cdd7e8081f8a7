/*
 * Moves, scales, fades, recolors and rotates a CoordinatorLayout child, or plays a loaded view
 * animation, according to how far one chosen dependency view has moved or resized. The constructor
 * reads target values from XML attributes, and each type's MAX_VALUE marks a target that was not
 * set. The first dependency change captures the starting geometry of both views. Every later
 * change or relayout turns the dependency's displacement into a progress from 0 to 1 and applies
 * it. Progress is always measured against that first snapshot, which is never taken again.
 */
package com.pelvara.design.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.pelvara.lib.design.R;

import java.util.List;

/**
 * Helper for binding view state to their own position.
 * You can use this value to animate your view use a CoordinatorLayout relationship.
 */
public class SimpleViewBehavior extends CoordinatorLayout.Behavior<View> {

    //record the start position of child and anchor
    private int dependLeft, dependTop;
    private int dependWidth, dependHeight;
    private int startX, startY;
    private int startWidth, startHeight;
    private float startAlpha;
    /**
     * Stays 0 unless the child's background was a ColorDrawable at capture time, and a value of 0
     * turns off color blending in applyProgress.
     */
    private int startBackgroundColor;
    private float startRotationX, savedRotationY;

    //the depend target id
    private int dependencyId = 0;
    /**
     * Records the start values; called only while initialized is false and sets it true at the
     * end, so every later update reuses this baseline.
     */
    private void captureLayoutState(CoordinatorLayout parent, View child, View dependency) {
        dependLeft = (int) dependency.getX();
        dependTop = (int) dependency.getY();
        dependWidth = dependency.getWidth();
        dependHeight = dependency.getHeight();

        startX = (int) child.getX();
        startY = (int) child.getY();
        startWidth = child.getWidth();
        startHeight = child.getHeight();
        startAlpha = child.getAlpha();
        startRotationX = child.getRotationX();
        savedRotationY = child.getRotationY();


        // With no dependTargetY attribute and an AppBarLayout dependency, the target becomes the
        // bar's total scroll range, so progress reaches 1 once the bar has moved by that many
        // pixels.
        if (dependTargetY==Integer.MAX_VALUE && dependency instanceof AppBarLayout) {
            dependTargetY = ((AppBarLayout)dependency).getTotalScrollRange();
        }
        if(child.getBackground() instanceof ColorDrawable) {
            startBackgroundColor = ((ColorDrawable) child.getBackground()).getColor();
        }
        // When an animation is loaded and initialized here against the child and parent sizes,
        // applyProgress uses it instead of setting any view property directly.
        if(animationResId!=0) {
            animation = AnimationUtils.loadAnimation(child.getContext(),animationResId);
            animation.initialize(child.getWidth(),child.getHeight(),parent.getWidth(),parent.getHeight());
        }

        //offset the target Y by the status bar height when the parent fits system windows
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
                parent.getFitsSystemWindows() && targetY!=Integer.MAX_VALUE) {
            // This runs only once because initialized is set just below, so the status bar height
            // is never added twice.
            targetY += getStatusBarHeight(parent.getContext());
        }
        initialized = true;
    }
    /**
     * Chooses the dependency measure that drives progress: 0 height, 1 width, 2 X, 3 Y (the
     * default).
     */
    private int dependType = 3;
    /**
     * Dependency values at which progress reaches 1; MAX_VALUE means unset.
     */
    private int dependTargetX, dependTargetY;
    private int dependTargetWidth, dependTargetHeight;
    /**
     * Child end values; applyProgress leaves any property whose target is MAX_VALUE untouched.
     */
    private int targetX, targetY;
    private int targetWidth;
    private int targetHeight;
    private int targetBackgroundColor;
    private float targetAlpha;
    private float targetRotateX,targetRotateY;

    private boolean initialized;

    public SimpleViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every target defaults to its type's MAX_VALUE so that applyProgress can tell a missing
        // attribute from a real value.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleViewBehavior);
        dependencyId = a.getResourceId(R.styleable.SimpleViewBehavior_svb_dependOn,dependencyId);
        dependType = a.getInt(R.styleable.SimpleViewBehavior_svb_dependType,dependType);

        dependTargetX = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_dependTargetX, Integer.MAX_VALUE);
        dependTargetY = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_dependTargetY, Integer.MAX_VALUE);
        dependTargetWidth = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_dependTargetWidth, Integer.MAX_VALUE);
        dependTargetHeight = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_dependTargetHeight, Integer.MAX_VALUE);


        targetX = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_targetX, Integer.MAX_VALUE);
        targetY = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_targetY, Integer.MAX_VALUE);
        targetWidth = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_targetWidth, Integer.MAX_VALUE);
        targetHeight = a.getDimensionPixelOffset(R.styleable.SimpleViewBehavior_svb_targetHeight, Integer.MAX_VALUE);

        targetBackgroundColor = a.getColor(R.styleable.SimpleViewBehavior_svb_targetBackgroundColor,Integer.MAX_VALUE);

        targetAlpha = a.getFloat(R.styleable.SimpleViewBehavior_svb_targetAlpha,Float.MAX_VALUE);

        targetRotateX = a.getFloat(R.styleable.SimpleViewBehavior_svb_targetRotateX,Float.MAX_VALUE);
        targetRotateY = a.getFloat(R.styleable.SimpleViewBehavior_svb_targetRotateY,Float.MAX_VALUE);

        animationResId = a.getResourceId(R.styleable.SimpleViewBehavior_svb_animation,animationResId);
        a.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only the view whose id matches svb_dependOn triggers the dependency callbacks.
        return dependency.getId() == dependencyId;
    }

    private int animationResId;

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Returning false reports that this callback did not change the child's size or position.
        if(!initialized) captureLayoutState(parent,child,dependency);
        updateFromDependency(child,dependency);
        return false;
    }


    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        boolean ret = super.onLayoutChild(parent, child, layoutDirection);
        // After a relayout the properties are reapplied from the first dependency, but only once
        // the start state has been captured.
        if(initialized) {
            List<View> dependencies = parent.getDependencies(child);
            updateFromDependency(child,dependencies.get(0));
        }
        return ret;
    }

    private Animation animation;
    /**
     * Progress is |current − start| / |target − start| for the chosen measure, capped at 1.
     * Example: dependType 3, dependTop 0, dependTargetY 200, and an app bar now at Y −100 give
     * |−100 − 0| / |200 − 0| = 0.5. The absolute values let the dependency move in either
     * direction.
     */
    public void updateFromDependency(View child, View dependency) {
        float y=0,h=0;
        // Integer.MAX_VALUE is the same "not set" marker. An unknown dependType keeps it, which gives
        // progress 0.
        float t=Integer.MAX_VALUE;
        switch (dependType){
            case 0:
                y = dependHeight;
                h = dependency.getHeight();
                t = dependTargetHeight;
                break;
            case 1:
                y = dependWidth;
                h = dependency.getWidth();
                t = dependTargetWidth;
                break;
            case 2:
                y = dependLeft;
                h = dependency.getX();
                t = dependTargetX;
                break;
            case 3:
                y = dependTop;
                h = dependency.getY();
                t = dependTargetY;
                break;
        }
        float progress;
        if(t!=Integer.MAX_VALUE) {
            progress = Math.abs(h-y)/Math.abs(t-y);
        } else progress = 0;
        if(progress>1) progress = 1;
        applyProgress(child,progress);

    }



    /**
     * Without an animation, each set target is interpolated linearly from its captured start value
     * by progress. With an animation, its state is sampled at progress times a 100 ms duration and
     * applied to the child.
     */
    public void applyProgress(View child, float progress) {
        if(animation==null) {
            float dx = targetX ==Integer.MAX_VALUE ? 0:(targetX -startX)*progress;
            float dy = targetY ==Integer.MAX_VALUE ? 0:(targetY -startY)*progress;
            float sl = 0,st=0;
            //compensate for scaling around the view's center
            if(targetWidth !=Integer.MAX_VALUE||targetHeight !=Integer.MAX_VALUE){
                int tw = targetWidth ==Integer.MAX_VALUE ? startWidth : targetWidth;
                int th = targetHeight ==Integer.MAX_VALUE ? startHeight : targetHeight;
                child.setScaleX(lerpRatio(startWidth,tw,progress));
                child.setScaleY(lerpRatio(startHeight,th,progress));

                float width = lerp(startWidth, tw, progress);
                float height = lerp(startHeight, th, progress);
                // Scaling happens around the pivot, which is the center by default, so half the
                // size change is subtracted to keep the left and top edges heading for targetX and
                // targetY. Example: width 100 to 50 at progress 1 gives scale 0.5 and sl 25, so dx
                // is reduced by 25.
                sl = (startWidth-width)/2;
                st = (startHeight-height)/2;
                dx -= sl;
                dy -= st;
            }
            child.setTranslationX(dx);
            child.setTranslationY(dy);
            if(this.targetAlpha !=Float.MAX_VALUE){
                child.setAlpha(lerp(this.startAlpha,this.targetAlpha,progress));
            }
            // Blending needs a set target and a nonzero captured start color.
            if(this.targetBackgroundColor!=Integer.MAX_VALUE&&this.startBackgroundColor!=0){
                child.setBackgroundColor(blendColor(this.startBackgroundColor,this.targetBackgroundColor,progress));
            }
            if(targetRotateX !=Float.MAX_VALUE) {
                child.setRotationX(lerp(startRotationX,targetRotateX,progress));
            }
            if(targetRotateY !=Float.MAX_VALUE) {
                child.setRotationY(lerp(savedRotationY, targetRotateY,progress));
            }
        } else {
            // A start time of 0 and a duration capped at 100 ms map progress to a sample time, so
            // progress 0.5 samples the animation at 50 ms.
            animation.setStartTime(0);
            int duration = 100;
            animation.restrictDuration(100);
            Transformation trans = new Transformation();
            animation.getTransformation((long) (duration*progress),trans);
            // The sampled frame is applied through a zero-duration, fill-after animation so the
            // child keeps showing it.
            child.startAnimation(new BehaviorAnimation(trans));
        }

        // The new layout reaches onLayoutChild, which applies the current progress again.
        child.requestLayout();
    }

    /**
     * Replays one captured Transformation: applyTransformation composes it into each frame,
     * whatever the interpolated time.
     */
    private static class BehaviorAnimation extends Animation {
        private Transformation t;
        public BehaviorAnimation(Transformation t) {
            this.t = t;
            setDuration(0);
            setFillAfter(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation tt) {
            tt.compose(t);
            super.applyTransformation(interpolatedTime, tt);
        }
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when that resource
     * is not found.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Linear interpolation: t of 0 gives d and t of 1 gives e.
     */
    public static float lerp(float d, float e, float t) {
        return d + t * (e - d);
    }

    /**
     * Interpolates each 8-bit ARGB channel separately. The int cast truncates, so blending alpha
     * from 0 to 255 at 0.5 gives 0 + (int) 127.5 = 127.
     */
    public static int blendColor(int color1, int color2, float ratio) {
        int a = color1 >> 24 & 0xff;
        int r = color1 >> 16 & 0xff;
        int g = color1 >> 8 & 0xff;
        int b = color1 & 0xff;
        return (a + (int) (((color2 >> 24 & 0xff) - a) * ratio)) << 24
                | (r + (int) (((color2 >> 16 & 0xff) - r) * ratio)) << 16
                | (g + (int) (((color2 >> 8 & 0xff) - g) * ratio)) << 8
                | (b + (int) (ratio * ((color2 & 0xff) - b)));
    }

    /**
     * Divides the interpolated size by the start size to get a scale factor: 100 to 50 at 0.5
     * gives 75 / 100 = 0.75.
     */
    public static float lerpRatio(float d, float e, float t) {
        return (d + t * (e - d))/d;
    }

}
