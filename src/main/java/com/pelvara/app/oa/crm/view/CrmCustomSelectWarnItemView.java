/*
 * Extends the shared single select row with a warning icon drawn to the right of the title. The
 * icon shows while the content is empty and hides once it is set, but only after
 * setIconWarnEnabled(true).
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.selectitem.SelectItemSingleView;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 标题带警告图标的选择项控件
 * 启用后,content没内容就在标题右侧显示警告图标,有内容就隐藏
 */

public class CrmCustomSelectWarnItemView extends SelectItemSingleView {

    private boolean mIconWarnEnabled;
    private TextView mTvTitle;
    private Drawable mIconWarn;

    public CrmCustomSelectWarnItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // setCompoundDrawables draws only within a drawable's bounds, so they are set to 14dp
        // square; the layout preview skips dpToPx.
        mIconWarn = getResources().getDrawable(R.drawable.icon_warn);

        if (!isInEditMode()) {
            mIconWarn.setBounds(0, 0, Utils.dpToPx(14.0F), Utils.dpToPx(14.0F));
        }
        // mIconWarnEnabled is still false here, so this call has no effect; the icon appears only
        // after enabling, followed by setContent or showIconWarn.
        showIconWarn();
    }

    @Override
    public void setContent(String text) {
        super.setContent(text);
        if (TextUtils.isEmpty(text)) {
            showIconWarn();
        } else {
            hideIconWarn();
        }
    }


    public void showIconWarn() {
        if (mIconWarnEnabled) {
            mTvTitle.setCompoundDrawables(null, null, mIconWarn, null);
            mTvTitle.setCompoundDrawablePadding(Utils.dpToPx(8.0F));
        }
    }

    public void hideIconWarn() {
        if (mIconWarnEnabled) {
            mTvTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setIconWarnEnabled(boolean mIconWarnEnabled) {
        // Does not redraw the title; call setContent or showIconWarn afterwards to apply the
        // change.
        this.mIconWarnEnabled = mIconWarnEnabled;
    }
}
