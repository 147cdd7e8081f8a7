/*
 * A horizontal row made of an optional icon, a title, the label chips held by an inner LabelLayout
 * and an optional right arrow. The constructor inflates the child layout and looks up the children
 * before it applies the XML attributes, because the attribute handlers write into those children.
 * Label data lives in the inner LabelLayout, and this class passes setDataList, getDataList and
 * the change listener on to it. A click opens the label selection screen with a copy of the
 * current labels. The selection is written back only when the view is editable.
 */
package com.pelvara.app.oa.core.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.SelectLabelActivity;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择View
 * 类型  左边小图标或者不要图标 + 左边的标题栏 + 具体显示的文字内容（必选和可选 + 特定文字显示
 */

public class LabelView extends LinearLayout{

    private ImageView mIcon;
    private TextView mTextView;
    private View mLablePoint;
    private ImageView mRightArrow;
    private LabelLayout mItemContainer;

    private static final int DEFAULT_SPACE = 0;
    /**
     * Read when the click happens, so a change made after initClickAction still takes effect.
     */
    private boolean isEditable = false;

    /**
     * Attached as the owner tag of the selection callback, which is only created when editable.
     */
    private String updatePath;

    public interface OnDataChangeListener{
        void onDataChanged(List<LabelModel> labels);
    }

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the layout's children under this view; initViews below needs them to exist.
        inflate(context, R.layout.layout_lable_view, this);
        setOrientation(HORIZONTAL);
        initViews();
        initAttrs(context, attrs);
    }

    private void initViews() {
        mIcon = (ImageView) findViewById(R.id.label_icon);
        mTextView = (TextView) findViewById(R.id.label_title);
        mRightArrow = (ImageView) findViewById(R.id.label_right_arrow);
        mItemContainer = (LabelLayout) findViewById(R.id.label_items);
        mLablePoint = findViewById(R.id.label_point);
        mItemContainer.setItemMargin(Utils.dpToPx(6.0F));
        // The title gets the same 3dp vertical padding as each chip.
        mTextView.setPadding(0, LabelLayout.padding, 0, LabelLayout.padding);
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelView);

        boolean autoClickAction = true;
        // Only attributes actually set in XML are visited, so unset ones keep the inflated
        // layout's values and the getX fallbacks apply only to values that fail to parse.
        for(int i=0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.LabelView_text:
                    setTitle(typedArray.getString(attr));
                    break;

                case R.styleable.LabelView_titleColor:

                    mTextView.setTextColor(typedArray.getColor(attr,
                            getResources().getColor(R.color.color_666666)));
                    break;

                case R.styleable.LabelView_titleSize:

                    // getDimensionPixelSize already returns pixels, so the size is set in PX units
                    // to avoid scaling it a second time.
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            typedArray.getDimensionPixelSize(attr, 15));
                break;

                case R.styleable.LabelView_icon:
                    setIcon(typedArray.getDrawable(attr));
                    break;

                case R.styleable.LabelView_iconMarginRight:
                    int space = typedArray.getDimensionPixelSize(attr, DEFAULT_SPACE);
                    setIconMarginRight(space);
                break;

                case R.styleable.LabelView_titleMarginRight:
                    space = typedArray.getDimensionPixelSize(attr, DEFAULT_SPACE);
                    setTitleMarginRight(space);
                    break;

                case R.styleable.LabelView_isShowArrow:
                    showRightArrow(typedArray.getBoolean(attr, true));
                    break;

                case R.styleable.LabelView_autoClickAction:
                    autoClickAction = typedArray.getBoolean(attr, autoClickAction);
                    break;
            }
        }
        typedArray.recycle();
        // Defaults to true: the click action is installed unless the XML sets autoClickAction to
        // false, and a caller can still invoke initClickAction later.
        if (autoClickAction) {
            initClickAction();
        }
    }

    public void initClickAction() {
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SelectLabelActivity.SelectCallBack callBack = null;
                // When not editable the callback stays null, so runActivity gets no callback and
                // the selection does not update this view.
                if (isEditable) {
                    callBack = new SelectLabelActivity.SelectCallBack(){
                        @Override
                        public void onSelected(List<LabelModel> labels) {
                            // Goes through LabelLayout.setDataList, which rebuilds the chips and
                            // fires any change listener.
                            LabelView.this.setDataList(labels);
                        }
                    };
                    callBack.setOwnerTag(updatePath);

                }
                SelectLabelActivity.runActivity(LabelView.this.getContext(), LabelView.this.getDataList(), callBack);
            }
        });
    }

    public void setIcon(@DrawableRes int iconRes){
        mIcon.setImageResource(iconRes);
    }
    public void setIcon(Drawable d){
        mIcon.setImageDrawable(d);
    }

    public void setLablePointShow(boolean isVisible) {
        if(isVisible) {
            mLablePoint.setVisibility(VISIBLE);
        } else{
            mLablePoint.setVisibility(GONE);
        }
    }

    public void setIconMarginRight(int space){
        // Changes the width of the spacer between icon and title by editing its existing layout
        // params in place.
        findViewById(R.id.space_1).getLayoutParams().width = space;
        LabelView.this.invalidate();
    }

    public void setTitle(String text){
        // Null or empty text is ignored and the current title stays.
        if(!TextUtils.isEmpty(text)) {
            mTextView.setText(text);
        }
    }
    public void setTitle(@StringRes int textRes) {
        mTextView.setText(textRes);
    }
    public void setTitle(@StringRes int textRes, @ColorRes int colorRes, @DimenRes int sizeRes) {
        mTextView.setText(textRes);
        mTextView.setTextColor(getResources().getColor(colorRes));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(sizeRes));
    }
    public void setTitleMarginRight(int space){
        findViewById(R.id.space_2).getLayoutParams().width = space;
        LabelView.this.invalidate();
    }

    public void showRightArrow(boolean isVisible){
        if(isVisible)
            mRightArrow.setVisibility(VISIBLE);
        else
            mRightArrow.setVisibility(GONE);

    }

    /**
     * 获取控制的标签列表
     */
    public List<LabelModel> getDataList() {
        return mItemContainer.getDataList();
    }

    public List<Long> getIdsList() {
        // Collects the ids in display order from the copy that getDataList returns.
        List<Long> idsList = new ArrayList<>();
        List<LabelModel> labels = getDataList();
        if (labels != null) {
            for (LabelModel model : labels) {
                idsList.add(model.getId());
            }
        }
        return idsList;
    }

    public void setDataList(List<LabelModel> dataList) {
        mItemContainer.setDataList(dataList);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.mItemContainer.setOnDataChangeListener(listener);
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setContentLeftMargin(@DimenRes int dimen) {
        // Replaces the container's layout params outright with wrap-content sizes and only a left
        // margin, so any other params it had are dropped.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(lp);
        params.leftMargin = getContext().getResources().getDimensionPixelSize(dimen);
        mItemContainer.setLayoutParams(params);
    }

    private String getNameString(){
        // Joins the non-empty names with "、", and empty names add no separator; for example, names
        // A, empty, B give "A、B".
        List<LabelModel> labels = getDataList();
        StringBuilder builder = new StringBuilder();
        for(LabelModel item : labels){
            if(!TextUtils.isEmpty(item.getName())){
                if(builder.length()>0){
                    builder.append("、");
                }
                builder.append(item.getName());
            }
        }
        return builder.toString();
    }

    public String getIdString(){
        // For example, labels with ids 12 and 40 give "12#40", and an empty list gives an empty
        // string.
        return EUtil.joinIds(getDataList(), "#");
    }

    public void setDefaultLayoutParams(){
        // Sets a 44dp minimum height, 16dp left padding and 12dp right padding; top and bottom
        // padding become zero.
        setMinimumHeight(Utils.dpToPx(44.0F));
        setPadding(Utils.dpToPx(16.0F), 0, Utils.dpToPx(12.0F), 0);
    }
}
