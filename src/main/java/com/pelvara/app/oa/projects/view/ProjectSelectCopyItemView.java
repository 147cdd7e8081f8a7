/*
 * Builds a vertical row for a copy picker in code. The first line holds an icon, a weighted title
 * and a check box, and beneath it sits a principal check box that stays hidden until
 * setPrincipalVisible(true). The main check box takes no touches of its own, so the owner changes
 * it through toggle, which the enable flag can block, and hears of changes through setOnChecked.
 * The principal box keeps its own visibility, enabled and checked state, and isPrincipalCheckd
 * reads them back together.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the "copy project" picker: an icon, the part's name (android:text) and a check box,
 * plus an optional second check box for copying the task principals too. A disabled row keeps its
 * state and greys out.
 */
public class ProjectSelectCopyItemView extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ImageView iconView;
    private TextView titleView;
    private CheckBox checkBox;
    private CheckBox principalCheckBox;
    /**
     * Blocks toggle while false; only setEnable changes it.
     */
    private boolean enable = true;

    public ProjectSelectCopyItemView(Context context) {
        this(context, null);
    }

    public ProjectSelectCopyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProjectSelectCopyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int pad = dp(16);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, dp(12), pad, dp(12));

        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams(dp(24), dp(24)));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor("#333333"));
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.leftMargin = dp(12);
        row.addView(titleView, titleParams);
        // A text resource id wins over a literal android:text value. With no text attribute at
        // all, the literal lookup gives null and the title stays blank.
        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                titleView.setText(textRes);
            } else {
                titleView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }

        checkBox = new CheckBox(context);
        // Not clickable or focusable, so the box changes only through this view's methods, and the
        // enable check in toggle stays in force.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        row.addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        principalCheckBox = new CheckBox(context);
        principalCheckBox.setText("同时复制任务负责人");
        principalCheckBox.setTextColor(Color.parseColor("#666666"));
        principalCheckBox.setVisibility(GONE);
        LayoutParams principalParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The row's left padding plus 36 dp, which is the 24 dp icon plus the 12 dp title margin,
        // lines the option up under the title text.
        principalParams.leftMargin = pad + dp(36);
        principalParams.bottomMargin = dp(8);
        addView(principalCheckBox, principalParams);
    }

    private int dp(float value) {
        // Converts dp to whole pixels, rounding to nearest by adding 0.5 before truncating: dp(12)
        // at density 1.8 is 21.6, plus 0.5 gives 22.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setItemTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setItemIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /** Flips the row's check box, unless the row is disabled. */
    public void toggle() {
        // A disabled row ignores toggles, so its check state stays as it was and no change
        // listener fires.
        if (!enable) {
            return;
        }
        checkBox.toggle();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /** A disabled row keeps its check state, stops reacting and greys out. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        checkBox.setEnabled(enable);
        // Only the title fades; the icon keeps full opacity.
        titleView.setAlpha(enable ? 1f : 0.4f);
    }

    public void setOnChecked(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setPrincipalVisible(boolean visible) {
        principalCheckBox.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPrincipalCheck(boolean checked) {
        principalCheckBox.setChecked(checked);
    }

    /** Principals can only be copied while enabled; disabling also unchecks the option. */
    public void setPrincipalEnable(boolean enable) {
        principalCheckBox.setEnabled(enable);
        if (!enable) {
            // Also unchecked, so isPrincipalCheckd reports false while the option can't be
            // changed.
            principalCheckBox.setChecked(false);
        }
    }

    public boolean isPrincipalCheckd() {
        // A hidden option counts as unchecked even if its box was checked earlier.
        return principalCheckBox.getVisibility() == View.VISIBLE && principalCheckBox.isChecked();
    }
}
