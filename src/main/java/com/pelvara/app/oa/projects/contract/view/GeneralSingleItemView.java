/*
 * Shows a single-line row with a title, content and an optional arrow, with its views looked up
 * once in the constructor after the layout is inflated into this view. Content is set as plain or
 * spanned text and read back as a String.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.libzxing.Utils;

public class GeneralSingleItemView extends RelativeLayout {
    private TextView mTvContent;
    private TextView tvTitle;
    private ImageView mImgArrow;

    public GeneralSingleItemView(Context context) {
        this(context, null);
    }

    public GeneralSingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.contract_single_line_view, this);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        setBackgroundResource(R.drawable.list_item_selector);
    }

    /**
     * Toggles clickability and the arrow only, leaving the content as it is.
     */
    public void setEditable(boolean enableed) {
        setEnabled(enableed);
        mImgArrow.setVisibility(enableed ? View.VISIBLE : View.GONE);
    }

    public void setTvTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setContent(String content) {
        if (mTvContent != null) {
            // Null and empty content both show as empty text.
            mTvContent.setText(TextUtils.isEmpty(content) ? "" : content);
        }
    }

    public void setContentSpan(SpannableStringBuilder content) {
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    /**
     * Removes the line limit so long content wraps fully, and adds 10 dp of top and bottom padding
     * converted through dpToPx.
     */
    public void setTvContentMaxLine() {
        if (mTvContent != null) {
            mTvContent.setMaxLines(Integer.MAX_VALUE);
            mTvContent.setPadding(0, com.pelvara.lib.sdk.utils.Utils.dpToPx(10), 0, com.pelvara.lib.sdk.utils.Utils.dpToPx(10));
        }
    }

    public void setContentTextColor(@ColorRes int colorId) {
        if (mTvContent != null) {
            // Resolves the color resource id to a color value before applying it.
            mTvContent.setTextColor(getResources().getColor(colorId));
        }
    }

    public CharSequence getContent() {
        // toString drops any spans set through setContentSpan and returns plain text.
        return mTvContent.getText().toString();
    }

}
