/*
 * Full-screen transparent dialog that plays a GiftRainView animation built from three money
 * images. The rain starts in show. Any dismissal stops it through the dismiss listener: tapping
 * the view, tapping outside, or pressing back.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.GiftRainView;

public class GiftDialog extends Dialog {
    @BindView(R.id.gift)
    GiftRainView gift;

    public GiftDialog(@NonNull Context context) {
        super(context, R.style.Theme_transparent_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_transparent_Dialog);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height= WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        ButterKnife.bind(this);
        // The images are set in onCreate. super.show runs onCreate on the first show, so the view
        // is bound and has its images before startRain is reached.
        gift.setImages(R.drawable.opportunity_win_money1,
                R.drawable.opportunity_win_money2,
                R.drawable.opportunity_win_money3);
        // Covers cancels from outside taps and the back key, which do not pass through gift(View).
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gift.stopRainNow();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Comes after super.show so the view already exists on the first show.
        gift.startRain();
    }

    @OnClick(R.id.gift)
    public void gift(View v) {
        // The dismiss listener also calls stopRainNow, so on this path the rain is stopped twice.
        gift.stopRainNow();
        dismiss();
    }
}
