/*
 * Renders one row of a multi-level sub form as a vertical layout. Its first child is a header bar
 * and its remaining children are the row's element views. setOptions builds all elements up front
 * through BaseFormFactory, records which ones feed sums and formulas, and posts a MathEvent.
 * Element views are then attached in pages, either on first expand or when the enclosing BaseForm
 * scrolls near the last attached view. Folding and expanding only toggle the visibility of
 * children after the header, and each state change is reported to the owning
 * ChildFormExpandableElement, which also handles removal.
 */
package com.pelvara.app.oa.approval.form;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.AttachmentsElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.element.ImageElement;
import com.pelvara.app.oa.approval.element.MathElement;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.Num2ChinsesUtil;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多层级表单 内部表单
 */
public class InnerForm extends LinearLayout implements
        View.OnClickListener,
        BaseForm.OnScrollChangedListener{

    /**
     * Number of elements attached per page, on scroll or on first expand; a row created already
     * expanded attaches only half of it, 10.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    private ApprovalOptionsModel mOptions; //描述多层级表单一部分options
    /**
     * Elements whose values feed calculations. The one matching the caller's position is keyed
     * "mainSumTerm" and the others by formula name, so one element can appear under both keys.
     */
    private Map<String, IElement> mCalculableElement = new HashMap<>();
    /**
     * Every element built in setOptions, in sorted child order; only the first mOffset of them
     * have views attached to this layout.
     */
    private List<IElement> mElements = new ArrayList<>();
    /**
     * Built as the options id, a dash and the row index, e.g. "abc-2"; see getKey for the
     * fallback.
     */
    private String mKey;

    public static final int STATE_EXPAND = 1;
    public static final int STATE_FOLD   = 2;

    /**
     * Starts folded; expandChildItem and foldChildItem return early when the row is already in the
     * requested state.
     */
    private int mCurrentState = STATE_FOLD;
    private ChildFormExpandableElement mOutElement;
    /**
     * Count of elements whose views have been added, which is also the index of the next element
     * to attach.
     */
    private int mOffset = 0;

    private TextView mTitleView;
    private boolean mEditable;
    private boolean mDeletable;
    private View mFormHeaderView;
    /**
     * Zero-based; the title shows it plus one as a Chinese numeral.
     */
    private int mIndex;
    private int mRowNumber;//该项是该模块的第几个item

    public InnerForm(Context context) {
        this(context,null);
    }

    public InnerForm(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerForm(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private LayoutParams layoutParams;

    private void init() {
        setOrientation(VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated with attachToRoot false and then added explicitly, so it is child 0; the fold,
        // expand and load-count checks all skip or count this one header child.
        mFormHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.approval_child_form_title_layout, this, false);
        addView(mFormHeaderView);
    }

    /**
     * Returns without building anything when options is null, and when there are no children it
     * stops before the header title and delete button are set up. Elements of type number,
     * subform, period and control are sent in a MathEvent create event, together with the names of
     * MathElement instances.
     */
    public void setOptions(ChildFormExpandableElement outElement, int state, String position, int index, boolean mEditable, boolean mDeletable, ApprovalOptionsModel options) {
        if (options == null)
            return;
        mOutElement = outElement;
        mOptions = options;
        // Children are sorted before any element is created, so mElements and the view order
        // follow the sorted order.
        DataPreprocessUtil.sortChildren(mOptions);
        this.mEditable = mEditable;
        this.mDeletable = mDeletable;
        mIndex = index;
        mKey = mOptions.getId()+"-"+index;
        mCurrentState = state;

        if (CollectionUtils.isNullOrEmpty(mOptions.getChildren())) {
            return;
        }

        List<IElement> mathElements = new ArrayList<>();
        List<String> supperMathElementKeys = new ArrayList<>();
        for (ApprovalOptionsModel optionsModel : mOptions.getChildren()) {
            IElement element = BaseFormFactory.createElement(getContext(), optionsModel, mEditable);
            if (element != null) {
                mElements.add(element);
                if ("number".equals(element.getType())
                        || "subform".equals(element.getType())
                        || "period".equals(element.getType())
                        || "control".equals(element.getType())) {
                    mathElements.add(element);
                }
                if (element instanceof MathElement) {
                    supperMathElementKeys.add(element.getName());
                }
                // The element whose position property equals the caller's position becomes the
                // main sum term read by getInnerFormCalculateUnit and getInnerFormCalculateResult.
                if(TextUtils.equals(position,optionsModel.propertiesPosition())){
                    mCalculableElement.put("mainSumTerm", element);
                }
                if(optionsModel.propertiesInFormulaMore()){
                    mCalculableElement.put(optionsModel.propertiesFormulaMoreName(), element);
                }
            }
        }
        // A row created expanded registers for scroll callbacks and attaches only half a page,
        // leaving the rest to onScrollChanged.
        if (STATE_EXPAND == mCurrentState) {
            BaseForm form = mOutElement.getForm();
            if (form != null)
                form.addScrollChangedListener(this);
            loadMoreElement(DEFAULT_PAGE_SIZE/2);
        }
        EventBus.getDefault().post(MathEvent.buildCreate(mathElements, supperMathElementKeys));
        initHeaderView();
    }

    /**
     * 校验表单内元素
     * @return -1:表单校验全部通过; 有值：校验时在表单内的y坐标
     */
    public int checkElement() {
        for (IElement element : mElements) {
            if (!element.checkValid()) {
                // getTop is relative to this layout, so a caller scrolling to the field must add
                // this form's own offset.
                return element.getView().getTop();
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // Delegates removal to the owning element, the same call the header's delete button makes.
        mOutElement.removeInnerForm(this);
    }

    public String getKey(){
        // Falls back to the bare options id when no row index has been appended yet.
        if (TextUtils.isEmpty(mKey)) {
            return mOptions.getId();
        }
        return mKey;
    }

    public void expandChildItem() {
        if (mCurrentState == STATE_EXPAND) {
            return;
        }
        // The owner is told before any views are attached; in read-only mode this notification is
        // skipped.
        if (mEditable)
            mOutElement.onItemExpand();
        // A child count of one means only the header exists, so a full page of 20 is loaded
        // instead of re-showing hidden views.
        if (isFirstExpand()) {
            loadMoreElement(DEFAULT_PAGE_SIZE);
        } else {
            // Starts at 1 to leave the header visible.
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        }
        mOutElement.onItemStateChanged();
        mCurrentState = STATE_EXPAND;
        BaseForm form = mOutElement.getForm();
        if (form != null)
            form.addScrollChangedListener(this);
    }

    public void foldChildItem() {
        if (mCurrentState == STATE_FOLD) {
            return;
        }

        // Hides only element views, so the header at index 0 stays visible and can still be tapped
        // to expand.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        mOutElement.onItemStateChanged();
        mCurrentState = STATE_FOLD;
    }

    public void refreshIndex(int index) {
        mIndex = index;
        if (mTitleView != null) {
            // For index 0 the title reads the form name followed by the Chinese numeral for 1 in
            // parentheses.
            mTitleView.setText(String.format("%s(%s)", mOptions.getName(), Num2ChinsesUtil.toChinese(mIndex + 1)));
        }
    }

    public void refreshKey(int index){
        // Changes only the key; the title keeps its text until refreshIndex is called.
        mKey = mOptions.getId()+"-"+index;
    }

    public Collection<IElement> getElementData(){
        return mElements;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }

    public int getRowNumber(){
        return mRowNumber;
    }

    /**
     * Converts each calculable element's value to a BigDecimal according to its type. An entry is
     * left out when its type is not handled, its value has the wrong class or its number text is
     * empty. Unparseable numbers count as zero. Example: a number element holding "12.5" yields
     * 12.5, and one holding "abc" yields 0.
     */
    public Map<String, BigDecimal> getInnerFormCalculateResult(){
        Map<String, BigDecimal> result = new HashMap<String, BigDecimal>();
        for(Map.Entry<String, IElement> entry : mCalculableElement.entrySet()){
            IElement element = entry.getValue();
            if(element != null){
                Object value = element.getValue();
                if("expression".equals(element.getType())) {//公式
                    if (value instanceof FunctionResultModel) {
                        result.put(entry.getKey(), ((FunctionResultModel)value).getResult());
                    }
                }else if("number".equals(element.getType())){//数值
                    if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                        BigDecimal bigDecimal;
                        try {
                            bigDecimal = new BigDecimal((String) value);
                        } catch (NumberFormatException e) {
                            bigDecimal = BigDecimal.ZERO;
                        }
                        result.put(entry.getKey(), bigDecimal);
                    }
                }else if("period".equals(element.getType())){//时长
                    if(value instanceof TimeGroupItemModel) {
                        double time  = ((TimeGroupItemModel) value).getAutoCalculateTime();
                        // BigDecimal.valueOf(double) uses the double's decimal string form, so a
                        // time of 0.1 stays 0.1.
                        result.put(entry.getKey(), BigDecimal.valueOf(time));
                    }
                }else if("control".equals(element.getType())){
                    // A control element holds a map; the model's formula key picks the entry, and
                    // any non-null value is parsed from its string form.
                    String key  = element.getModel().propertiesFormulaKey();
                    if(value instanceof  Map){
                        value = ((Map)value).get(key);
                        if(value != null) {
                            BigDecimal bigDecimal;
                            try {
                                bigDecimal = new BigDecimal(String.valueOf(value));
                            } catch (NumberFormatException e) {
                                bigDecimal = BigDecimal.ZERO;
                            }
                            result.put(entry.getKey(), bigDecimal);
                        }
                    }
                }
            }
        }
        return result;
    }

    public String getInnerFormCalculateUnit(){
        // Returns an empty string when no child matched the caller's position in setOptions.
        if(mCalculableElement != null && mCalculableElement.get("mainSumTerm") != null) {
            return mCalculableElement.get("mainSumTerm").getModel().propertiesUnit();
        }else {
            return "";
        }
    }
    /**
     * 获取表单里图片和附件的任务
     */
    public List<Task<?>> getFileAndImagesTask(){
        // A raw list lets the upload tasks of both element types be collected together; their
        // order follows mElements.
        List mTaskList = new ArrayList<List<?>>();
        for (IElement element : mElements){
            // Elements of type img and attachment are cast to ImageElement and AttachmentsElement,
            // so any other class reporting those types would fail the cast.
            if (element.getType().equals("img")){
                mTaskList.add(((ImageElement)element).upload());
            }else if (element.getType().equals("attachment")){
                mTaskList.add(((AttachmentsElement)element).upload());
            }
        }
        return mTaskList;
    }

    @Override
    public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {
        // The last attached child's top, plus this form's offsets inside the outer element and the
        // outer element's own top, approximates its position in the scrolled content of who.
        View view = getChildAt(getChildCount() - 1);
        int bottom = view.getTop();
        int top = getTop() + mOutElement.getChildContainer().getTop() + mOutElement.getView().getTop();
        int size = bottom + top;
        // Loads the next page once that position is within 30dp of the visible bottom. Example:
        // with position 850, viewport height 800, scroll 100 and 30dp as 90px, 850 > 810 and
        // nothing loads; at scroll 140, 850 <= 850 and a page loads.
        if (size <= who.getHeight() + t - Utils.dpToPx(30.0f)) {
            loadMoreElement(DEFAULT_PAGE_SIZE);
        }
    }

    private boolean isFirstExpand() {
        return getChildCount() == 1;
    }

    public boolean isAllElementLoad() {
        // True once every element has a view here, with the header counted as the one extra child.
        return getChildCount() == mElements.size() + 1;
    }

    private void loadMoreElement(int size) {
        int actualSize;
        // The end index is clamped to the list size. Example: with 25 elements, offset 20 and size
        // 20, only 5 remain, so the end is 25; with offset 0 the end would be 20.
        if (mElements.size() - mOffset < size) {
            actualSize = mElements.size();
        } else {
            actualSize = mOffset + size;
        }
        for (int i = mOffset; i < actualSize; i++) {
            addView(mElements.get(i).getView(), layoutParams);
            mOffset++;
        }

        /**
         * 全部加载完成后通知外部元素
         */
        if (!mEditable && mOffset == mElements.size()) {
            // Only read-only rows report completion from here; editable rows never reach this
            // call.
            mOutElement.onInnerFormLoaded(this);
        }
    }

    private void initHeaderView() {
        // The delete button is shown only for deletable rows, and its handler asks the owner to
        // remove this row.
        mFormHeaderView.findViewById(R.id.del_btn).setVisibility(mDeletable ? VISIBLE : GONE);
        mFormHeaderView.findViewById(R.id.del_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOutElement.removeInnerForm(InnerForm.this);
            }
        });
        // The header is clickable only in editable mode, where each tap toggles between fold and
        // expand.
        if (mEditable) {
            mFormHeaderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentState == STATE_EXPAND) {
                        foldChildItem();
                    } else {
                        expandChildItem();
                    }

                }
            });
        }

        mTitleView = (TextView) mFormHeaderView.findViewById(R.id.title);
        mTitleView.setText(String.format("%s(%s)", mOptions.getName(), Num2ChinsesUtil.toChinese(mIndex + 1)));
    }
}
