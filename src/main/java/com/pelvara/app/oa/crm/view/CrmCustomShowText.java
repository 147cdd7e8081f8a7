/*
 * Renders a read-only row with a title, an optional required marker, icon, arrow and divider, and
 * a content TextView set through setText. The constructor reads every attribute and recycles the
 * array before inflating, then applies the values to the inflated views. Arrow and divider hide as
 * INVISIBLE, so the row keeps its layout. getContent returns trimmed text and getText the raw
 * text.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 自定义文本展示view
 */

public class CrmCustomShowText extends LinearLayout {
    /**
     * Fixed at construction; with no setter, getTitle always returns the attribute value.
     */
    private String mTitle;
    private boolean isRequired;
    private ImageView mImgArrow;
    private View lineView;

    private TextView showText;

    public CrmCustomShowText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices: 0 required, 3 title, 2 arrow, 1 divider, 4 icon; they must match the styleable
        // declaration.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomShowText);
        isRequired = typeArray.getBoolean(0, false);
        mTitle = typeArray.getString(3);
        boolean arrowVisiable = typeArray.getBoolean(2, false);
        boolean isDividerShowing = typeArray.getBoolean(1, false);
        Drawable icon = typeArray.getDrawable(4);
        typeArray.recycle();
        inflate(getContext(), R.layout.view_crm_custom_show_text_single_line, this);
        showText = (TextView) findViewById(R.id.show_text_content);
        mImgArrow = (ImageView) findViewById(R.id.show_text_img_arrow);
        lineView = findViewById(R.id.show_text_divider);
        TextView titleText = (TextView) findViewById(R.id.show_text_pre);
        titleText.setText(mTitle);
        ImageView imageView = (ImageView) findViewById(R.id.show_text_required);
        imageView.setVisibility(isRequired ? VISIBLE : GONE);
        ImageView iconView = (ImageView) findViewById(R.id.show_text_icon);
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        lineView.setVisibility(isDividerShowing ? VISIBLE : INVISIBLE);
        mImgArrow.setVisibility(arrowVisiable ? VISIBLE : INVISIBLE);
    }


    /**
     * Lifts the line limit and drops the ellipsis so long content wraps in full.
     */
    public void setTextMutiLines() {
        if (showText != null) {
            showText.setMaxLines(Integer.MAX_VALUE);
            showText.setEllipsize(null);
        }
    }

    public String getContent() {
        // Trimmed, unlike getText below.
        return showText.getText().toString().trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return isRequired;
    }


    public void setText(String text) {
        showText.setText(text);
    }

    /**
     * 始终获取showText的文本
     */
    public String getText() {
        return showText.getText().toString();
    }
}
