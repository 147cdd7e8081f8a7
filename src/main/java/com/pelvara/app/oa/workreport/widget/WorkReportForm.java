/*
 * A scrolling form that builds its body from an options model. onCreate asks BaseFormFactory for
 * one IElement per child option, keeps them in mElements and stacks their views in a single
 * vertical LinearLayout inside the ScrollView. onDestroy empties the container, resets each
 * element and drops the model. onCreate runs onDestroy first whenever it is given a non-null
 * model, so rebuilding the form replaces the old rows instead of adding to them.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.ElementNotExistException;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkReportForm extends ScrollView implements IForm {

    private static final int END_LINE = 60;
    private static final int INIT_PAGE_SIZE = 20;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private LinearLayout mContainer;
    private Context mContext;
    /**
     * Holds the elements from the latest onCreate, in child order. onDestroy resets them but keeps
     * the list, and the next successful onCreate clears it.
     */
    private List<IElement> mElements = new ArrayList<>();
    private IFormSubmitListener<FormDataModel> mListener;
    private FormDataModel oldData;
    private View mFooterView;
    private boolean footerViewShowing = false;
    private int mFormMinimumHeight;
    private VacationConfig config;
    private int offset = 0;
    private ApprovalOptionsModel mOptions;

    /**
     * Every constructor funnels into the three-argument one, so each construction path builds the
     * inner container.
     */
    public WorkReportForm(Context context) {
        this(context, null);
    }

    public WorkReportForm(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkReportForm(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        initView(context);
    }

    /**
     * ScrollView accepts only one direct child, so every element view goes into mContainer and
     * never into the ScrollView itself.
     */
    private void initView(Context mContext) {
        this.mContext = mContext;
        setBackgroundResource(R.drawable.approval_round_bg_top);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);

        mContainer = new LinearLayout(mContext);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the container grow with its rows, which gives the ScrollView
        // something taller than itself to scroll.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


    /**
     * A null model skips onDestroy, so the previous rows stay on screen and only mOptions is
     * cleared. A model with an empty id or no children has already had the old rows removed by
     * onDestroy, and nothing new is added.
     */
    public void onCreate(ApprovalOptionsModel formModel, boolean isEdit) {
        if (formModel != null){
            onDestroy();
        }
        mOptions = formModel;
        if (mOptions == null || TextUtils.isEmpty(mOptions.getId()) || CollectionUtils.isNullOrEmptyList(mOptions.getChildren())){
            return;
        }
        // Runs after onDestroy has reset the old elements, so they are reset before being dropped.
        mElements.clear();
        List<IElement> elements =new ArrayList<IElement>();

        //创建子控件

        IElement element;
        for (ApprovalOptionsModel options : mOptions.getChildren()) {
            // The factory may return null for a child it cannot build. That child is skipped with
            // no placeholder, so for children A, B and C with B unbuildable, mElements holds A and
            // C and only two views are added.
            element = BaseFormFactory.createElement(mContext,options,isEdit);
            if (element == null){
                continue;
            }

            mElements.add(element);
            // getView may build the view lazily, as WorkProjectElement does, so it is created here
            // at the moment it is added to the container.
            View view = element.getView();
            mContainer.addView(view);
        }


    }

    /**
     * The data is only stored; nothing in this class reads it back.
     */
    public void setOldData(FormDataModel data) {
        this.oldData = data;
    }

    public boolean isEmpty() {
        return false;
    }


    public boolean checkChanged() {
        return false;
    }

    public void addElement(IElement element, int index, int offset) throws ElementExistException {

    }

    public IElement getElementByKey(String key) throws
            ElementNotExistException {
        return null;
    }

    public List<IElement> getElementByType(String type) throws
            ElementNotExistException {
        return null;
    }

    public List<IElement> getAllElements() {
        return null;
    }

    public boolean containsKey(String key) {
        return false;
    }

    public int getCount() {
        return 0;
    }

    public void submit(IFormSubmitListener listener, boolean isSigned) {

    }

    @Override
    public void setCalculateMinHeight(int minHeight) {

    }

    @Override
    public void onDestroy() {
        mOptions = null;
        offset = 0;
        footerViewShowing = false;
        // unregister is called only when this form is currently registered with the default
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        // Views are detached before the elements are reset. mElements keeps the reset elements
        // until onCreate clears it.
        mContainer.removeAllViews();
        for (IElement element : mElements){
            element.reset();
        }
    }
}
