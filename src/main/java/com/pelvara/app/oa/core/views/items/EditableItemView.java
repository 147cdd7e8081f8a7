/*
 * Form row with an EditText for user input. A TextWatcher copies every edit back into the shared
 * content field, so getContent() always returns the current text. Each redraw pushes the stored
 * content and hint back into the field, and a few pass-through methods expose selection, focus and
 * input filters.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvara.app.oa.R;

/**
 * desc   :
 * 带有输入框的 ItemView
 */
public class EditableItemView extends BaseItemView {
    /**
     * Bound in onBindView and used without null checks by most methods below.
     */
    protected EditText mETContent;

    public EditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditableItemView(Context context) {
        super(context);
    }

    @Override
    public void onBindView(ViewGroup rootView) {
        super.onBindView(rootView);
        mETContent = (EditText) findViewById(R.id.et_content);
        // Added once during binding; callers add further watchers through addTextChangedListener.
        mETContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the plain string, so spans set through setContent(SpannableStringBuilder)
                // are not kept in content.
                content = s.toString();
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.editable_item_view_layout;
    }

    @Override
    public void initView() {
        super.initView();
        // This setText call triggers the watcher above, which writes the same text back into
        // content.
        mETContent.setText(content);
        mETContent.setHint(hint);
    }

    @Override
    public void setContent(SpannableStringBuilder spannableStringBuilder) {
        // The watcher still updates content, so the stored value becomes the plain text of the
        // builder.
        mETContent.setText(spannableStringBuilder);
    }

    /**
     * Watchers added here run alongside the internal one that keeps content in sync.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        if (mETContent != null) {
            mETContent.addTextChangedListener(textWatcher);
        }
    }

    /**
     * The index must be within the current text length, or EditText throws
     * IndexOutOfBoundsException.
     */
    public void setSelection(int index) {
        mETContent.setSelection(index);
    }

    public void setSelection(int start, int stop) {
        mETContent.setSelection(start, stop);
    }

    /**
     * Focusability is enabled before requesting focus, because requestFocus fails on a view that
     * can't take focus.
     */
    public void getFocus() {
        mETContent.setFocusable(true);
        mETContent.setFocusableInTouchMode(true);
        mETContent.requestFocus();
    }

    public EditText getEditableView() {
        return mETContent;
    }

    public void setInputFilter(InputFilter[] filters) {
        mETContent.setFilters(filters);
    }
}
