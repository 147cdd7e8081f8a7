/*
 * A scrolling approval form that builds element views from an ApprovalOptionsModel, shows them a
 * page at a time above an associate footer, and gathers their values into a FormDataModel.
 * onCreate must run first: it creates elements through BaseFormFactory, records which elements
 * feed calculations, relations and business checks, posts those to the EventBus and registers this
 * form for events. onDestroy undoes the registration and clears the views. Scrolling near the
 * bottom appends more element views through loadMore, which tracks progress in offset. submit
 * validates the elements and runs the time-group and business checks, then waits for subform,
 * image and attachment uploads before passing name-to-model pairs and the form data to the
 * listener.
 */
package com.pelvara.app.oa.approval.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.element.AttachmentsElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.element.ImageElement;
import com.pelvara.app.oa.approval.element.MathElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.nc.element.NcChildFormElement;
import com.pelvara.app.oa.approval.nc.event.BuildRelationEvent;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.app.oa.approval.util.DeathLoginUtil;
import com.pelvara.app.oa.approval.view.ApprovalAssociateView;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseForm extends ScrollView implements IForm {

    /**
     * Number of element views appended by each scroll-triggered load. calculateMinimumHeight also
     * returns 0 once the form has more elements than this.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Number of element views added at once when onCreate builds the form.
     */
    private static final int INIT_PAGE_SIZE = 20;
    /**
     * Distance in dp, added to the visible footer height, within which scrolling toward the bottom
     * loads the next page.
     */
    private static final int END_LINE = 60;
    /**
     * The ScrollView's single child. It holds the loaded element views, with the footer kept last,
     * or the empty-state text.
     */
    private LinearLayout mContainer;
    private Context mContext;
    private View mFooterView;

    /**
     * Holds every created element in option order, including those whose views are not yet in the
     * container. The first offset entries match the loaded element views.
     */
    private List<IElement> mElements = new ArrayList<>();
    /**
     * Keeps showFooterView from adding the footer view to the container a second time.
     */
    private boolean footerViewShowing = false;
    /**
     * Count of elements, from the start of mElements, whose views have been added. loadMore
     * continues from this index and scrollToSelection uses it as its bound.
     */
    private int offset = 0;
    private IFormSubmitListener<FormDataModel> mListener;
    //基本信息配置
    private ApprovalOptionsModel mOptions;
    // 最小高度
    private int mFormMinimumHeight;
    private OnScrollChangedListener mScrollChangedListener;
    //原始数据
    private FormDataModel oldData;
    //相关联
    private ApprovalAssociateView mAssociateView;
    private MaterialDialog vacationAlertDialog; //不可发起异常
    private VacationConfig config;
    /**
     * Groups subform elements by their check-role key, so DeathLoginUtil.checkMainSumTerms can
     * compare the subforms that share a key. It is rebuilt on each onCreate.
     */
    private Map<String, List<ChildFormExpandableElement>> mBusinessCheck = new HashMap<>();

    public BaseForm(Context context) {
        super(context);
        initView(context);
    }

    public BaseForm(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(final Context context) {
        mContext = context;
        setBackgroundResource(R.drawable.approval_round_bg_top);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        // Built once and reused: showErrorDialog swaps in the content text. The positive button
        // uploads anyway, while the negative button only closes the dialog so the user can edit.
        vacationAlertDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.time_item_length_alert)
                .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                startUpload();
            }
        }).negativeText("修改").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).build();
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // The container wraps its content height, so the ScrollView can scroll once the element
        // views exceed the visible area.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(mContext.getResources().getColor(R.color.color_F5F5F5));
    }

    public void addElement(IElement element, int index, int position) {
    }

    /**
     * Calling this on a form that is already built first tears it down through onDestroy. When
     * options is null, has an empty id or has no children, no elements are built, but the form
     * still registers for events and takes its snapshot.
     */
    public void onCreate(ApprovalOptionsModel options, boolean isEdit) {
        if (mOptions != null) {
            onDestroy();
        }
        mOptions = options;
        if (mOptions != null && !TextUtils.isEmpty(mOptions.getId()) && !CollectionUtils.isNullOrEmpty(mOptions.getChildren())) {
            // onDestroy only resets the elements, so the old list is discarded here before it is
            // refilled.
            mElements.clear();
            mBusinessCheck.clear();
            List<IElement> elements = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            Map<String, List<String>> relationMainKeys = new HashMap<>();
            for (ApprovalOptionsModel api :
                    options.getChildren()) {
                IElement element = null;
                // Options that are not viewable produce no element and are left out of every list
                // built below.
                if (api.viewable) {
                    element = BaseFormFactory.createElement(mContext, api, isEdit);
                }
                // 加入 element 计算list
                if (element != null
                        && ("number".equals(element.getType())
                        || "subform".equals(element.getType())
                        || "period".equals(element.getType())
                        || "control".equals(element.getType()))) {
                    // Elements of these four types are sent to MathEvent as calculation inputs.
                    // The names of MathElement instances are collected separately as the
                    // calculation keys.
                    elements.add(element);
                }
                //加入计算的key
                if (element instanceof MathElement) {
                    keys.add(element.getName());
                }
                if (element != null && !api.propertiesRelationMainKeys().isEmpty()) {
                    // Keyed by the element's position and sent in BuildRelationEvent once all
                    // options are processed.
                    relationMainKeys.put(element.getPosition(), api.propertiesRelationMainKeys());
                }
                if (element instanceof ChildFormExpandableElement) {
                    ChildFormExpandableElement childFormExpandableElement = (ChildFormExpandableElement) element;
                    childFormExpandableElement.setForm(this);
                    if (api.propertiesCheckRole()) {
                        //加入集合
                        String checkKey = api.propertiesCheckRoleKey();
                        List<ChildFormExpandableElement> checkElements;
                        // Subforms that share a check-role key are added to the same list.
                        if (!mBusinessCheck.containsKey(checkKey)) {
                            checkElements = new ArrayList<>();
                        } else {
                            checkElements = mBusinessCheck.get(checkKey);
                        }
                        checkElements.add(childFormExpandableElement);
                        mBusinessCheck.put(checkKey, checkElements);
                    }
                }
                if (element != null) {
                    mElements.add(element);
                }
            }
            // The footer is added before any element view. loadMore inserts element views just
            // before the footer while it is visible, so the footer stays last.
            showFooterView();
            if (mElements.isEmpty()) {
                // The empty-state text goes after the footer, because no element views exist.
                showEmptyView();
            } else {
                loadMore(INIT_PAGE_SIZE);
                EventBus.getDefault().post(MathEvent.buildCreate(elements, keys));//初始化计算model
                EventBus.getDefault().post(new BuildRelationEvent(relationMainKeys));//初始化关联主表model
            }
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The snapshot is taken only when oldData is still null, so a value set earlier through
        // setOldData is kept.
        if (null == oldData) oldData = getFormData();
    }

    @Override
    public void onDestroy() {
        mOptions = null;
        offset = 0;
        if (mAssociateView != null) {
            mAssociateView.resetAssociate();
            mAssociateView = null;
        }
        footerViewShowing = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes the element views, the footer and any empty-state text in one step.
        mContainer.removeAllViews();
        for (IElement element :
                mElements) {
            element.reset();
        }
    }

    /**
     * 相关联
     */
    public void showFooterView() {
        // Reuses the existing associate view. onDestroy nulls it, so a fresh one is created after
        // a rebuild.
        if (mAssociateView == null) {
            mAssociateView = new ApprovalAssociateView(mContext, mOptions);
        }
        // The footer fills whatever space the elements leave. For example, a minimum height of
        // 1200 px with elements measuring 300 and 400 px gives the footer a minimum of 500 px.
        int minHeight = calculateMinimumHeight(true);
        mAssociateView.setMinHeight(minHeight);
        mFooterView = mAssociateView.getView();
        if (!footerViewShowing) {
            mContainer.addView(mFooterView, mContainer.getChildCount());
        }
        footerViewShowing = true;
    }

    public void showSelect() {
        if (mAssociateView != null) {
            mAssociateView.addAssociateItem();
        }
    }

    public void hideFooterView() {
        // The footer is hidden but stays in the container.
        if (footerViewShowing) {
            mFooterView.setVisibility(GONE);
        }
        // With no footer reference, loadMore appends at the end and scroll loading adds no footer
        // padding.
        mFooterView = null;
        footerViewShowing = false;
    }

    /**
     * 不显示相关联item
     */
    public void hideAssociate() {
        if (mAssociateView != null) {
            mAssociateView.hideContent();
        }
    }

    /**
     * 设置相关联item数据
     *
     * @param relatedData 数据实体
     */
    public void setAssociateData(RelateModel relatedData) {
        if (mAssociateView != null) {
            mAssociateView.setRelateModel(relatedData);
        }
    }

    /**
     * 设置相关联item是否可编辑
     *
     * @param isEdit 是否可编辑
     */
    public void setAssociateEditable(boolean isEdit) {
        if (mAssociateView != null) {
            mAssociateView.setAssociateEnabled(isEdit);
        }
    }

    @Override
    public void setCalculateMinHeight(int minHeight) {
        mFormMinimumHeight = minHeight;
    }

    /**
     * 设置原始表单数据
     */
    public void setOldData(FormDataModel oldData) {
        this.oldData = oldData;
    }

    public ApprovalOptionsModel getFormOptions() {
        return mOptions;
    }

    /**
     * Linear search by element name over all elements, whether or not their views are loaded.
     * Returns the first match, or -1.
     */
    public int indexOfByKey(String key) {
        for (int i = 0; i < mElements.size(); i++) {
            if (TextUtils.equals(mElements.get(i).getName(), key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown key raises ElementNotExistException instead of returning null.
     */
    public IElement getElementByKey(String key) throws ElementNotExistException {
        if (mElements == null) {
            return null;
        }
        int index = indexOfByKey(key);
        if (index == -1) {
            throw new ElementNotExistException(key);
        }
        return mElements.get(index);
    }

    /**
     * Returns the form's own list, so callers that modify it change the form.
     */
    public List<IElement> getAllElements() {
        return mElements;
    }

    /**
     * Builds a new list on each call, in form order. Callers cast its entries by type, so type
     * strings must match the element classes.
     */
    public List<IElement> getElementByType(String type) {
        List<IElement> ret = new ArrayList<>();
        for (IElement element :
                mElements) {
            if (TextUtils.equals(element.getType(), type)) {
                ret.add(element);
            }
        }
        return ret;
    }

    public boolean containsKey(String key) {
        for (IElement element :
                mElements) {
            if (TextUtils.equals(key, element.getName())) {
                return true;
            }
        }
        return false;
    }

    public int getCount() {
        return mElements.size();
    }

    public void addScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    /**
     * diff is the pixel distance from the bottom of the container to the bottom of the visible
     * area. For example, with a container bottom of 3000, a height of 1000 and scrollY 1700, diff
     * is 300; a 200 px footer plus 60 dp (180 px at density 3) gives 380, so 10 more elements
     * load.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The only child is mContainer.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        int pading = 0;
        if (null != mFooterView && mFooterView.getVisibility() == VISIBLE)
            pading = mFooterView.getMeasuredHeight();
        if (diff <= pading + Utils.dpToPx(END_LINE)) {
            loadMore(DEFAULT_PAGE_SIZE);
        }
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * With checkElement false, validation and the time-group and business checks are skipped and
     * uploading starts at once.
     */
    public void submit(IFormSubmitListener listener, boolean checkElement) {
        mListener = listener;
        if (checkElement) {
            // checkFormElements returns mElements.size() when every element is valid.
            int index = checkFormElements();
            if (index != mElements.size()) {
                // 当出现空白的item时，滚动到空白处，第一个空item定位对应element 顶部
                if (mElements.get(index) instanceof ChildFormExpandableElement) {
                    ChildFormExpandableElement element = (ChildFormExpandableElement) mElements.get(index);
                    scrollTo(0, element.getView().getTop() + element.getScrollOffset());
                } else {
                    // Does nothing if the invalid element's view has not been loaded yet.
                    scrollToSelection(index);
                }
            } else {
                // Every element is valid, so the time-length and business checks decide whether to
                // upload.
                checkVacationDuplicate();
            }
        } else {
            startUpload();
        }
    }

    /**
     * 获取相关联model
     *
     * @return model
     */
    public RelateModel getRelatedData() {
        if (mAssociateView != null) {
            return mAssociateView.getRelateModel();
        }
        return null;
    }

    /**
     * Type 1 signals that an element changed size, so the footer's minimum height is recomputed
     * from fresh measurements.
     */
    public void onEvent(ElementChangedEvent event) {
        switch (event.getType()) {
            case 1:
                // 刷新 minimum height
                int minHeight = calculateMinimumHeight(false);
                mAssociateView.setMinHeight(minHeight);
                break;
            default:
                break;
        }
    }

    /**
     * Only customer associations are handled: a non-empty data list replaces the customers, and an
     * empty or null list clears them.
     */
    public void onEvent(AssociateEvent event) {
        if (null != event && null != event.getType() && "customer".equals(event.getType().type)) {
            if (event.getType().getData() != null && !event.getType().getData().isEmpty()) {
                mAssociateView.setCustomerList(event.getType().getData());
            } else {
                mAssociateView.clearCustomerInfo();
            }
        }
    }

    /**
     * Compares a fresh snapshot with oldData through FormDataModel.equals. The form counts as
     * unchanged only when both are null or they are equal.
     */
    public boolean checkChanged() {
        FormDataModel newData = getFormData();
        if ((newData == null && oldData == null)
                || (newData != null && newData.equals(oldData))) {
            return false;
        }
        return true;
    }

    /**
     * 获取表单改变后的信息
     *
     * @return Map <String, Object>
     */
    public Map<String, Object> getChanges() {
        FormDataModel newData = getFormData();
        Map<String, Object> change = new HashMap<>();
        Map<String, Object> properties = getPropertiesChanges(oldData.properties, newData.properties);
        change.putAll(properties);
        if (ArrayUtils.isNotEmpty(newData.children) && ArrayUtils.isNotEmpty(oldData.children)
                && oldData.children.size() == newData.children.size()) {
            return change;
        }
        return change;
    }

    /**
     * 获取属性的变化k,v
     *
     * @param oldProperties 原始表单
     * @param newProperties 现表单
     * @return Map <String, Object>
     */
    private Map<String, Object> getPropertiesChanges(Map<String, Object> oldProperties, Map<String, Object> newProperties) {
        Map<String, Object> ret = new HashMap<>();
        for (Map.Entry<String, Object> newEntry : newProperties.entrySet()) {
            Object value1 = newEntry.getValue();
            @SuppressWarnings("SuspiciousMethodCalls")
            Object value2 = oldProperties.get(newEntry.getKey());
            if (value1 != null && !value1.equals(value2)) {
                ret.put(newEntry.getKey(), newEntry.getValue());
            }
            if (value1 == null && value2 != null) {
                ret.put(newEntry.getKey(), newEntry.getValue());
            }
        }
        return ret;
    }

    /**
     * True when there are no elements, or when every element reports itself empty.
     */
    public boolean isEmpty() {
        if (mElements == null) {
            return true;
        }
        for (IElement element :
                mElements) {
            if (!element.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 表单最小高度减去各item的高度(不含相关联)
     *
     * @return int
     */
    private int calculateMinimumHeight(boolean isInit) {
        int count = 0;
        if (mElements.size() > DEFAULT_PAGE_SIZE) {
            return count;
        }
        for (int i = 0; i < mElements.size(); i++) {
            View view = mElements.get(i).getView();
            if (view != null) {
                try {
                    // A measure spec of 0 means UNSPECIFIED, so each view reports its natural
                    // height.
                    view.measure(0, 0);
                } catch (NullPointerException ignore){}
                // If measuring threw, the view's previous measured height is used.
                count += view.getMeasuredHeight();
            }
        }
        return mFormMinimumHeight - count;
    }

    /**
     * Adds up to pageSize views, starting at offset and clamped to the list size. For example,
     * with 25 elements, offset 20 and pageSize 10, end is 25 and 5 views are added. Once offset
     * equals the size, nothing is added.
     */
    private void loadMore(int pageSize) {
        int end = (mElements.size() - offset < pageSize) ? mElements.size() : offset + pageSize;
        for (int i = offset; i < end; i++) {
            IElement element = mElements.get(i);
            // Inserts before the footer while it is visible, otherwise appends at the end.
            mContainer.addView(element.getView(), mFooterView != null && mFooterView.getVisibility() == VISIBLE
                    ? mContainer.getChildCount() - 1 : mContainer.getChildCount(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            offset++;
        }
    }

    /**
     * 判断表单选项的完整性
     *
     * @return 如果都Ok，返回mElements.size() 否则返回空item对应index
     */
    public int checkFormElements() {
        if (mElements == null) {
            return -1;
        }
        int i = 0;
        for (; i < mElements.size(); i++) {
            if (!mElements.get(i).checkValid()) {
                break;
            }
        }
        return i;
    }

    private void scrollToSelection(int index) {
        if (index >= offset) {
            return;
        }
        // Uses the view's top within the container, which is the ScrollView's scroll coordinate.
        scrollTo(0, mElements.get(index).getView().getTop());
    }

    /**
     * 按key定位
     *
     * @param type 元素key
     * @param bias 偏移量
     */
    public void scrollTo(String type, int bias) {
        if (type == null || mElements == null) {
            return;
        }
        int i = 0;
        while (i < mElements.size() && !mElements.get(i).getName().equals(type)) {
            i++;
        }
        if (i == mElements.size()) {
            return;
        }
        scrollTo(0, mElements.get(i).getView().getTop() + bias);
    }

    /**
     * 显示暂无内容
     */
    private void showEmptyView() {
        // Shown in place of element views when onCreate built no elements.
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        textView.setGravity(Gravity.CENTER);
        textView.setText("暂无内容~");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.dpToPx(40);
        mContainer.addView(textView, params);
    }

    /**
     * 获取时间组元素
     *
     * @return 元素
     */
    public TimeGroupElement getTimeGroupElement() {
        if (mElements == null) {
            return null;
        }
        TimeGroupElement timeGroupElement = null;
        for (IElement element :
                mElements) {
            if (element instanceof TimeGroupElement) {
                timeGroupElement = (TimeGroupElement) element;
            }
        }
        return timeGroupElement;
    }

    /**
     * 判断请假重复发起
     */
    private void checkVacationDuplicate() {
        if (mElements == null) {
            return;
        }
        // mOptions must be non-null here; onCreate sets it before submission.
        String type = mOptions.getType();
        if ("hrm_overtime".equals(type)
                || "hrm_travel".equals(type)
                || "vacate".equals(type)) {
            TimeGroupElement timeGroupElement = getTimeGroupElement();
            if (timeGroupElement != null) {
                timeGroupElement.submit(new IDataFinish<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        if (checkVacationConfig()) {
                            if (checkBusinessData()) {
                                startUpload();
                            } else {
                                App.showToast("子表单财务核报金额与分摊信息页签总金额不一致");
                            }
                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }, type);
                return;
            }
        }
        if (checkVacationConfig()) {
            if (checkBusinessData()) {
                startUpload();
            } else {
                App.showToast("子表单财务核报金额与分摊信息页签总金额不一致");
            }
        } else {
            showErrorDialog();
        }
    }

    /**
     * True when DeathLoginUtil accepts the grouped subforms, meaning the subform amounts agree as
     * the toast message requires.
     */
    public boolean checkBusinessData() {
        return DeathLoginUtil.checkMainSumTerms(mBusinessCheck);
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // Every subform, image and attachment upload is started before waiting on all of them.
        List<Task<?>> taskList = new ArrayList<>();
        taskList.addAll(uploadInnerForm());
        taskList.addAll(uploadImage());
        taskList.addAll(uploadFile());
        //noinspection unchecked
        Task.whenAll(taskList).onSuccess(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                getValuePairs();
                return null;
            }
        });
    }

    /**
     * 判断请假时长配置
     * * @return true 表单可发起
     */
    private boolean checkVacationConfig() {
        if (mElements == null) {
            return false;
        }
        IElement element = null;
        for (IElement element1 :
                mElements) {
            if (element1 instanceof TimeGroupElement) {
                element = element1;
            }
        }
        if (element != null) {
            TimeGroupElement timeGroupElement = (TimeGroupElement) element;
            this.config = timeGroupElement.getVacationConfig();
            return timeGroupElement.isLengthValid();
        }
        return true;
    }

    private void showErrorDialog() {
        // Skipped while the dialog is open. When the config shows day hours, the hours are
        // formatted into the message; otherwise the text without hours is used.
        if (!vacationAlertDialog.isShowing()) {
            if (config != null && config.getVacationData() != null) {
                if (config.getVacationData().isDisplayDayHours()) {
                    vacationAlertDialog.setContent(String.format(mContext.getString(R.string.time_item_length_alert), "" + config.getVacationData().getDayHours()));
                } else {
                    vacationAlertDialog.setContent(mContext.getString(R.string.time_item_length_alert_no_hours));
                }
            } else {
                vacationAlertDialog.setContent(mContext.getString(R.string.time_item_length_alert_no_hours));
            }
            vacationAlertDialog.show();
        }
    }

    /**
     * 内嵌表单
     */
    private List<Task<?>> uploadInnerForm() {
        // Every subform element must be a ChildFormExpandableElement, because each one is cast
        // here.
        List<Task<?>> ret = new ArrayList<>();
        for (IElement element :
                getElementByType("subform")) {
            ret.addAll(((ChildFormExpandableElement) element).getUploadTasks());
        }
        return ret;
    }

    /**
     * 图片上传
     *
     * @return 集合
     */
    private List<Task<?>> uploadImage() {
        List<IElement> elementList = getElementByType("img");
        // One upload task per image element; the attachment uploads below follow the same pattern.
        List<Task<?>> ret = new ArrayList<>();
        for (IElement element :
                elementList) {
            ret.add(((ImageElement) element).upload());
        }
        return ret;
    }

    /**
     * 文件上传
     *
     * @return 集合
     */
    private List<Task<?>> uploadFile() {
        List<IElement> elementList = getElementByType("attachment");
        List<Task<?>> ret = new ArrayList<>();
        for (IElement element :
                elementList) {
            ret.add(((AttachmentsElement) element).upload());
        }
        return ret;
    }

    /**
     * 表单k,v
     */
    private void getValuePairs() {
        // Keyed by element name in form order. A repeated name keeps its first position but holds
        // the later model. Nothing is built when no listener is set.
        Map<String, ApprovalOptionsModel> values = new LinkedHashMap<>();
        if (mListener != null) {
            FormDataModel data = getFormData();
            for (IElement element :
                    getAllElements()) {
                values.put(element.getName(), element.getModel());
            }
            mListener.onSubmit(values, data);
        }
    }

    /**
     * 获取发起或预览所用实体
     *
     * @return data
     */
    private FormDataModel getFormData() {
        // Non-subform values go into properties, with null stored as an empty string. Each
        // subform's value must be a LinkedHashMap of rows, and rows holding an InnerForm become
        // children. A subform with no such rows is left out.
        FormDataModel formData = new FormDataModel();
        formData.setId(mOptions == null ? "" : mOptions.getId());
        for (IElement element : getAllElements()) { // 主表单元素
            Object value = element.getValue();
            if ("subform".equals(element.getType())) { // 子表单元素
                FormDataModel childFormData = new FormDataModel();
                childFormData.setId(element.getName());

                LinkedHashMap<String, InnerForm> mapSubform = (LinkedHashMap<String, InnerForm>) value;
                for (Object keyId : mapSubform.keySet()) { // 多条子表单数据
                    if (keyId instanceof String) {
                        Object extend = mapSubform.get(keyId);
                        if (extend instanceof InnerForm) {
                            FormDataModel rowData = new FormDataModel();
                            String key = element.getName();
                            String key2 = (String) keyId;
                            // A row's id is the part of its key before the first hyphen, for
                            // example "expense-3" gives "expense"; otherwise it is the subform
                            // name.
                            if (key2.contains("-")) {
                                String[] arr = key2.split("-");
                                key = arr[0];
                            }
                            rowData.setId(key);
                            InnerForm innerForm = (InnerForm) extend;
                            List<IElement> elements = new ArrayList<>(innerForm.getElementData());
                            for (IElement element1 : elements) {
                                key = element1.getName();
                                if (key.contains("-")) { // key中含"-"时取其前缀
                                    String[] arr = key.split("-");
                                    key = arr[0];
                                }
                                // Within one row, elements whose names share a prefix write to the
                                // same key, so the last one wins.
                                rowData.properties.put(key, element1.getValue());
                            }
                            // Row numbers are set only when the subform option enables them.
                            if (element.getModel().propertiesCreateSubformNum()) {
                                rowData.setRowNo(innerForm.getRowNumber());
                            }
                            childFormData.children.add(rowData);
                        }

                        if (element instanceof NcChildFormElement) {
                            // Runs once for each String row key, so the value from the last row is
                            // the one kept.
                            childFormData.setFormHand(((NcChildFormElement) element).expandFirst());
                        }
                    }
                }
                if (childFormData.children.size() > 0) {
                    formData.children.add(childFormData);
                }
            } else {//非子表单元素
                if (element.getValue() == null) {
                    formData.properties.put(element.getName(), ""); // 排除null值
                } else {
                    formData.properties.put(element.getName(), element.getValue());
                }
            }
        }
        if (mAssociateView != null) {
            // The associated records are sent along with the form values.
            formData.setRelate(mAssociateView.getRelateModel());
        }
        return formData;
    }

    /**
     * Receives every scroll change after the form has checked whether to load more elements.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(View view, int l, int t, int oldl, int oldt);
    }
}
