/*
 * Base form row that holds the shared state: title, hint, content, icon, and the required and
 * default flags. It reads these from indexes 0–5 of the ItemView styleable, inflates the subclass
 * layout into itself, and binds the title, asterisk and default checkbox. Each setter stores its
 * value and then re-runs initView, so the whole row is redrawn from the fields. Subclasses extend
 * each step by calling super first and then handling their own content view.
 */
package com.pelvara.app.oa.core.views.items;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * desc   : 基础表单项
 */
public abstract class BaseItemView extends AbsItemView {
    protected int drawableLeft;
    protected String title;
    protected String hint;
    protected CharSequence content;
    protected boolean requiredField;
    protected boolean defaultField;
    protected OnSingleClickListener mOnClickListener;
    protected CheckBox.OnCheckChangeListener mOnDefaultCheckChangeListener;
    protected TextView mTVTitle;
    protected TextView mTVAsterisk;
    protected CheckBox mCBDefault;
    /**
     * Holds a resolved color int, not a resource id; 0 means keep the layout's color.
     */
    protected int titleColor;

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseItemView(Context context) {
        super(context);
    }

    /**
     * This version returns mLayoutId, which is still 0 on the first bind, so onBindView throws
     * unless a subclass overrides this method.
     */
    @Override
    int getLayoutId() {
        return mLayoutId;
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        // The indexes are positions in R.styleable.ItemView, and subclasses read further positions
        // from the same array. SwitchItemView reads index 3 again, and CommonItemView and
        // MultiLineEditableItemView both read index 6.
        drawableLeft = typedArray.getResourceId(0, 0);
        title = typedArray.getString(1);
        content = typedArray.getString(5);
        hint = typedArray.getString(2);
        requiredField = typedArray.getBoolean(3, false);
        defaultField = typedArray.getBoolean(4, false);
    }

    @Override
    public void onBindView(ViewGroup rootView) {
        mLayoutId = getLayoutId();
        if (mLayoutId <= 0) throw new IllegalStateException("have you override setLayoutIf(int layoutId) ?");
        // With attachToRoot true, inflate returns rootView itself, so mRootView is this item view
        // rather than the layout's top element.
        mRootView = LayoutInflater.from(getContext()).inflate(mLayoutId, rootView, true);
        // Only a failed cast lands here; a missing id leaves the field null without throwing.
        try {
            mTVTitle = (TextView) mRootView.findViewById(R.id.tv_title);
            mTVAsterisk = (TextView) mRootView.findViewById(R.id.tv_asterisk);
            mCBDefault = (CheckBox) mRootView.findViewById(R.id.cb_default);
        } catch (Exception e) {
            PelvaraLog.printException(e);
        }
    }

    @Override
    public void initView() {
        // If any of the three views is missing, the rest of this method is skipped, but subclass
        // initView code still runs after super returns.
        if (mTVTitle == null || mTVAsterisk == null || mCBDefault == null) return;

        mTVTitle.setText(title);
        if (titleColor != 0) mTVTitle.setTextColor(titleColor);

        // A value of 0 means no icon. The drawable gets explicit bounds because
        // setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing without them.
        if (drawableLeft > 0) {
            Drawable d = getResources().getDrawable(drawableLeft);
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            mTVTitle.setCompoundDrawables(d, null, null, null);
        }

        if (requiredField) {
            mTVAsterisk.setVisibility(View.VISIBLE);
        } else {
            mTVAsterisk.setVisibility(View.GONE);
        }

        if (defaultField) {
            mCBDefault.setVisibility(VISIBLE);
        } else {
            mCBDefault.setVisibility(GONE);
        }
    }

    @Override
    public void initListener() {
        // Because mRootView is this view, this listener replaces any plain click listener set on
        // the item earlier.
        mRootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                } else if (getParent() instanceof View) {
                    // An item with no listener of its own passes the tap to the row that holds it.
                    ((View) getParent()).performClick();
                }
            }
        });
        // Replaced on every initListener call; the wrapper looks up the current external listener
        // each time it fires.
        if (mCBDefault != null) mCBDefault.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CheckBox v, boolean isChecked) {
                if (mOnDefaultCheckChangeListener != null) {
                    mOnDefaultCheckChangeListener.onCheckChanged(v, isChecked);
                }
            }
        });
    }

    public void setDrawableLeft(@DrawableRes int drawableLeft) {
        this.drawableLeft = drawableLeft;
        initView();
    }

    public void setTitle(String title) {
        this.title = title;
        initView();
    }

    /**
     * Does not redraw; the color applies on the next initView call, for example from setTitle.
     */
    public void setTitleColor(@ColorRes int color) {
        this.titleColor = getResources().getColor(color);
    }

    public void setHint(String hint) {
        this.hint = hint;
        initView();
    }

    /**
     * The CharSequence overload stores the value and redraws. A SpannableStringBuilder argument
     * instead resolves to the more specific abstract overload below.
     */
    public void setContent(CharSequence content) {
        this.content = content;
        initView();
    }

    public abstract void setContent(SpannableStringBuilder spannableStringBuilder);

    public void setRequiredField(boolean requiredField) {
        this.requiredField = requiredField;
        initView();
    }

    public void setDefaultField(boolean defaultField) {
        this.defaultField = defaultField;
        initView();
    }

    /**
     * check valid, if invalid then animate the background as a hint
     */
    public boolean checkRequiredFiledValid() {
        return checkRequiredFiledValid(BaseItemView.this);
    }

    protected boolean checkRequiredFiledValid(View view) {
        if (view == null) return false;
        if (!requiredField) return true;

        // The background is animated between two colors through ArgbEvaluator. With a 200 ms
        // duration, 3 repeats and REVERSE mode it plays forward, back, forward, back over 800 ms,
        // ending on white.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view, "backgroundColor", Color.WHITE, Color.parseColor("#64FE9A8D"));
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(3);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();

        return false;
    }

    /**
     * The stored listener is read inside the row's click handler, so replacing it needs no
     * rebinding.
     */
    public void setOnClickListener(OnSingleClickListener listener) {
        this.mOnClickListener = listener;
        initView();
    }

    public void setOnDefaultCheckChangeListener(CheckBox.OnCheckChangeListener listener) {
        this.mOnDefaultCheckChangeListener = listener;
        initView();
    }

    /**
     * A null value becomes "" here, so callers can test the result with isEmpty().
     */
    public String getContent() {
        return content == null ? "" : content.toString();
    }

    public String getHint() {
        return hint == null ? "" : hint;
    }
}
