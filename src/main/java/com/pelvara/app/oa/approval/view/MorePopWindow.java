/*
 * Builds the sheet's three rows in code as a vertical stack of white, centred labels on a light
 * grey ground: 复制 and 评论, with 取消 set apart below them. 取消 closes the sheet. The other two rows do
 * nothing until their setter is given a listener, and each call to a setter replaces the listener
 * set before. The popup spans the full width and is as tall as its rows.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "more" sheet of an approval detail, shown from the bottom: copy the approval into a new one,
 * comment on it, or cancel. Each choice closes the sheet first.
 */
public class MorePopWindow extends PopupWindow {

    private final TextView copyView;
    private final TextView commentView;

    public MorePopWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        copyView = item(context, "复制");
        commentView = item(context, "评论");
        TextView cancelView = item(context, "取消");
        root.addView(copyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        // A one-pixel margin lets the grey ground show through as a divider between the first two
        // rows.
        lp.topMargin = 1;
        root.addView(commentView, lp);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        // An 8 dp gap sets 取消 apart from the two actions above it.
        cancelLp.topMargin = dp(context, 8);
        root.addView(cancelView, cancelLp);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the back key close the sheet, and with outside touch enabled a tap
        // beyond the sheet closes it too.
        setFocusable(true);
        setOutsideTouchable(true);
        // Older Android releases need a non-null background for outside touches to dismiss a
        // popup; a transparent one leaves the root's colour as the sheet's look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result, so 50 dp at density
     * 2.0 gives 100.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static TextView item(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.parseColor("#333333"));
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    public void setOnCopyClickListener(final View.OnClickListener listener) {
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener is allowed and only closes the sheet.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setOnCommentClickListener(final View.OnClickListener listener) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
