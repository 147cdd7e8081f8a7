package com.pelvara.app.oa.agora.view.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws a loading indicator into the view it is attached to and animates it. The view's size is the
 * indicator's size; each animation step redraws the view.
 */
public abstract class BaseIndicatorController {

    private View target;
    private List<Animator> animators;

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    public int getWidth() {
        return target == null ? 0 : target.getWidth();
    }

    public int getHeight() {
        return target == null ? 0 : target.getHeight();
    }

    public void postInvalidate() {
        if (target != null) {
            target.postInvalidate();
        }
    }

    /** Creates (and starts) the animators once. */
    public void initAnimation() {
        if (animators == null) {
            animators = createAnimators();
        }
    }

    /** Cancels the running animators. */
    public void cancelAnimation() {
        if (animators != null) {
            for (Animator animator : animators) {
                animator.cancel();
            }
            animators = null;
        }
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimators();
}
