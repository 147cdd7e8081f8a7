/*
 * A vertical, clickable row that inflates a title, a detail text and an arrow into itself and
 * fills them from XML attributes. The editable flag decides whether the arrow shows. Callers can
 * replace the detail, read it back trimmed, or flip it between single-line and multi-line.
 */
package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class MeInfoItemView extends LinearLayoutCompat {

    private TextView mDetailTv;
    /**
     * Assumes the detail starts single-line, since init never applies this value, so the first
     * toggleSingleLine call makes the detail multi-line.
     */
    private boolean mSingleLine = true;
    private boolean mEditable = false;

    public MeInfoItemView(Context context) {
        super(context);
        init(null);
    }

    public MeInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MeInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        this.setOrientation(VERTICAL);
        this.setClickable(true);
        this.setFocusable(true);
        this.setBackgroundResource(R.drawable.list_item_selector);
        inflate(getContext(), R.layout.item_my_info, this);
        TextView mTitleTv = (TextView) findViewById(R.id.my_info_title);
        mDetailTv = (TextView) findViewById(R.id.my_info_detail);
        View mArrow = findViewById(R.id.my_info_arrow);
        if (null != attrs) {
            // Attributes are read by index, so 0, 1 and 2 must match the indices
            // R.styleable.MyInfoItemView gives to title, detail and the editable flag. The
            // TypedArray must be recycled once read.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyInfoItemView);
            String title = ta.getString(0);
            mTitleTv.setText(title);
            String detail = ta.getString(1);
            mDetailTv.setText(detail);
            mEditable = ta.getBoolean(2, false);
            // INVISIBLE hides the arrow but keeps its space.
            mArrow.setVisibility(mEditable ? VISIBLE : View.INVISIBLE);
            ta.recycle();
        }
    }

    public void setDetail(String detail) {
        mDetailTv.setText(detail);
    }

    public void setDetail(int resid) {
        mDetailTv.setText(resid);
    }

    public String getDetail() {
        // The text is trimmed, so surrounding whitespace never reaches callers.
        return mDetailTv.getText().toString().trim();
    }

    public void toggleSingleLine(){
        mSingleLine = !mSingleLine;
        mDetailTv.setSingleLine(mSingleLine);
    }

    /**
     * Unlike init, hiding the arrow here uses GONE, which also frees its space.
     */
    public void setEditable(boolean editable){
        mEditable = editable;
        if (mEditable) {
            findViewById(R.id.my_info_arrow).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.my_info_arrow).setVisibility(View.GONE);
        }
    }
}
