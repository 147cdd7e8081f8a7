package com.pelvara.app.oa.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * A list row with a checkbox and a label that implements Checkable, so a list in choice mode can
 * set its check state. All constructors funnel into init, which inflates the row layout and keeps
 * the checkbox and text view. The check state is held only by the checkbox.
 */
public class ListItemChoiceView extends LinearLayout implements Checkable {
    public ListItemChoiceView(Context context) {
        this(context, null);
    }

    public ListItemChoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.list_item_selector);
        // With attachToRoot set to true, the layout is added under this LinearLayout, so the
        // returned view is this row and the lookups search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.search_doc_type_item, this, true);
        mCheckBox = (CheckBox) view.findViewById(R.id.cb);
        // Disabled so the box can't be toggled by touching it directly; the state changes only
        // through setChecked or toggle.
        mCheckBox.setEnabled(false);
        mTextView = (TextView) view.findViewById(R.id.tv);
    }

    private CheckBox mCheckBox;
    private TextView mTextView;

    @Override
    public void setChecked(boolean checked) {
        PelvaraLog.debug("doc" + this.getClass().getSimpleName(), "isChecked " + checked);
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so toggles are also written to the debug log.
        setChecked(!mCheckBox.isChecked());
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }
}
