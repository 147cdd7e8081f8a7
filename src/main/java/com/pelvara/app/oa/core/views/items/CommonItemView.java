/*
 * Form row that shows a value in a text view, optionally with an arrow or plus icon at its right
 * edge. It reads the icon style from attribute index 6 and binds tv_content after the base views.
 * On each redraw it re-applies text and hint, then the icon and its matching right margin.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * desc   :
 * 显示 具体值, 最右边可以有一个 箭头 图标
 */
public class CommonItemView extends BaseItemView {
    /**
     * Marker annotation with no members. The case comments in setDrawableRightStyle give the
     * meaning of the values: 0 none, 1 arrow, 2 plus.
     */
    public @interface DrawableRightStyle {}

    private TextView mTVContent;

    // 默认 无右箭头图标
    private int drawableRightStyle;

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonItemView(Context context) {
        super(context);
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        super.obtainValue(typedArray);
        // Defaults to 0, which means no icon. Rows built without XML attributes also get 0.
        drawableRightStyle = typedArray.getInt(6, 0);
    }

    @Override
    public void onBindView(ViewGroup rootView) {
        super.onBindView(rootView);
        // The bound view must exist, because initView uses it without a null check.
        mTVContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void initView() {
        super.initView();
        // Re-applying the stored content on every redraw overwrites text that was set through the
        // SpannableStringBuilder overload.
        mTVContent.setText(content);
        mTVContent.setHint(hint);
        setDrawableRightStyle(drawableRightStyle);
    }

    @Override
    int getLayoutId() {
        return R.layout.common_item_view_layout;
    }

    /**
     * Sets the text without storing it in content, so the next initView call replaces it with the
     * stored content.
     */
    @Override
    public void setContent(SpannableStringBuilder spannableStringBuilder) {
        mTVContent.setText(spannableStringBuilder);
    }


    /**
     * Any value other than 1 or 2 falls to the default branch and removes the icon.
     */
    public void setDrawableRightStyle(@DrawableRightStyle int drawableRightStyle) {
        this.drawableRightStyle = drawableRightStyle;
        Drawable drawableRight;
        switch (drawableRightStyle) {
            case 1: // 向右箭头
                drawableRight = getResources().getDrawable(R.mipmap.icon_item_view_arrow);
                break;
            case 2: // 加号图标
                drawableRight = getResources().getDrawable(R.mipmap.icon_item_view_plus);
                break;
            default:
                drawableRight = null;
        }
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
            mTVContent.setCompoundDrawables(null, null, drawableRight, null);
            // The cast requires tv_content to sit directly inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTVContent.getLayoutParams();
            // With an icon, the right margin shrinks from 16 dp to 12 dp.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, Utils.dpToPx(12.0F), layoutParams.bottomMargin);
            mTVContent.setLayoutParams(layoutParams);
        } else {
            mTVContent.setCompoundDrawables(null, null, null, null);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTVContent.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, Utils.dpToPx(16.0F), layoutParams.bottomMargin);
            mTVContent.setLayoutParams(layoutParams);
        }
    }
}
