/*
 * Multi-line variant of the editable row. It stacks a header above the input field, reads line
 * limits from attribute indexes 6–8, and applies them on every redraw. When the title is empty it
 * hides the header, and it flashes the header instead of the whole row when a required check runs.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;

/**
 * desc   :
 * 多行输入框的 ItemView
 */
public class MultiLineEditableItemView extends EditableItemView {
    private View mHeader;
    private int minLines;
    private int maxLines;
    private int lines;

    public MultiLineEditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiLineEditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiLineEditableItemView(Context context) {
        super(context);
    }

    @Override
    public void onBindView(ViewGroup rootView) {
        super.onBindView(rootView);
        // override the default horizontal orientation
        setOrientation(VERTICAL);
        // The header must exist in the layout, because initView and the other header methods use
        // it without a null check.
        mHeader = findViewById(R.id.header);
    }

    @Override
    int getLayoutId() {
        return R.layout.multi_line_editable_item_view_layout;
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        super.obtainValue(typedArray);
        // The defaults of 5, Integer.MAX_VALUE and 5 apply only to rows built from XML. A row
        // built with only a Context keeps 0 for all three fields.
        minLines = typedArray.getInteger(6, 5);
        maxLines = typedArray.getInteger(7, Integer.MAX_VALUE);
        lines = typedArray.getInteger(8, 5);
    }

    @Override
    public void initView() {
        super.initView();
        // Hiding is one-way here; a later setTitle with a non-empty title does not show the header
        // again, so call showHeader.
        if (TextUtils.isEmpty(title)) mHeader.setVisibility(GONE);
        mETContent.setMinLines(minLines);
        mETContent.setLines(lines);
        mETContent.setMaxLines(maxLines);
    }

    public View getHeader() {
        return mHeader;
    }

    public void showHeader() {
        mHeader.setVisibility(VISIBLE);
    }

    public void hideHeader() {
        mHeader.setVisibility(GONE);
    }

    /**
     * The flash is applied to the header only, and the result follows the base rule.
     */
    @Override
    public boolean checkRequiredFiledValid() {
        return super.checkRequiredFiledValid(getHeader());
    }
}
