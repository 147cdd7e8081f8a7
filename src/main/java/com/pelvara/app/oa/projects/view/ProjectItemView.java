/*
 * A labelled form row that shows one project field either as read-only text or as an editable box,
 * with an optional required-star, arrow and divider. A ProjectTypeModel is attached through
 * setTypeModel, which configures the input from the model's type and then shows the model's
 * display text. The setters setSelectItems, selectUserItem and setTextValue write the user's
 * choice into that same model through ProjectTypeUtils and redraw the text from it. Every one of
 * them needs a model attached first.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.sdk.utils.Callback;

public class ProjectItemView extends RelativeLayout {
    private TextView tvTitle;
    private EditText mEdContent;
    private TextView mTvContent;
    private TextView tvIsnecessary;
    private ImageView mImgArrow;
    /**
     * Shared by the setters below and read by initTypeView, so it must be set before any of them
     * is called.
     */
    private ProjectTypeModel typeModel;

    public ProjectTypeModel getTypeModel() {
       return typeModel;
    }

    /**
     * The model is stored before initTypeView runs because that method reads its type and arrow
     * flag; the content is then refreshed from the model's display text.
     */
    public void setTypeModel(ProjectTypeModel typeModel){
        this.typeModel = typeModel;
        initTypeView();
        setContent(ProjectTypeUtils.getDisplayText(this.typeModel));
    }

    /**
     * The ids are written into the model, and the shown text is rebuilt from the model rather than
     * from the ids string.
     */
    public void setSelectItems(String ids) {
        ProjectTypeUtils.setSelectedIds(ids, typeModel);
        setContent(ProjectTypeUtils.getDisplayText(typeModel));
    }

    public void selectUserItem(String ids) {
        ProjectTypeUtils.setSelectedContacts(ids,typeModel);
        setContent(ProjectTypeUtils.getDisplayText(typeModel));
    }
    /**
     * Overwrites the model's selectValue directly, so a model must already be attached or this
     * throws.
     */
    public void setTextValue(String value){
        typeModel.selectValue = value;
        setContent(ProjectTypeUtils.getDisplayText(typeModel));
    }
    /**
     * Works only from XML inflation; the styled attributes are read by index: 0 gives the title, 2
     * the divider flag and 5 whether the row starts in edit mode.
     */
    public ProjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_view_layout, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mEdContent = (EditText) findViewById(R.id.ed_content);
        tvIsnecessary = (TextView)findViewById(R.id.select_star);
        mImgArrow = (ImageView)findViewById(R.id.img_arrow);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProjectItemView);
        tvTitle.setText(ta.getString(0));
        boolean hideDivider = ta.getBoolean(2,false);
        View divider = findViewById(R.id.divider);
        divider.setVisibility(hideDivider?VISIBLE:GONE);
        boolean isEdit = ta.getBoolean(5,false);
        setEditType(isEdit);
        // The TypedArray must be recycled after its last read; it is done here once the edit flag
        // has been applied.
        ta.recycle();
        setBackgroundResource(R.drawable.list_item_selector);
    }

    /**
     * Besides the enabled state, this also swaps which of the two content views is shown and hides
     * the arrow when disabled.
     */
    public void setEditable(final boolean enable){
        setEnabled(enable);
        mImgArrow.setVisibility(enable?VISIBLE:GONE);
        mEdContent.setVisibility(enable?VISIBLE:GONE);
        mTvContent.setVisibility(enable?GONE:VISIBLE);
    }

    public void setTitleLeftIcon(Drawable leftIcon,int padding){
        if (leftIcon != null && tvTitle != null){
            // Compound drawables are drawn only with bounds set, so the icon is sized to its own
            // minimum width and height before use.
            leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
            tvTitle.setCompoundDrawables(leftIcon, null, null, null);
            tvTitle.setCompoundDrawablePadding(padding);
        }
    }
    /**
     * Only one of the two content views is visible at a time; both always hold the same text
     * through setContent.
     */
    public void setEditType(final boolean isEdit){
        mEdContent.setVisibility(isEdit?VISIBLE:GONE);
        mTvContent.setVisibility(isEdit?GONE:VISIBLE);
    }
    public void initTypeView(){
        // TEXT and NUMBER types switch to the editable box; any other type keeps whatever mode the
        // XML attribute chose.
        if (typeModel.type == ProjectTypeModel.DictType.TEXT.type){
           setEditType(true);
        }else if (typeModel.type == ProjectTypeModel.DictType.NUMBER.type){
            setEditType(true);
            // Allows digits with a decimal point, such as 12.5.
            mEdContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mEdContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String content = charSequence.toString();
                    // Input that starts with a point, such as ".5", is cleared to empty, so a
                    // number must begin with a digit.
                    if (content.startsWith(".")){
                        mEdContent.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        if(typeModel.isShowArrow()){
            showArrow();
        }
    }

    public void showArrow(){
        mImgArrow.setVisibility(VISIBLE);
    }

    /**
     * Required status is read back from the star's visibility, so it reflects the last
     * showNecessaryMark call.
     */
    public boolean isNecessary(){
        return tvIsnecessary.getVisibility() == View.VISIBLE;
    }

    public void showNecessaryMark(boolean is){
        if(tvIsnecessary != null) {
            tvIsnecessary.setVisibility(is ? VISIBLE : GONE);
        }
    }
    public void setTitle(String title){
        if(tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void startAnimator() {
        // After the background flash finishes, the normal list selector is restored through post
        // so the change runs on the view's UI thread.
        ProjectUtils.flashBackgroundThen(this, new Callback() {
            @Override
            public void onResult(Object o) {
                ProjectItemView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.list_item_selector);
                    }
                });
            }
        });
    }

    /**
     * Null becomes empty text, and both the label and the edit box are set so switching modes
     * shows the same value.
     */
    public void setContent(String content) {
        if(mTvContent != null) {
            mTvContent.setText(content == null? "" : content);
            mEdContent.setText(content == null ? "" : content);
        }
    }

    /**
     * Reads the read-only label, not the edit box; use getEditContent for what the user typed.
     */
    public CharSequence getContent() {
        return mTvContent.getText().toString();
    }
    public String getEditContent(){
        return mEdContent.getText().toString();
    }
}
