/*
 * Shows a full-width dialog at the bottom of the screen with a wheel of the given strings,
 * starting at selectedIndex. When a scroll finishes, the listener receives the wheel's current
 * position as a decimal string, not the item text. setOnItemSetListener must be called before the
 * user scrolls, because the scroll callback calls the listener without a null check.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;

public class ApprovalWheelPickDialog extends Dialog {

    private Context context;
    private String[] items;
    /**
     * Index into items that the wheel shows first; onCreate passes it to setCurrentItem.
     */
    private int selectedIndex;
    private OnItemSetListener listener;

    public ApprovalWheelPickDialog(Context context, String[] items, int selectedIndex) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemSetListener(OnItemSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_wheel_layout);

        final AbstractWheel wheel = (AbstractWheel) findViewById(R.id.approval_wheel);
        // The adapter is built in onCreate from the items given to the constructor, so changing
        // items afterwards does not change the wheel.
        SettingArrayAdapter adapter = new SettingArrayAdapter(context, items);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(selectedIndex);

        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Example: if scrolling stops on the third entry, the listener gets "2", and the
                // caller maps it back into its own items array.
                listener.onItemSet(String.valueOf(wheel.getCurrentItem()));
            }
        });


        // The window is set up after setContentView: it uses the slide animation style, spans the
        // full width and sits at the bottom.
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        //get dialog attributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * Draws each wheel row with the approval item layout and its text view at size 16, then sets a
     * sans-serif typeface after the base styling.
     */
    private class SettingArrayAdapter extends ArrayWheelAdapter<String> {

        public SettingArrayAdapter(Context context, String[] items) {
            super(context, items);

            setTextSize(16);
            setItemResource(R.layout.approval_wheel_item_layout);
            setItemTextResource(R.id.approval_item_text);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }

    public interface OnItemSetListener {
        void onItemSet(String item);
    }
}
