package com.pelvara.design.dialog.actionsheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of an {@link ActionSheetAlertDialog}: the item's text, in the item's colour and size
 * where it gives them, across the sheet, with a thin line under it.
 */
public class ActionSheetDialogItemView extends LinearLayout {

    private final TextView textViewTitle;
    private final ActionSheetItem item;

    public ActionSheetDialogItemView(Context context, ActionSheetItem item) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);

        textViewTitle = new TextView(context);
        textViewTitle.setGravity(Gravity.CENTER);
        textViewTitle.setMinHeight(dp(50));
        textViewTitle.setPadding(dp(15), dp(10), dp(15), dp(10));
        textViewTitle.setText(item.text);
        if (item.textColorRes != 0) {
            textViewTitle.setTextColor(context.getResources().getColor(item.textColorRes));
        } else {
            textViewTitle.setTextColor(0xFF333333);
        }
        if (item.textSizeRes != 0) {
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(item.textSizeRes));
        } else {
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        addView(textViewTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        android.view.View line = new android.view.View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The title takes the row's taps and is the view handed to the item's listener, so it carries the row's tag too. */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        textViewTitle.setTag(tag);
    }

    /** @return the text view of the row, which takes the row's taps */
    public TextView getTextViewTitle() {
        return textViewTitle;
    }

    public ActionSheetItem getItem() {
        return item;
    }
}
