/*
 * A reusable row view: it reads nine styled XML attributes, inflates common_linear_item into
 * itself and binds its children with ButterKnife, then shows only the parts whose attribute was
 * given. The parts are the left icon and title, a second left label, the right text or edit box,
 * the right image and a red tip. The attributes are read once, in the constructor, before
 * inflation. The public setters and getters work on the bound views afterwards, so they may only
 * be called once construction has finished.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class CommonLinearItemView extends FrameLayout {
    private Context mContext;
    @BindView(R.id.title)
    TextView mLeftTV;
    @BindView(R.id.title_right)
    TextView mLeftRightTV;
    @BindView(R.id.right_text)
    TextView mRightTV;
    @BindView(R.id.right_linear)
    View mRightView;
    @BindView(R.id.right_edit)
    EditText mRightET;
    @BindView(R.id.right_image)
    ImageView mRightIV;
    @BindView(R.id.icon)
    ImageView mLeftIV;
    @BindView(R.id.red_tip)
    TextView mRedTipTV;

    /**
     * A resource id of 0 means no image; initView only shows the icon views when the id is
     * non-zero.
     */
    private int mLeftImageRes = 0;
    private int mRightImageRes = 0;
    /**
     * These empty defaults are overwritten by TypedArray.getString, which yields null for an unset
     * attribute; initView uses TextUtils.isEmpty, so null and "" both leave the part hidden.
     */
    private String mLeftText = "";
    private String mLeftRightText = "";
    private String mRightText = "";
    private String mRightHintText = "";
    private int mLeftTextColor;
    /**
     * Despite the name, this color is also applied to the right text and to the edit box's text
     * and hint.
     */
    private int mLeftRightTextColor;
    private boolean mRedTipIsShow = false;

    public CommonLinearItemView(Context context) {
        this(context, null);
    }

    public CommonLinearItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLinearItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        // The indices 0 to 8 read below are positions in the generated
        // R.styleable.CommonLinearItemView array, so adding or reordering attributes there changes
        // which value each index returns.
        TypedArray mArray = this.mContext.obtainStyledAttributes(attrs, R.styleable.CommonLinearItemView);
        mLeftImageRes = mArray.getResourceId(0, mLeftImageRes);
        mRightImageRes = mArray.getResourceId(1, mRightImageRes);
        mLeftText = mArray.getString(2);
        mLeftRightText = mArray.getString(3);
        mRightText = mArray.getString(4);
        mRightHintText = mArray.getString(5);
        mRedTipIsShow = mArray.getBoolean(6, mRedTipIsShow);
        // Both label colors fall back to color_666666 when the attribute is absent.
        mLeftTextColor = mArray.getColor(7, mContext.getResources().getColor(R.color.color_666666));
        mLeftRightTextColor = mArray.getColor(8, mContext.getResources().getColor(R.color.color_666666));
        // The TypedArray is recycled before inflation and must not be read after this point.
        mArray.recycle();

        // The layout is inflated with attachToRoot true, so its views become children of this
        // FrameLayout. Binding must come before initView, which dereferences every bound field.
        ButterKnife.bind(this, LayoutInflater.from(mContext).inflate(R.layout.common_linear_item, this, true));
        initView();
    }

    /**
     * Views are only switched to VISIBLE here, so a part without an attribute keeps whatever
     * visibility the layout XML gives it. The red tip is the one part that is set both ways.
     */
    private void initView() {

        mLeftTV.setTextColor(mLeftTextColor);
        mLeftRightTV.setTextColor(mLeftRightTextColor);
        mRightTV.setTextColor(mLeftRightTextColor);
        // This hint color is overridden with color_cccccc further down whenever a hint attribute
        // is present.
        mRightET.setHintTextColor(mLeftRightTextColor);
        mRightET.setTextColor(mLeftRightTextColor);
        if (mLeftImageRes != 0) {
            mLeftIV.setVisibility(VISIBLE);
            mLeftIV.setImageResource(mLeftImageRes);
        }
        if (mRightImageRes != 0) {
            mRightIV.setVisibility(VISIBLE);
            mRightIV.setImageResource(mRightImageRes);
        }
        if (!TextUtils.isEmpty(mLeftText)) {
            mLeftTV.setVisibility(VISIBLE);
            mLeftTV.setText(mLeftText);
        }
        if (!TextUtils.isEmpty(mLeftRightText)) {
            mLeftRightTV.setVisibility(VISIBLE);
            mLeftRightTV.setText(mLeftRightText);
        }
        if (!TextUtils.isEmpty(mRightText)) {
            mRightView.setVisibility(VISIBLE);
            mRightTV.setVisibility(VISIBLE);
            mRightTV.setText(mRightText);
        }
        // Right text and hint both reveal mRightView, so when both attributes are set the text
        // view and the edit box are shown side by side.
        if (!TextUtils.isEmpty(mRightHintText)) {
            mRightView.setVisibility(VISIBLE);
            mRightET.setVisibility(VISIBLE);
            mRightET.setHint(mRightHintText);
            mRightET.setHintTextColor(mContext.getResources().getColor(R.color.color_cccccc));
        }
        if (mRedTipIsShow) {
            mRedTipTV.setVisibility(VISIBLE);
        } else {
            mRedTipTV.setVisibility(GONE);
        }

    }

    /**
     * The title is made visible even for null or empty input, which shows it blank rather than
     * hiding it.
     */
    public void setLeftText(String text) {
        mLeftTV.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            mLeftTV.setText(text);
        } else {
            mLeftTV.setText("");
        }
    }

    /**
     * Unlike setLeftText, this leaves visibility alone; use setLeftRightTextVisibility to reveal
     * the label.
     */
    public void setLeftRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mLeftRightTV.setText(text);
        } else {
            mLeftRightTV.setText("");
        }
    }

    /**
     * colorId is a color resource id, not a color value; it is resolved through
     * Resources.getColor.
     */
    public void setLeftRightTextColor(int colorId) {
        mLeftRightTV.setTextColor(mContext.getResources().getColor(colorId));

    }

    public void setLeftRightTextVisibility(int visibility) {
        mLeftRightTV.setVisibility(visibility);
    }

    public void setRightText(String text) {
        mRightTV.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            mRightTV.setText(text);
        } else {
            mRightTV.setText("");
        }
    }

    public void setRightTextColor(int colorId) {
        mRightTV.setTextColor(mContext.getResources().getColor(colorId));

    }

    /**
     * The edit box is always made visible, but null or empty input keeps the text it already had.
     * Otherwise the cursor is moved to the end of the new text.
     */
    public void setRightEditText(String text) {
        mRightET.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            mRightET.setText(text);
            mRightET.setSelection(mRightET.getText().length());
        }
    }

    /**
     * This replaces every existing input filter on the edit box with a single length limit.
     */
    public void setRightEditLength(int length) {
        mRightET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public String getRightText() {
        return mRightTV.getText().toString();
    }


    public String getRightEditText() {
        return mRightET.getText().toString();
    }

    public interface RightViewClickListener {
    }
}
