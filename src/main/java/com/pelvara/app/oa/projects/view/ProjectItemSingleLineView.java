/*
 * A single-line form row: a title, then either read-only text with an arrow or, in edit mode, an
 * EditText, plus an optional required star, divider and hint icon. Title, content, colours and
 * flags come from the CrmCustomSelectItemView attributes read by index in the constructor;
 * afterwards setters change the title, content text and hint icon, and getContent returns the text
 * of whichever content view is visible.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class ProjectItemSingleLineView extends RelativeLayout {

    private TextView tvTitle;
    private TextView mTvContent, itemStar;
    private ImageView mImgArrow, mImgHint;

    private EditText edContent;

    public ProjectItemSingleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_singleline_view, this);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        itemStar = (TextView) findViewById(R.id.item_star);
        mImgArrow = (ImageView) findViewById(R.id.img_arrow);
        edContent = (EditText) findViewById(R.id.ed_content);
        mImgHint = (ImageView) findViewById(R.id.img_hint);
        // Indexes used: 0 title, 1 content, 2 divider, 3 star, 4 edit mode, 5 title colour, 6
        // content colour; the booleans default to false.
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.CrmCustomSelectItemView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(t.getString(0));
        mTvContent.setText(t.getString(1));

        tvTitle.setTextColor(t.getColor(5, getResources().getColor(R.color.color_999999)));
        mTvContent.setTextColor(
                t.getColor(6, getResources().getColor(R.color.crm_contact_editable_color)));
        boolean isShowDivider = t.getBoolean(2, false);
        findViewById(R.id.divider).setVisibility(isShowDivider ? View.VISIBLE : View.GONE);

        boolean isEdit = t.getBoolean(4, false);
        itemStar.setVisibility(t.getBoolean(3, false) ? VISIBLE : GONE);
        // Edit mode replaces the arrow and content text with the EditText. getContent then reads
        // the EditText.
        if (isEdit) {
            mImgArrow.setVisibility(GONE);
            mTvContent.setVisibility(GONE);
            edContent.setVisibility(VISIBLE);
        }

        // Recycled after the last read; t must not be used past this point.
        t.recycle();
    }

    /**
     * Toggles enabled state and the arrow only; the EditText's visibility is not touched.
     */
    public void setEditable(boolean arrow) {
        setEnabled(arrow);
        mImgArrow.setVisibility(arrow ? VISIBLE : GONE);
    }

    public void setTitleLeftIcon(Drawable drawable, int padding) {
        if (drawable != null && tvTitle != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * True when the star set by attribute 3 is showing.
     */
    public boolean isMastbeItem() {
        return itemStar.getVisibility() == View.VISIBLE;
    }


    /**
     * Focuses the EditText and puts the cursor after its last character; the EditText is visible
     * only in edit mode.
     */
    public void requestF() {
        edContent.requestFocus();
        edContent.setSelection(edContent.getText().length());
    }

    public void setTvTitle(String s) {
        if (tvTitle != null) {
            tvTitle.setText(s);
        }
    }

    /**
     * Writes the TextView only; in edit mode the EditText is shown and read instead, so this text
     * is neither visible nor returned by getContent.
     */
    public void setContent(String s) {
        mTvContent.setText(s);
    }

    public void setContentColor(int color) {
        mTvContent.setTextColor(color);
    }

    public CharSequence getContent() {
        if (edContent.getVisibility() == VISIBLE) {
            return edContent.getText().toString();
        }
        return mTvContent.getText().toString();
    }

    public void setHintImgVisibility(int visibility) {
        mImgHint.setVisibility(visibility);
    }

    public void setHintImgClickListener(OnClickListener listener) {
        mImgHint.setOnClickListener(listener);
    }


}
