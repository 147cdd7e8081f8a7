/*
 * Form row that shows a value plus a switch on the right. It caches the switch state in a field,
 * seeded from attribute index 3, and keeps the cache in step with the switch through the switch's
 * own listener. Tapping the row toggles the switch through setChecked. External code observes
 * changes through a listener that this class forwards to.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * desc   :
 * 具体值显示, 最右方有 开关 可以选择
 */
public class SwitchItemView extends BaseItemView {
    private TextView mTVContent;
    /**
     * Bound from mRootView, which is this view, and used without null checks.
     */
    private SwitchCompat mSCDate;

    /**
     * Cached state used by item clicks and isChecked(). It is also updated when the switch itself
     * is toggled.
     */
    private boolean mChecked;
    private CompoundButton.OnCheckedChangeListener mOnSwitchCheckedChangedListener;

    public SwitchItemView(Context context) {
        super(context);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        super.obtainValue(typedArray);
        // Index 3 is the same attribute the base class reads as requiredField, so one attribute
        // sets both the required flag and the initial switch state.
        mChecked = typedArray.getBoolean(3, false);
    }

    @Override
    public void onBindView(ViewGroup rootView) {
        super.onBindView(rootView);
        mTVContent = (TextView) mRootView.findViewById(R.id.tv_content);
        mSCDate = (SwitchCompat) mRootView.findViewById(R.id.sc_date);
    }

    @Override
    public void initView() {
        super.initView();
        mTVContent.setText(content);
        mSCDate.setChecked(mChecked);
        // This sets a listener on the item itself, which is the same view the base initListener
        // assigns its listener to. Whichever method runs last keeps its listener, and during
        // construction initListener runs after initView.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击 item 时切换开关
                setChecked(!mChecked);
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // checked switch
        mSCDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChecked = isChecked;
                if (mOnSwitchCheckedChangedListener != null) {
                    mOnSwitchCheckedChangedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    /**
     * Shows the content view again in case hideContent was called earlier.
     */
    @Override
    public void setContent(CharSequence content) {
        super.setContent(content);
        showContent();
    }

    @Override
    public void setContent(SpannableStringBuilder spannableStringBuilder) {
        // Sets the text without storing it in content, so the next initView call restores the
        // stored content.
        mTVContent.setText(spannableStringBuilder);
    }

    @Override
    int getLayoutId() {
        return R.layout.switch_item_view_layout;
    }

    public void setChecked(boolean checked) {
        // The switch listener updates mChecked first, so inside the listener isChecked()
        // returns the new value. It fires only when the state actually changes.
        mSCDate.setChecked(checked);
        this.mChecked = checked;
    }

    /**
     * Reads the switch, while isChecked() reads the cache; the switch listener keeps them in
     * step.
     */
    public boolean getChecked() {
        return mSCDate.isChecked();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnSwitchCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.mOnSwitchCheckedChangedListener = listener;
    }

    /**
     * INVISIBLE keeps the text's space in the row, so the switch does not shift position.
     */
    public void hideContent() {
        mTVContent.setVisibility(INVISIBLE);
    }

    public void showContent() {
        mTVContent.setVisibility(VISIBLE);
    }
}
