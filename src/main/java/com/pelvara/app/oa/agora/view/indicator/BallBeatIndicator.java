/*
 * Animates three dots in a row. Each shrinks to 75% size and fades to a fifth of full opacity and
 * back every 1.5 seconds; the middle dot leads and the outer two follow 350ms later. The animators
 * write each dot's scale and alpha into the two arrays, and draw reads them on each redraw.
 */
package com.pelvara.app.oa.agora.view.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BallBeatIndicator extends BaseIndicatorController {

    private float[] scales = new float[]{1, 1, 1};
    int[] alphas = new int[]{255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Three diameters plus two 4px gaps fill the width. For a 68px width, the radius is 10,
        // the first centre is 34 - 24 = 10, and the centres fall at 10, 34 and 58.
        float radius = (getWidth() - 8.0F) / 6.0F;
        float x = getWidth() / 2 - (2 * radius + 4);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            // Save and restore stop one dot's translate and scale from adding onto the next dot's.
            canvas.save();
            float translateX = x + radius * 2 * i + 4 * i;
            canvas.translate(translateX, y);
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        int[] delays = new int[]{350, 0, 350};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // The animators are started here as well as returned. A repeat count of -1 is
            // ValueAnimator.INFINITE.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.75f, 1);
            scaleAnim.setDuration(1500);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 51, 255);
            alphaAnim.setDuration(1500);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            alphaAnim.start();
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }

        return animators;
    }
}
