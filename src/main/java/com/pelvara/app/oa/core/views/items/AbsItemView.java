/*
 * Abstract base for single-row form items. Every constructor funnels into init, which runs the
 * AbsItemViewCallback steps that subclasses implement, always in this order: obtainValue (only
 * when XML attributes are present), onBindView, initView, initListener. All four steps run inside
 * the superclass constructor, before any subclass constructor body.
 */
package com.pelvara.app.oa.core.views.items;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

/**
 * desc   : 单行表单 抽象类
 */
public abstract class AbsItemView extends LinearLayout implements AbsItemViewCallback {
    /**
     * Filled from getLayoutId() during onBindView; stays 0 until then.
     */
    protected int mLayoutId;
    /**
     * Set by onBindView to the result of inflating into this view.
     */
    protected View mRootView;

    public AbsItemView(Context context) {
        this(context, null);
    }

    public AbsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * This runs during the superclass constructor, before subclass field initializers execute. A
     * subclass field that gets an initializer would overwrite whatever these callbacks already
     * stored in it.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getTypedArray(context, attrs);
            obtainValue(typedArray);
            // The array is recycled straight after obtainValue, so implementations must copy
            // values out rather than keep the TypedArray.
            recycleTypedArray(typedArray);
        }
        onBindView(this);
        initView();
        initListener();
    }

    private TypedArray getTypedArray(Context context, AttributeSet attrs) {
        return context.obtainStyledAttributes(attrs, R.styleable.ItemView);
    }

    private void recycleTypedArray(TypedArray typedArray) {
        typedArray.recycle();
    }

    /**
     * Package-private, so only classes in this package can supply the row layout.
     */
    abstract int getLayoutId();
}
