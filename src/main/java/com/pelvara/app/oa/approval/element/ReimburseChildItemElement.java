/*
 * Wraps one reimbursement line-item model as a form element. Its row view is inflated and bound
 * through the AmountSimplification instance passed in by the owning child form. Tapping the row
 * opens ChildFormPreviewActivity with the model and the form's name, id and editable flag. The
 * owner reads the model through getValue when summing amounts and swaps it through bindModel after
 * an edit. Validation always passes and isEmpty always returns false.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.approval.activity.ChildFormPreviewActivity;
import com.pelvara.app.oa.approval.base.AmountSimplification;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class ReimburseChildItemElement implements IElement, View.OnClickListener {
    private Context context;
    private String formName, formId;
    private ApprovalOptionsModel model;
    private View view;
    private LayoutInflater inflater;
    private boolean editable;
    private AmountSimplification amountSimplification;

    public ReimburseChildItemElement(Context context, AmountSimplification amountSimplification, ApprovalOptionsModel model, String formName, String formId, boolean editable) {
        this.context = context;
        this.amountSimplification = amountSimplification;
        this.model = model;
        this.formName = formName;
        this.formId = formId;
        this.editable = editable;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only writes a debug log line.
        logAttach();
    }


    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public String getPosition() {
        if (TextUtils.isEmpty(model.getId())) {
            return toString();
        }
        return model.getId();
    }

    @Override
    public String getType() {
        return "childformitem";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    /**
     * 返回元素名称（ID）
     */
    @Override
    public String getName() {
        // Returns the id that the owning form generated for this item, or an empty string without
        // a model.
        return model == null ? "" : model.getId();
    }

    /**
     * 获取元素View
     */
    @Override
    public View getView() {
        // The row view is created once and reused, so the owner can remove and re-add the same
        // view.
        if (view == null) {
            createView();
        }
        return view;
    }

    public void logAttach() {
        PelvaraLog.debug(ReimburseChildItemElement.class, "attach");
    }

    @Override
    public void reset() {
        // Only logs; the view and model are kept.
        PelvaraLog.debug(ReimburseChildItemElement.class, "detach");
    }

    @Override
    public Object getValue() {
        return getItemModel();
    }

    public ApprovalOptionsModel getItemModel() {
        if (model != null) {
            // Every read overwrites the model's date with the current epoch milliseconds as a
            // string, including reads made while the owner recomputes its total.
            model.setDate(String.valueOf(System.currentTimeMillis()));
        }
        return model;
    }

    @Override
    public ApprovalOptionsModel getModel() {
        if (model != null) {
            model.setDate(String.valueOf(System.currentTimeMillis()));
        }
        return model;
    }

    @Override
    public void onClick(View v) {
        // Uses the editable flag captured when this item was constructed.
        ChildFormPreviewActivity.navChildFormPreviewActivity(context, model, formName, formId, editable, false);
    }

    public void bindModel(ApprovalOptionsModel model) {
        this.model = model;
        if (amountSimplification != null) {
            // Updates the existing row view in place instead of inflating a new one.
            amountSimplification.bindItemView(view, model);
        }
    }

    private void createView() {
        // Without an AmountSimplification no view is created and getView returns null.
        if (amountSimplification != null) {
            view = amountSimplification.inflateItemView(inflater, model);
            view.setOnClickListener(this);
        }
    }
}
