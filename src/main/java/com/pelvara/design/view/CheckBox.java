/*
 * Implements a check box as an image view that swaps between two drawables, which can be set
 * through the checkedDrawable and unCheckedDrawable attributes. setUp installs the internal click
 * toggle, and the overridden setOnClickListener does nothing. Callers therefore observe changes
 * through setOnCheckedChangeListener.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.lib.design.R;

public class CheckBox extends AppCompatImageView {

    OnCheckChangeListener stateListener;
    boolean mChecked = false;
    int checkedDrawableId = R.drawable.attachment_del_icon;//点击后的图标
    int unCheckedDrawableId = R.drawable.attachment_del_icon;//点击前的图标

    public CheckBox(Context context) {
        super(context);
        setUp();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttr must run before setUp, because setUp's setChecked(false) shows the unchecked
        // drawable read here.
        initAttr(context, attrs);
        setUp();
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        setUp();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
        // Both attributes fall back to the same icon, so without them the image does not change
        // when toggled.
        checkedDrawableId = array.getResourceId(R.styleable.CheckBox_checkedDrawable, R.drawable.attachment_del_icon);
        unCheckedDrawableId = array.getResourceId(R.styleable.CheckBox_unCheckedDrawable, R.drawable.attachment_del_icon);
        array.recycle();
    }

    private void setUp() {
        setChecked(false);

        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is updated before the listener runs, so isChecked already returns the
                // new state inside the callback.
                setChecked(!mChecked);
                if (stateListener != null) {
                    stateListener.onCheckChanged(CheckBox.this, mChecked);
                }
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Changes only the state and the image; unlike a tap, it never calls the change listener.
     */
    public void setChecked(boolean b) {
        this.mChecked = b;
        if (b) {
            setImageResource(checkedDrawableId);
        } else {
            setImageResource(unCheckedDrawableId);
        }
    }

    @Override
    @Deprecated
    public void setOnClickListener(View.OnClickListener l) {
    }

    public void setOnCheckedChangeListener(OnCheckChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(CheckBox checkBox, boolean isChecked);
    }
}
