/*
 * Builds a plain white dialog entirely in code, with no layout resource: a vertical column of a
 * title, a message and a right-aligned confirm text whose tap closes the dialog. Every view is
 * created in onCreate, so none of them exist before the dialog is first shown.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.sdk.utils.Utils;

/**
 * Tells the user that no clue contacts are left for today, so the clue's contact information
 * can't be opened (nor the clue converted) until tomorrow.
 */
public class HasNoContactCountDialog extends Dialog {

    public HasNoContactCountDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Spacing is converted from dp to pixels so it scales with screen density; the bottom
        // padding is only 8 dp because the confirm row adds its own vertical padding.
        int padding = Utils.dpToPx(20.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, Utils.dpToPx(8.0F));

        TextView title = new TextView(context);
        title.setText("今日查看次数已用完");
        title.setTextSize(17);
        title.setTextColor(Color.parseColor("#333333"));
        layout.addView(title);

        TextView message = new TextView(context);
        message.setText("今天可查看的线索联系方式次数已经用完，请明天再来查看");
        message.setTextSize(14);
        message.setTextColor(Color.parseColor("#666666"));
        message.setPadding(0, Utils.dpToPx(12.0F), 0, Utils.dpToPx(12.0F));
        layout.addView(message);

        TextView confirm = new TextView(context);
        confirm.setText("我知道了");
        confirm.setTextSize(15);
        confirm.setTextColor(Color.parseColor("#FF6450"));
        confirm.setGravity(Gravity.END);
        confirm.setPadding(0, Utils.dpToPx(8.0F), 0, Utils.dpToPx(8.0F));
        // The tap only dismisses the dialog and reports nothing back, so a caller that must react
        // should use a dismiss listener.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The full-width layout params let Gravity.END push the text to the right edge; with
        // wrap_content width the gravity would have no visible effect.
        layout.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Tapping outside the dialog also closes it, the same as the confirm text.
        setCanceledOnTouchOutside(true);
    }
}
