/*
 * Shrinks pages vertically, down to 90%, as they leave the centre, and nudges side pages about two
 * pixels toward it.
 */
package com.pelvara.app.oa.crm.animator;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleBannerTransformer  implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position <= 1) {
            // For example, position 0.05 gives scale 0.95 and translationX -1.9; from |position|
            // 0.1 onward the scale stays at 0.9.
            float scale = Math.max(0.9f,1 - Math.abs(position));
            if (position > 0) {
                page.setTranslationX(-scale * 2);
            } else if (position < 0) {
                page.setTranslationX(scale * 2);
            }
            page.setScaleY(scale);
        } else {
            page.setScaleY(0.9f);
        }

    }
}
