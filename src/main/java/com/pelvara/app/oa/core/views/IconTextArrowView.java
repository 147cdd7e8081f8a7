/*
 * A row widget that inflates a layout with an icon, a label, a divider and an arrow, set up from
 * XML attributes and adjustable at run time. setText and setHint write the same label in different
 * colors, so a hint looks different from a value. setEnabled also shows or hides the arrow.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class IconTextArrowView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private View mDivider, mArrow;

    public IconTextArrowView(Context context) {
        super(context);
        // With no attributes, the inflated layout keeps its own defaults.
        init(null);
    }

    public IconTextArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IconTextArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_image_text_arrow, this);
        mImageView = (ImageView) findViewById(R.id.icon);
        mTextView = (TextView) findViewById(R.id.text);
        mDivider = findViewById(R.id.divider);
        mArrow = findViewById(R.id.arrow);
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageTextArrow);
            // The ImageTextArrow attributes are read by index: 0 is the label text, 1 the icon
            // resource and 2 whether the divider shows.
            String text = typedArray.getString(0);
            mTextView.setText(text);
            // A missing icon yields 0, and setBackgroundResource(0) clears the background.
            int iconRes = typedArray.getResourceId(1, 0);
            mImageView.setBackgroundResource(iconRes);
            boolean showDiv = typedArray.getBoolean(2, true);
            // INVISIBLE rather than GONE keeps the divider's space in the layout.
            mDivider.setVisibility(showDiv ? VISIBLE : INVISIBLE);
            // The TypedArray must not be read after recycle.
            typedArray.recycle();
        }
    }

    public void setText(String text){
        mTextView.setText(text);
        mTextView.setTextColor(getResources().getColor(R.color.color_666666));
    }

    public void setHint(String hint){
        mTextView.setText(hint);
        mTextView.setTextColor(getResources().getColor(R.color.color_999999));
    }

    public void setImage(int resId){
        mImageView.setBackgroundResource(resId);
    }

    public void showDivider(){
        mDivider.setVisibility(VISIBLE);
    }

    public void hideDivider(){
        mDivider.setVisibility(INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The arrow is shown while enabled and hidden while disabled.
        mArrow.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }
}
