package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelvara.app.oa.R;

/**
 * ListView whose measured height is capped by an attribute, with a default of 100 px.
 */
public class ConstraintHeightListView extends ListView {

    private float mMaxHeight = 100.0f;


    public ConstraintHeightListView(Context context) {
        this(context, null);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConstraintHeightListView, defStyleAttr, 0);

        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                // first styleable attribute: the maximum height
                case 0:
                    // getDimension returns pixels. Only attributes actually present are iterated,
                    // so the -1 fallback is not reached.
                    mMaxHeight = typedArray.getDimension(index, -1.0f);
                    break;
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        size = MeasureSpec.getSize(heightMeasureSpec);
        // The cap applies when the maximum fits the offered size or the height is unspecified. For example, a max of 300
        // with 800 offered gives AT_MOST 300, while 200 offered leaves the spec unchanged. The
        // float is truncated.
        heightMeasureSpec = (mMaxHeight <= size || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? MeasureSpec.makeMeasureSpec(Float.valueOf(mMaxHeight).intValue(), MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
