package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.form.InnerForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A child form ("subform") of an approval: a list of rows, each row an {@link InnerForm} built from
 * the row template (the model's first child); the model's further children are rows already filled
 * in (a draft or a detail). Rows fold and expand (one expanded at a time while editing), are added
 * with the add button and removed with each row's delete button. The value is the rows by key.
 */
public class ChildFormExpandableElement implements IElement<LinkedHashMap<String, InnerForm>>, View.OnClickListener {

    protected Context context;
    protected ApprovalOptionsModel model;
    /** The template of one row. */
    protected ApprovalOptionsModel childModel;
    protected boolean editable;
    /** Rows may be added. */
    protected boolean addable;
    /** Rows may be removed. */
    protected boolean deletable;
    protected LinkedHashMap<String, InnerForm> forms = new LinkedHashMap<>();
    protected LinearLayout container;
    protected View addButton;
    protected BaseForm baseForm;

    private LinearLayout rootView;
    private TextView titleView;
    private OnDataChangedListener dataChangedListener;

    public ChildFormExpandableElement(Context context, ApprovalOptionsModel model, boolean editable) {
        this.context = context;
        this.model = model;
        this.editable = editable;
        this.addable = editable && !model.propertiesForbidden() && (model.propertiesAddable() || !model.propertiesReadOnly());
        this.deletable = editable && !model.propertiesForbidden();
        List<ApprovalOptionsModel> children = model.getChildren();
        if (children != null && !children.isEmpty()) {
            childModel = children.get(0);
        }
        createView();
        // Rows already filled in come after the template.
        if (children != null) {
            for (int i = 1; i < children.size(); i++) {
                ApprovalOptionsModel row = children.get(i);
                if (row != null) {
                    addRow(row, InnerForm.STATE_FOLD, false);
                }
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Builds the title, the row container and the add button. */
    protected void createView() {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setPadding(dp(15), dp(10), dp(15), dp(4));
        titleView.setText(model.getName());
        rootView.addView(titleView, new LinearLayout.LayoutParams(-1, -2));

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(container, new LinearLayout.LayoutParams(-1, -2));

        TextView add = new TextView(context);
        add.setId(R.id.add_btn);
        add.setGravity(Gravity.CENTER);
        add.setTextColor(Color.parseColor("#289bf0"));
        add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        add.setPadding(0, dp(12), 0, dp(12));
        add.setBackgroundColor(Color.WHITE);
        add.setText("+ 添加" + (model.getName() == null ? "" : model.getName()));
        add.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dp(10);
        rootView.addView(add, lp);
        addButton = add;
        addButton.setVisibility(addable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_btn) {
            if (childModel == null) {
                App.showToast("表单模板为空");
                return;
            }
            addRow(childModel, InnerForm.STATE_EXPAND, true);
        }
    }

    /** Adds a row copied from the given model; a new row is expanded and the others fold. */
    private InnerForm addRow(ApprovalOptionsModel rowModel, int state, boolean isNew) {
        if (isNew) {
            onItemExpand();
        }
        int index = container.getChildCount();
        InnerForm form = new InnerForm(context);
        form.setOptions(this, state, model.propertiesFormula(), index, editable, deletable,
                ApprovalOptionsModel.copyForIndex(rowModel, index));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(0, dp(10), 0, 0);
        form.setLayoutParams(lp);
        forms.put(form.getKey(), form);
        container.addView(form);
        if (isNew) {
            recalculate();
            markDirty();
        }
        return form;
    }

    /** Removes a row; the rows after it take the freed numbers. */
    public void removeForm(InnerForm form) {
        container.removeView(form);
        LinkedHashMap<String, InnerForm> renumbered = new LinkedHashMap<>();
        int index = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof InnerForm) {
                InnerForm row = (InnerForm) child;
                row.setIndex(index);
                row.refreshIndex(index);
                row.refreshKey(index);
                renumbered.put(row.getKey(), row);
                index++;
            }
        }
        forms = renumbered;
        recalculate();
        markDirty();
    }

    /** Called by a row's delete button. */
    public void removeInnerForm(InnerForm form) {
        if (!deletable) {
            return;
        }
        removeForm(form);
    }

    /** A row is about to expand: while editing only one row stays open. */
    public void onItemExpand() {
        for (InnerForm form : forms.values()) {
            form.foldChildItem();
        }
    }

    public void onItemStateChanged() {
        rootView.requestLayout();
    }

    /** A read-only row has all its views: the sums are worked out again. */
    public void onInnerFormLoaded(InnerForm form) {
        recalculate();
    }

    public BaseForm getForm() {
        return baseForm;
    }

    public void setForm(BaseForm form) {
        this.baseForm = form;
    }

    public LinearLayout getChildContainer() {
        return container;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /** The picture and attachment uploads of every row. */
    public List<Task<?>> getUploadTasks() {
        List<Task<?>> tasks = new ArrayList<>();
        for (InnerForm form : forms.values()) {
            tasks.addAll(form.getFileAndImagesTask());
        }
        return tasks;
    }

    /**
     * Checks every row; the first row with an invalid field is expanded. A required child form
     * needs at least one row.
     */
    @Override
    public boolean checkValid() {
        if (model.propertiesRequird() && forms.isEmpty()) {
            App.showToast("请添加" + model.getName());
            return false;
        }
        for (InnerForm form : forms.values()) {
            if (form.checkElement() != -1) {
                form.expandChildItem();
                return false;
            }
        }
        return true;
    }

    /** The y offset, inside this element, of the first invalid field (0 when there is none). */
    public int getScrollOffset() {
        for (InnerForm form : forms.values()) {
            int y = form.checkElement();
            if (y != -1) {
                return container.getTop() + form.getTop() + y;
            }
        }
        return 0;
    }

    /** The sum over all rows of the named result ("mainSumTerm" or a formula name). */
    public BigDecimal getCalculateResult(String key) {
        BigDecimal sum = BigDecimal.ZERO;
        for (InnerForm form : forms.values()) {
            BigDecimal value = form.getInnerFormCalculateResult().get(key);
            if (value != null) {
                sum = sum.add(value);
            }
        }
        return sum;
    }

    /**
     * The sum over all rows for a formula: the rows' result named by position where they have one,
     * else their main sum term; null when no row has a value.
     */
    public BigDecimal calculateSum(String position) {
        BigDecimal sum = null;
        for (InnerForm form : forms.values()) {
            Map<String, BigDecimal> results = form.getInnerFormCalculateResult();
            BigDecimal value = position != null && results.containsKey(position) ? results.get(position) : results.get("mainSumTerm");
            if (value != null) {
                sum = sum == null ? value : sum.add(value);
            }
        }
        return sum;
    }

    /** Asks the formulas that use this child form to work again. */
    protected void recalculate() {
        EventBus.getDefault().post(MathEvent.buildCalculate(getName()));
    }

    /** Tells the form that this element's data changed. */
    protected void markDirty() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(getPosition());
        }
    }

    @Override
    public String getType() {
        return "subform";
    }

    /** The element's key. */
    @Override
    public String getName() {
        return model.getKey();
    }

    @Override
    public ApprovalOptionsModel getModel() {
        return model;
    }

    /** The rows by key, in order. */
    @Override
    public LinkedHashMap<String, InnerForm> getValue() {
        return forms;
    }

    @Override
    public String getPosition() {
        String position = model.propertiesPosition();
        return TextUtils.isEmpty(position) ? model.getId() : position;
    }

    /** No row yet. */
    @Override
    public boolean isEmpty() {
        return forms.isEmpty();
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    /** Drops every row. */
    @Override
    public void reset() {
        forms.clear();
        container.removeAllViews();
        recalculate();
        markDirty();
    }
}
