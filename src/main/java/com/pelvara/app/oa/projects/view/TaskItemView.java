/*
 * Lays out a horizontal row in code: a 20 dp icon, a wrap-content title, and a weighted container
 * that takes the rest of the width. The constructor reads android:src and android:text from the
 * layout attributes. Subclasses add their own views to mContainer through the protected fields
 * after this constructor returns.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the task detail: an icon (android:src), a label (android:text) and a container on the
 * right that subclasses fill with their content.
 */
public class TaskItemView extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    protected ImageView mIcon;
    protected TextView mTitle;
    protected LinearLayout mContainer;

    public TaskItemView(Context context) {
        // Both shorter constructors pass through the three-argument one, so the layout is built
        // once whichever constructor is used.
        this(context, null);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are cast down, not rounded: at density 2.625, 16 dp is 42 px and 12 dp becomes 31
        // px from 31.5.
        int pad = (int) (16 * density);
        setPadding(pad, (int) (12 * density), pad, (int) (12 * density));

        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams((int) (20 * density), (int) (20 * density)));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitle.setTextColor(Color.parseColor("#666666"));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = (int) (12 * density);
        titleParams.rightMargin = (int) (12 * density);
        addView(mTitle, titleParams);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the container all the width the icon and title leave.
        addView(mContainer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (attrs != null) {
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0) {
                mIcon.setImageResource(src);
            }
            // A string resource id is used first, and the literal value is read only when there is
            // no id. An absent attribute leaves the title untouched, so subclasses can set a
            // default.
            int text = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (text != 0) {
                mTitle.setText(text);
            } else if (attrs.getAttributeValue(ANDROID_NS, "text") != null) {
                mTitle.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
